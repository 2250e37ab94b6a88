/*
 * Carries a one-to-one gift as a custom attachment tagged CustomAttachmentType.p2pGift. Its twelve
 * private fields are assigned only by parseData and read through getters, since the class has no
 * setters. As a result, packData emits whatever parseData last loaded, or nulls and zeros on a
 * fresh object. Both directions use the shared KEY_ constants, so a wire name changes in one place
 * for packing and parsing alike.
 */
package com.bribemex.kisslive.nim.chatroom.module;

import com.alibaba.fastjson.JSONObject;
import com.bribemex.kisslive.nim.session.extension.CustomAttachment;
import com.bribemex.kisslive.nim.session.extension.CustomAttachmentType;

/*
                    "data": {
                            "presentId": "giftId",
                            "giftName": "Diamond",
                            "presentName":"diamond",
                            "imagePath": "http//:xxxx.png",
                            "giftAnim":"1",
                            "isDiamond":"1",
                            "isRandom": "0/1",
                            "randomId": "1",
                            "presentNum": "1",
                            "receivedMoney":"3",
                            "sendMoney":"0"
                            }
                    */

@SuppressWarnings("ALL")
public class P2PGiftAttachment extends CustomAttachment {

    /**
     * Flags such as isDiamond and isRandom stay strings exactly as received and are not converted
     * to booleans. presentNum, receivedMoney and sendMoney are the only int fields.
     */
    private String giftAnim;
    private String giftName;
    private String imagePath;
    private String isDiamond;
    private String isRandom;
    private String presentId;
    private String presentName;
    private String presentNewName;
    private int presentNum;
    private String randomId;
    private int receivedMoney;
    private int sendMoney;

    public String getGiftAnim() {
        return giftAnim;
    }

    public String getGiftName() {
        return giftName;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getIsDiamond() {
        return isDiamond;
    }

    public String getIsRandom() {
        return isRandom;
    }

    public String getPresentId() {
        return presentId;
    }

    public String getPresentName() {
        return presentName;
    }

    public String getPresentNewName() {
        return presentNewName;
    }

    public int getPresentNum() {
        return presentNum;
    }

    public String getRandomId() {
        return randomId;
    }

    public int getReceivedMoney() {
        return receivedMoney;
    }

    public int getSendMoney() {
        return sendMoney;
    }

    public P2PGiftAttachment() {
        super(CustomAttachmentType.p2pGift);
    }

    /**
     * Writes all twelve keys on every call; the int fields contribute 0 when nothing has been
     * parsed.
     */
    @Override
    public JSONObject packData() {
        JSONObject data = new JSONObject();
        data.put(KEY_PRESENTNUM, presentNum);
        data.put(KEY_ISRANDOM, isRandom);
        data.put(KEY_RANDOMID, randomId);
        data.put(KEY_GIFTANIM, giftAnim);
        data.put(KEY_GIFTNAME, giftName);
        data.put(KEY_IMAGEPATH, imagePath);
        data.put(KEY_PRESENTID, presentId);
        data.put(KEY_ISDIAMOND, isDiamond);
        data.put(KEY_PRESENTNAME, presentName);
        data.put(KEY_PRESENTNEWNAME, presentNewName);
        data.put(KEY_RECEIVEDMONEY, receivedMoney);
        data.put(KEY_SENDMONEY, sendMoney);
        return data;
    }
    /**
     * Unlike the invite attachments, this overwrites every field unconditionally, so a missing
     * string key becomes null rather than keeping the old value.
     */
    @Override
    public void parseData(JSONObject data) {

        // getInteger yields an Integer that is unboxed into an int field. presentNum,
        // receivedMoney and sendMoney must therefore be present and non-null in data, or the
        // assignment throws NullPointerException.
        presentNum = data.getInteger(KEY_PRESENTNUM);
        isRandom = data.getString(KEY_ISRANDOM);
        randomId = data.getString(KEY_RANDOMID);
        giftAnim = data.getString(KEY_GIFTANIM);
        giftName = data.getString(KEY_GIFTNAME);
        imagePath = data.getString(KEY_IMAGEPATH);
        presentId = data.getString(KEY_PRESENTID);
        isDiamond = data.getString(KEY_ISDIAMOND);
        presentName = data.getString(KEY_PRESENTNAME);
        presentNewName = data.getString(KEY_PRESENTNEWNAME);
        receivedMoney = data.getInteger(KEY_RECEIVEDMONEY);
        sendMoney = data.getInteger(KEY_SENDMONEY);
    }
    
    /**
     * Instance constants that are set by field initialisers during construction, before packData
     * or parseData can run. Declaring them after the methods therefore does not affect their
     * values.
     */
    private final String KEY_PRESENTNUM = "presentNum";
    private final String KEY_ISRANDOM = "isRandom";
    private final String KEY_RANDOMID = "randomId";
    private final String KEY_GIFTANIM = "giftAnim";
    private final String KEY_GIFTNAME = "giftName";
    private final String KEY_IMAGEPATH = "imagePath";
    private final String KEY_PRESENTID = "presentId";
    private final String KEY_ISDIAMOND = "isDiamond";
    private final String KEY_PRESENTNAME = "presentName";
    private final String KEY_PRESENTNEWNAME = "presentNewName";
    private final String KEY_RECEIVEDMONEY = "receivedMoney";
    private final String KEY_SENDMONEY = "sendMoney";

}
