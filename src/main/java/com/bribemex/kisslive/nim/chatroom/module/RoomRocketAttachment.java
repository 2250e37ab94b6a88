/*
 * Reads rocket animation data from a rocketAnim attachment: an animation URL, the triggering
 * user's head value and an end timestamp. parseData updates only the fields whose keys are
 * present. packData sends an empty object, so the data only arrives and is never sent.
 */
package com.bribemex.kisslive.nim.chatroom.module;

import com.alibaba.fastjson.JSONObject;
import com.bribemex.kisslive.nim.session.extension.CustomAttachment;
import com.bribemex.kisslive.nim.session.extension.CustomAttachmentType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RoomRocketAttachment extends CustomAttachment {
    @Nullable
    private String rocketAnimationUrl;
    /**
     * Zero on a new instance. It keeps its previous value when a later payload lacks the key.
     */
    private long rocketEndTimestamp;
    @Nullable
    private String rocketTriggerUserHead;

    @Nullable
    public final String getRocketAnimationUrl() {
        return rocketAnimationUrl;
    }

    public final void setRocketAnimationUrl(@Nullable String rocketAnimationUrl) {
        this.rocketAnimationUrl = rocketAnimationUrl;
    }

    @Nullable
    public final String getRocketTriggerUserHead() {
        return rocketTriggerUserHead;
    }

    public final void setRocketTriggerUserHead(@Nullable String rocketTriggerUserHead) {
        this.rocketTriggerUserHead = rocketTriggerUserHead;
    }

    public final long getRocketEndTimestamp() {
        return rocketEndTimestamp;
    }

    public final void setRocketEndTimestamp(long rocketEndTimestamp) {
        this.rocketEndTimestamp = rocketEndTimestamp;
    }

    @Override
    public void parseData(@Nullable JSONObject object) {
        // Set only when the key exists. This keeps getLongValue from overwriting the timestamp on
        // payloads without it.
        boolean hasEndTimestamp = false;
        try {
            // Each check is false for a null object, so a null payload changes nothing. For
            // example, {"rocketAnimationUrl":"u"} updates only the URL and leaves the head and
            // timestamp as they were.
            if (true == (object != null ? object.containsKey("rocketAnimationUrl") : false)) {
                rocketAnimationUrl = object.getString("rocketAnimationUrl");
            }
            if (true == (object != null ? object.containsKey("rocketTriggerUserHead") : false)) {
                rocketTriggerUserHead = object.getString("rocketTriggerUserHead");
            }
            if (true == (object != null ? object.containsKey("rocketEndTimestamp") : false)) {
                hasEndTimestamp = true;
            }
            if (hasEndTimestamp) {
                // getLongValue returns a primitive long, giving 0 when the key maps to null. So
                // {"rocketEndTimestamp":null} sets 0, while {"rocketEndTimestamp":12345} sets
                // 12345.
                rocketEndTimestamp = object.getLongValue("rocketEndTimestamp");
            }
        } catch (Exception e) {
            // A failure part way through keeps whichever fields were already assigned. The stack
            // trace is printed and the exception goes no further.
            e.printStackTrace();
        }
    }

    @NotNull
    @Override
    public JSONObject packData() {
        // None of the three rocket fields are packed.
        return new JSONObject();
    }

    public RoomRocketAttachment() {
        super(CustomAttachmentType.rocketAnim);
    }
}
