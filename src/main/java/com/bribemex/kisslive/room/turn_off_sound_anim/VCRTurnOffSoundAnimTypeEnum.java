package com.bribemex.kisslive.room.turn_off_sound_anim;

/**
 * description : VCR麦上关闭动画
 */
public enum VCRTurnOffSoundAnimTypeEnum {
    giftAnimationSwitch, // 屏幕礼物动画
    mountAnimationSwitch, // 座驾动画
    rocketAnimationSwitch, // 火箭动画
    avatarFrameAnimationSwitch, // 麦位框动画
    relationAnimationSwitch, // 关系动画
    floatingScreenAnimationSwitch, // 飘屏动画
    fullScreenGiftFallAnimationSwitch, // 全屏礼物飘落动画
    /**
     * These last two are sound switches, unlike the animation switches above.
     */
    giftSoundSwitch,
    mountSoundSwitch,
}
