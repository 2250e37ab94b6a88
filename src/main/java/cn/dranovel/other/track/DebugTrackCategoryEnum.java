/*
 * Debug tracking categories, each with its own bit for an int mask; VCR's bit is 1 << 1, which is
 * 2.
 */
package cn.dranovel.other.track;

public enum DebugTrackCategoryEnum {
    VCR("语音房", 1 << 1)

    ;
    private String desc;
    private int bitValue;

    DebugTrackCategoryEnum(String desc, int bitValue) {
        this.desc = desc;
        this.bitValue = bitValue;
    }

    public int bitValue() {
        return bitValue;
    }

    public String getDesc() {
        return desc;
    }
}
