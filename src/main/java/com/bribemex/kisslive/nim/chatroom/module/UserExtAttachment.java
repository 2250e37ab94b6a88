/*
 * Carries a chat room user's profile as a userExt custom attachment: identity and nickname, age
 * and sex, nobility, spending and membership levels, the special-number tag, mount and header
 * dress assets, badge, role, and CP and friend relation lists. packData writes each field into a
 * fastjson object under a key equal to the field name, and parseData reads the same keys back, so
 * both methods must change together when a field is added or renamed. The two relation lists are
 * the only nested values, and they are re-parsed through GsonManager with a Gson TypeToken.
 */
package com.bribemex.kisslive.nim.chatroom.module;

import com.alibaba.fastjson.JSONObject;
import com.bribemex.kisslive.net.bean.resp.RelationInfosSimplify;
import com.bribemex.kisslive.net.okhttp.GsonManager;
import com.bribemex.kisslive.nim.session.extension.CustomAttachment;
import com.bribemex.kisslive.nim.session.extension.CustomAttachmentType;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 用户相关的自定义扩展消息
 */
public class UserExtAttachment extends CustomAttachment implements Serializable {
    public String userLabelImageUrl;    //用户头顶的标签
    public String userId;   //用户id
    public String nickName; //用户昵称
    public String identityId;   //靓号标识
    public String headImg;  //用户头像
    public int age; //用户年龄
    public String sex;  //用户性别
    public int nobility;    //用户贵族等级
    public int costLevel;   //用户消费等级
    public int svipLevel;   //用户会员等级
    public String shortId; //短id
    /**
     * Boxed, so it stays null until set or parsed, and packData then writes a null value;
     * parseData always replaces it with a primitive result, which is false when the key is absent.
     */
    public Boolean isOurUser;   //是否我方用户
    public int identityIdLevel; //靓号等级
    public String horseDressId;  //坐骑ID
    public String horseDressAnimationUrl;  //坐骑动态路径
    public String horseDressAnimationType;  //坐骑动态类型
    public String horseDressInRoomColor;   //坐骑在房间中昵称颜色
    public String horseDressNickNameColor;  //坐骑昵称颜色
    public String horseDressImageUrl;   //坐骑展示图
    public String headerDressAnimationUrl; //装扮动效
    public String headerDressImageUrl; //装扮图片
    public int incognitoMode;   //隐身模式
    public String bhAchName;    //徽章名称
    public int bhLevel; //徽章等级
    public String bhAchUrl; //徽章图标
    public String mountParam;   //座驾入场动画信息
    public String role; //角色
    public ArrayList<RelationInfosSimplify> cpRelationInfoList; //CP关系网
    public ArrayList<RelationInfosSimplify> friendRelationInfoList; //好友关系网

    /**
     * Fixes the attachment type tag to userExt; the fields start at Java defaults, so strings and
     * lists are null and levels are 0 until assigned.
     */
    public UserExtAttachment() {
        super(CustomAttachmentType.userExt);
    }

    @Override
    public JSONObject packData() {
        // Keys here must match the ones parseData reads; null strings and lists are put as null
        // values, and the lists go in as Java objects for fastjson to serialise.
        JSONObject object = new JSONObject();
        object.put("userLabelImageUrl", userLabelImageUrl);
        object.put("userId", userId);
        object.put("nickName", nickName);
        object.put("identityId", identityId);
        object.put("headImg", headImg);
        object.put("age", age);
        object.put("sex", sex);
        object.put("nobility", nobility);
        object.put("costLevel", costLevel);
        object.put("svipLevel", svipLevel);
        object.put("shortId", shortId);
        object.put("isOurUser", isOurUser);
        object.put("identityIdLevel", identityIdLevel);
        object.put("horseDressId", horseDressId);
        object.put("horseDressAnimationUrl", horseDressAnimationUrl);
        object.put("horseDressAnimationType", horseDressAnimationType);
        object.put("horseDressInRoomColor", horseDressInRoomColor);
        object.put("horseDressNickNameColor", horseDressNickNameColor);
        object.put("horseDressImageUrl", horseDressImageUrl);
        object.put("headerDressAnimationUrl", headerDressAnimationUrl);
        object.put("headerDressImageUrl", headerDressImageUrl);
        object.put("incognitoMode", incognitoMode);
        object.put("bhAchName", bhAchName);
        object.put("bhLevel", bhLevel);
        object.put("bhAchUrl", bhAchUrl);
        object.put("mountParam", mountParam);
        object.put("role", role);
        object.put("cpRelationInfoList", cpRelationInfoList);
        object.put("friendRelationInfoList", friendRelationInfoList);
        return object;
    }

    @Override
    public void parseData(JSONObject data) {
        userLabelImageUrl = data.getString("userLabelImageUrl");
        userId = data.getString("userId");
        nickName = data.getString("nickName");
        identityId = data.getString("identityId");
        headImg = data.getString("headImg");
        age = data.getIntValue("age");
        sex = data.getString("sex");
        nobility = data.getIntValue("nobility");
        costLevel = data.getIntValue("costLevel");
        svipLevel = data.getIntValue("svipLevel");
        shortId = data.getString("shortId");
        isOurUser = data.getBooleanValue("isOurUser");
        identityIdLevel = data.getIntValue("identityIdLevel");

        horseDressId = data.getString("horseDressId");
        horseDressAnimationUrl = data.getString("horseDressAnimationUrl");
        horseDressAnimationType = data.getString("horseDressAnimationType");
        horseDressInRoomColor = data.getString("horseDressInRoomColor");
        horseDressNickNameColor = data.getString("horseDressNickNameColor");
        horseDressImageUrl = data.getString("horseDressImageUrl");

        headerDressAnimationUrl = data.getString("headerDressAnimationUrl");
        headerDressImageUrl = data.getString("headerDressImageUrl");
        incognitoMode = data.getIntValue("incognitoMode");
        bhAchName = data.getString("bhAchName");
        bhLevel = data.getIntValue("bhLevel");
        bhAchUrl = data.getString("bhAchUrl");
        mountParam = data.getString("mountParam");
        role = data.getString("role");
        // The list is read back as text: getString turns the stored JSON array into its JSON
        // string, which parseJson2List then maps to RelationInfosSimplify items.
        String cpStr = data.getString("cpRelationInfoList");
        // The anonymous TypeToken subclass keeps the full generic type
        // ArrayList<RelationInfosSimplify>, which a plain class literal would erase; the cast
        // assumes the parser returns an ArrayList.
        cpRelationInfoList = (ArrayList<RelationInfosSimplify>) GsonManager.parseJson2List(cpStr, new TypeToken<ArrayList<RelationInfosSimplify>>() {
        }.getType());
        String friendStr = data.getString("friendRelationInfoList");
        friendRelationInfoList = (ArrayList<RelationInfosSimplify>) GsonManager.parseJson2List(friendStr, new TypeToken<ArrayList<RelationInfosSimplify>>() {
        }.getType());
    }
}
