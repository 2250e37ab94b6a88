/*
 * Carries an emoji animation: a GIF URL plus a list of result URLs, and a parallel pair for the
 * seat view. packData joins each URL array into one comma-separated string. parseData splits those
 * strings back into arrays. showAnim is a local flag that neither direction sends or reads.
 */
package com.bribemex.kisslive.nim.chatroom.module;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.bribemex.kisslive.nim.session.extension.CustomAttachment;
import com.bribemex.kisslive.nim.session.extension.CustomAttachmentType;

import java.io.Serializable;

public class EmojiAttachment extends CustomAttachment implements Serializable {

    /**
     * These constants are the wire key names that packData and parseData share.
     */
    private final String KEY_GIF_URL = "gifUrl";
    private final String KEY_RESULT_URL = "resultUrl";
    private final String KEY_SEAT_GIF_URL = "seatGifUrl";
    private final String KEY_SEAT_RESULT_URL = "seatResultUrl";
    private String gifUrl;
    private String[] resultMore;

    public EmojiAttachment() {
        super(CustomAttachmentType.emoji);
    }

    private String seatGifUrl;
    private String[] seatResultMore;

    @Override
    public JSONObject packData() {
        JSONObject object = new JSONObject();
        object.put(KEY_GIF_URL, gifUrl);
        object.put(KEY_SEAT_GIF_URL, seatGifUrl);
        // A null or empty array is left out entirely, so the receiver sees no resultUrl key.
        if (resultMore != null && resultMore.length > 0) {
            StringBuilder sb1 = new StringBuilder("");
            for (String more : resultMore) {
                sb1.append(more);
                sb1.append(",");
            }

            // Drops the trailing comma: {"a","b"} builds "a,b," and becomes "a,b". A single empty
            // element builds "," of length 1, which is kept as is.
            if (sb1.length() > 1) {
                sb1.deleteCharAt(sb1.length() - 1);
            }
            object.put(KEY_RESULT_URL, sb1.toString());
        }

        if (seatResultMore != null && seatResultMore.length > 0) {
            StringBuilder sb2 = new StringBuilder("");
            for (String seat : seatResultMore) {
                sb2.append(seat);
                sb2.append(",");
            }

            // Same trailing-comma trim as for resultMore, e.g. {"s1"} gives "s1," and then "s1".
            if (sb2.length() > 1) {
                sb2.deleteCharAt(sb2.length() - 1);
            }
            object.put(KEY_SEAT_RESULT_URL, sb2.toString());
        }

        return object;
    }

    @Override
    public void parseData(JSONObject jsonObject) {
        gifUrl = jsonObject.getString(KEY_GIF_URL);
        seatGifUrl = jsonObject.getString(KEY_SEAT_GIF_URL);
        // An absent or empty value leaves resultMore unchanged rather than clearing it.
        if (jsonObject.containsKey(KEY_RESULT_URL)) {
            String resultMore = jsonObject.getString(KEY_RESULT_URL);
            if (!TextUtils.isEmpty(resultMore)) {
                // String.split drops trailing empty parts: "a,b," gives two entries, while "a,,b"
                // gives three, and the empty middle slot stays null in the array.
                String[] splits = resultMore.split(",");
                this.resultMore = new String[splits.length];
                for (int i = 0; i < splits.length; i++) {
                    String s = splits[i];
                    if (!TextUtils.isEmpty(s)) {
                        this.resultMore[i] = s;
                    }
                }
            }
        }
        if (jsonObject.containsKey(KEY_SEAT_RESULT_URL)) {
            String seat_result_url = jsonObject.getString(KEY_SEAT_RESULT_URL);
            if (!TextUtils.isEmpty(seat_result_url)) {
                String[] splits = seat_result_url.split(",");
                // Same rules as resultMore: inner empty parts become null entries in
                // seatResultMore.
                seatResultMore = new String[splits.length];
                for (int i = 0; i < splits.length; i++) {
                    String s = splits[i];
                    if (!TextUtils.isEmpty(s)) {
                        seatResultMore[i] = s;
                    }
                }
            }
        }
    }

    public String getGifUrl() {
        return gifUrl;
    }


    public String getSeatGifUrl() {
        return seatGifUrl;
    }

    public String[] getSeatResultMore() {
        return seatResultMore;
    }

    public String[] getResultMore() {
        return resultMore;
    }

    /**
     * Defaults to true; it is not part of the packed JSON.
     */
    public boolean showAnim = true;
}
