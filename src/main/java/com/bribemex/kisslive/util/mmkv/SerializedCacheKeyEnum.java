/*
 * Named keys for cached values. Each constant passes a boolean to the constructor, and
 * isAppUpgradeWillBeClear returns it. ChatBanWordsNetRespondBean is the only constant that passes
 * true, and every other constant passes false.
 */
package com.bribemex.kisslive.util.mmkv;

/**
 * 序列化缓存 key 定义
 */
public enum SerializedCacheKeyEnum {
    LastRejectShownInviteRoomCircleMembersDialogT(false),
    VCRPlayGiftAnimationSwitch(false),                //播放礼物动画开关
    VCRPlayVehicleAnimationSwitch(false),             //播放座驾动画开关
    VCRPlayRocketAnimationSwitch(false),              //播放火箭动画开关
    VCRPlayAvatarFrameAnimationSwitch(false),         //播放头像框动画开关
    VCRPlayCPBestFriendAnimationSwitch(false),        //播放CP&闺蜜动画开关
    VCRPlayFloatingScreenAnimationSwitch(false),      //播放飘屏动画开关
    VCRPlayFullScreenDropAnimationSwitch(false),      //播放全屏道具(爆炸)动画开关
    VCRPlayGiftSoundSwitch(false),                    //播放礼物音效开关
    VCRPlayVehicleSoundSwitch(false),                 //播放座驾音效开关
    VCRMicrophoneNoiseReductionSwitch(false),         //麦克风降噪
    VCRMoreMenu(false),                               //更多面板
    //以上为现有视频连麦开关设置
    VCRVehicleEnterRoomAnimFrequencyControl(false),   //进场提示播放频率控制
    VCRDoubleCPAnimFrequencyControl(false),           //双CP播放频率控制
    ChatBanWordsNetRespondBean(true),
    ;

    SerializedCacheKeyEnum(boolean isAppUpgradeWillBeClear) {
        this.isAppUpgradeWillBeClear = isAppUpgradeWillBeClear;
    }

    /**
     * Set only in the constructor. There is no setter, so each constant's value stays fixed.
     */
    private boolean isAppUpgradeWillBeClear;

    public boolean isAppUpgradeWillBeClear() {
        return isAppUpgradeWillBeClear;
    }
}
