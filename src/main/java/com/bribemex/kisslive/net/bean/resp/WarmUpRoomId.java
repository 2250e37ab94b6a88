/*
 * Pairs a nullable identity id with a nullable room id, both read-only because the class has no
 * setters.
 */
package com.bribemex.kisslive.net.bean.resp;

import org.jetbrains.annotations.Nullable;

public final class WarmUpRoomId {
    /**
     * identityId : String
     * roomId : String
     */

    @Nullable
    private String identityId;
    @Nullable
    private String roomId;


    @Nullable
    public final String getIdentityId() {
        return identityId;
    }

    @Nullable
    public final String getRoomId() {
        return roomId;
    }
}
