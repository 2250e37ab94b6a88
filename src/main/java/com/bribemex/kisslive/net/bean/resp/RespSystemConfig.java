/*
 * Holds server-supplied app settings, mostly as public fields that callers read and write
 * directly. Three tool lists are private and reached only through getters. On first access, each
 * getter swaps a null list for a new empty ArrayList and keeps it, so callers can iterate or add
 * without a null check. Many values that look numeric or list-like are kept as strings, so callers
 * parse them.
 */
package com.bribemex.kisslive.net.bean.resp;

import com.bribemex.kisslive.model.DressEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RespSystemConfig {
    /**
     * Boxed Integer, so it is null when unset, and unboxing it into an int throws
     * NullPointerException.
     */
    public Integer agoraAudioType;
    /**
     * 音频质量分级
     */
    public Integer agoraAudioProfile;
    /**
     * 是否开启降噪（后台配置，0,关闭，1，打开）
     */
    public int micNoiseCancellationDefaultStatus;
    public String openBackGroundNotification; // 派对房内音乐通知开关
    public Map<String,Map<String,String>> userInfoInterests;
    public Map<String,Map<String,String>> userInfoPurposes;

    private List<List<Integer>> chatRoomAdminToolsList;
    /**
     * Replaces a null list with an empty ArrayList and stores it. Later calls then return the same
     * instance, and anything a caller adds stays in this object.
     */
    public List<List<Integer>> getChatRoomAdminToolsList() {
        if(chatRoomAdminToolsList ==null){
            chatRoomAdminToolsList =new ArrayList<>();
        }
        return chatRoomAdminToolsList;
    }

    private List<List<Integer>> chatRoomManagerToolsList;

    /**
     * Same lazy empty-list fallback as getChatRoomAdminToolsList, applied to the manager tools
     * list.
     */
    public List<List<Integer>> getChatRoomManagerToolsList() {
        if(chatRoomManagerToolsList ==null){
            chatRoomManagerToolsList =new ArrayList<>();
        }
        return chatRoomManagerToolsList;
    }

    private List<Integer> chatRoomUserToolsList;

    /**
     * Same lazy fallback for the flat user tools list, which holds Integers directly rather than
     * nested lists.
     */
    public List<Integer> getChatRoomUserToolsList() {
        if(chatRoomUserToolsList ==null){
            chatRoomUserToolsList =new ArrayList<>();
        }
        return chatRoomUserToolsList;
    }

    public List<Integer> adminToolsList;
    public List<Integer> masterToolsList;

    public int fileUploadType;
    public int svipResourceFileVersion;

    public List<DressEntity> horseAnimationInfo;

    public String welcomeBtn;
    public List<String> welcomeList;

    /**
     * Boxed Long and Boolean may be null, unlike the primitive fields nearby that default to 0 or
     * false.
     */
    public Long requestGiftInterfaceInterval;
    public Boolean adminAudioCheckSwitch;
    public long roomMountAnimationPlayFrequency ;
    public String roomPkPersonNumbersList; //PK选择人数的列表以逗号分开[1,3,5] 判断条件是根据总人数-主持人数量
    public String roomQueueTimeOut; //排麦超时时间
    public String roomInPkTimeOperationList;//语聊房-PK房-PK时间选项
    public String roomInPkLevelScoreList;//语聊房-PK房-层级选项
    public String clientDataConfigVersion;//配置文件版本
    public String chatRoomTopicVersion;
    public String roomInPkHelpPageUrl;//PK帮助
    public String roomInPkActivityPageUrl;//PK活动
    public String chatRoomGiftLimitOpts;//1000,5000,10000
    public String relationRuleWebUrl;

    public String userChangePhoneLimitDay;
    public String iosDeleteAccount;
    public String userChangeEmailLimitDay;
    public String chuanYinRechargeUrl;
    public String popupSecondaryConfirmValue;
    /**
     * switchDomainTimeout : 500
     */
    public int switchDomainTimeout = 500;
    /**
     * Private with a plain getter and setter, unlike most fields here, and with no null fallback,
     * so the getter may return null.
     */
    private String sensitiveWordsVersion;//敏感词版本号。控制更新

    public String getSensitiveWordsVersion() {
        return sensitiveWordsVersion;
    }

    public void setSensitiveWordsVersion(String sensitiveWordsVersion) {
        this.sensitiveWordsVersion = sensitiveWordsVersion;
    }
}
