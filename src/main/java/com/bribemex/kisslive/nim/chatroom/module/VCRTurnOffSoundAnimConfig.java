/*
 * Holds a versioned set of on/off switches for chat room mount, avatar frame, gift, relation,
 * rocket, floating screen and full-screen gift-fall animations, and for mount and gift sounds.
 * equals and hashCode compare only the switch values, so two configs with different versions but
 * identical switches count as the same. clone gives an independent copy because every field is
 * primitive.
 */
package com.bribemex.kisslive.nim.chatroom.module;

import java.util.Objects;

public class VCRTurnOffSoundAnimConfig implements Cloneable {
    public long version;
    public int mountAnimationSwitch;
    public int avatarFrameAnimationSwitch;
    public int giftAnimationSwitch;
    public int mountSoundSwitch;
    public int relationAnimationSwitch;
    public int giftSoundSwitch;
    public int rocketAnimationSwitch;
    public int floatingScreenAnimationSwitch;
    /**
     * Defaults to 1 while every other switch starts at 0, so a freshly built config is not equal
     * to one whose switches are all 0.
     */
    public int fullScreenGiftFallAnimationSwitch = 1;

    // version 不参与比较
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        VCRTurnOffSoundAnimConfig that = (VCRTurnOffSoundAnimConfig) o;
        return mountAnimationSwitch == that.mountAnimationSwitch &&
                avatarFrameAnimationSwitch == that.avatarFrameAnimationSwitch &&
                giftAnimationSwitch == that.giftAnimationSwitch &&
                mountSoundSwitch == that.mountSoundSwitch &&
                relationAnimationSwitch == that.relationAnimationSwitch &&
                giftSoundSwitch == that.giftSoundSwitch &&
                rocketAnimationSwitch == that.rocketAnimationSwitch &&
                floatingScreenAnimationSwitch == that.floatingScreenAnimationSwitch &&
                fullScreenGiftFallAnimationSwitch == that.fullScreenGiftFallAnimationSwitch;
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields equals compares, leaving out version, so equal configs always
        // share a hash code.
        return Objects.hash(mountAnimationSwitch, avatarFrameAnimationSwitch, giftAnimationSwitch, mountSoundSwitch, relationAnimationSwitch, giftSoundSwitch, rocketAnimationSwitch, floatingScreenAnimationSwitch, fullScreenGiftFallAnimationSwitch);
    }

    @Override
    public VCRTurnOffSoundAnimConfig clone() {
        VCRTurnOffSoundAnimConfig config;
        try {
            config = (VCRTurnOffSoundAnimConfig) super.clone();
        } catch (CloneNotSupportedException e) {
            // Unreachable in practice: the class implements Cloneable, so Object.clone does not
            // throw here.
            throw new AssertionError();
        }
        return config;
    }
}
