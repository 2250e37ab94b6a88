/*
 * Maps integer gift type codes to enum constants, with UNKNOWN as the fallback and
 * RED_ENVELOPE_END as a separate end marker for gift red envelopes.
 */
package com.bribemex.kisslive.nim.chatroom.util;

public enum  GiftType {
    UNKNOWN(-1),

    ROSE(0),            //  玫瑰花
    CHOCOLATE(1),       //  巧克力
    BEAR(2),            //  毛绒熊
    ICE_CREAM(3),       //  冰淇淋
    RED_ENVELOPE(4),    //  礼物红包
    SCORE_GIFT(5),      //  积分礼物
    CHAT_ROOM_EMOJI(6),   //  房间表情

    CHAT_ROOM_LUCKY_GIFT(7), //房间幸运礼物

    RED_ENVELOPE_END(9999);    //  礼物红包结束标志

    private int value = 0;
    GiftType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Scans every constant in order; an unlisted code such as 8 returns UNKNOWN, as does -1
     * itself.
     */
    public static GiftType typeOfValue(int value) {
        for (GiftType type : GiftType.values()) {
            if (type.getValue() == value) {
                return type;
            }
        }
        return UNKNOWN;
    }
}
