/*
 * Describes one dress item with its images, animations, renewal prices, ownership, discount and
 * display colors. Most flags, counts and types are kept as strings as received.
 */
package com.bribemex.kisslive.model;

import com.bribemex.kisslive.util.Constants;

import java.util.List;

public class DressEntity {
    public String dressId;
    public String name;//守护靓装名称
    public String dressType;//虚拟道具类型（1:金币;2:靓号;回调结果）
    public String expire;//过期天数
    public long expireTime;//过期时间
    public String relationType;//所属设备
    public String horseDressImageUrl;//滚屏图标
    public String horseDressAnimationUrl;//跑马灯动画
    public String popDressImageUrl;//弹窗图标
    public String imageUrl;//守护靓装——动效展示图
    /**
     * Holds one entry per renewal option, and each entry carries gold, diamond and crystal prices
     * with their discounted values.
     */
    public List<DressPriceEntity> priceList;//续费
    public String gifImgUrl;//守护靓装_图标
    public String headerDressImageUrl;//头饰靓装_图标
    public String horseDressAnimation;//跑马灯动画_小动画
    public String headerDressAnimationUrl;//头饰靓装_动画
    public String profileBackground;//个资背景
    public String profileForeground;//个资前景
    public String roomBackground;//房间背景图
    public String animationUrl;
    public String animationName;
    public String roomId;
    public String isOwn;
    public String currencyType;
    public String dressDesc;
    /**
     * Because the field is transient, serializers that honour the modifier, such as Gson by
     * default, skip isUse when reading or writing.
     */
    public transient String isUse;
    public String officialDesc;//官方靓装标签
    public String labelUrl;//标签的背景切图
    public String dayNumber;
    public String discount;//折扣
    public String discountDesc;//折扣描述


    public String fullScreen;//是否有全屏，前端生成
    public String activityUrl;//cp靓装自定义的
    public String currencyTypeNew;//cp靓装打折金额的类型，区分金额来源
    /**
     * Client-side purchase state that starts as NONE; being transient, it is not filled from
     * serialized data.
     */
    public transient Constants.BuyPropStatusEnum buyPropStatusEnum = Constants.BuyPropStatusEnum.NONE;
    public String nickNameColor; //守护靓装_气泡 个资展示时，昵称颜色
    public String inRoomColor;//1、房内资料卡昵称颜色；2、房内收礼消息昵称颜色；
    public String userId;
    public String headImg;
    public String rippleDressAnimationUrl;//涟漪
    public String imgId;
    public int costLevel;//分区
    public String isDressExpire;
    public String animationType; //动态靓装 1静态 2动态

}
