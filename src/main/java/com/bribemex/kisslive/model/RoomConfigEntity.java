/*
 * Holds room limit settings, with defaults given by the field initializers.
 */
package com.bribemex.kisslive.model;

public class RoomConfigEntity {
    public String version;      // 房间配置信息的版本号
    public int animLimitNum = 0;   // 房间动画限制数量
    public String animLimit = "2";     // 房间动画限制信息: 1受限制, 2不受限制
    public String mountLimit = "2";    // 房间坐骑限制信息：1受限制，2不受限制

    /**
     * Restores the initial values of the three limit fields and leaves version unchanged.
     */
    public void clear() {
        animLimit = "2";
        animLimitNum = 0;
        mountLimit = "2";
    }
}
