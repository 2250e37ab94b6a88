/*
 * Assigns a user a group number from 0 to mod-1, or -1 when userId or mod is not positive.
 */
package cn.dranovel.other.utils;

/**
 *
 * 用户的测试分组
 */
public final class SimpleUserTestGroupBuilder {

    private static final String TAG = "SimpleUserTestGroupBuilder";


    /**
     * 根据用户的userId, 算出要分配的组号
     * 当用户默认分不到任何组时,默认返回 -1
     * @param userId 用户的userId
     * @param mod 总组数
     * @return 返回分配到的组号
     */
    public static int getUserTestGroupId(long userId, int mod) {
        try {
            if (userId <= 0) {
                throw new RuntimeException("入参 userId 无效");
            }
            if (mod <= 0) {
                throw new RuntimeException("入参 mod 无效");
            }
            // 取userId右移16位后的低41位, 加上固定偏移量后对mod取模, 结果作为分组Id
            int testGroupId = (int)((((userId>>16) & 0x1FFFFFFFFFFL) + 1539323204878L) % mod);
            // The low 16 bits are shifted away, so userIds that differ only there always share a
            // group. The sum stays non-negative, so the remainder is never negative.
            return testGroupId;
        } catch (Exception e) {
            // 默认返回 -1
            return -1;
        }

    }
}
