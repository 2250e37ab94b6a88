/*
 * Serializable red envelope record with a natural order from compareTo. Envelopes without a result
 * sort before those with one, and running type "1" countdowns sort by remaining time. Because the
 * order reads System.currentTimeMillis, sorting the same list at different moments can give
 * different results.
 */
package com.bribemex.kisslive.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.Map;

/**
 * 红包
 */
public class RedEnvelopesEntity implements Serializable, Comparable<RedEnvelopesEntity> {

    public String redEnvelopesId;   // 红包Id
    public String redEnvelopesType; // 1 口令红包 2及其他 定时红包
    public long sendTimestamp;  //发送方时间
    public long waitMilliseconds; // 倒计时时长（口令红包）
    public String pwd;  //口令
    public RedEnvelopesResult result;   //口令红包抢红包结果
    public long diamond;

    public String nickName;
    public String avatar; //头像
    public Map<String, String> receiveDesc; //获得描述

    @Override
    public int compareTo(RedEnvelopesEntity o) {//重写比较器
        // Example: at now 1000, this was sent at 500 with wait 1000, leaving 500 ms, and o was
        // sent at 0 with wait 1200, leaving 200 ms, so compareTo returns 1 and o sorts first.
        if (this.result == null && o.result == null) {
            if (TextUtils.equals(redEnvelopesType, "1") && TextUtils.equals(o.redEnvelopesType, "1")) {

                long now = System.currentTimeMillis();
                long localTime1 = sendTimestamp + waitMilliseconds - now;
                long localTime2 = o.sendTimestamp + o.waitMilliseconds - now;
                if (localTime1 > 0 && localTime2 > 0) {
                    // Equal remaining times return 0.
                    return Long.compare(localTime1, localTime2);
                }
                // Here only one countdown is still running, and the running one sorts after the
                // ended one; two ended countdowns compare as equal.
                if (localTime1 > 0) {
                    return 1;
                }
                if (localTime2 > 0) {
                    return -1;
                }
                return 0;


            } else if (TextUtils.equals(redEnvelopesType, "1")) {
                long localTime1 = sendTimestamp + waitMilliseconds - System.currentTimeMillis();
                return localTime1 > 0 ? 1 : 0;
            } else if (TextUtils.equals(o.redEnvelopesType, "1")) {
                long localTime2 = o.sendTimestamp + o.waitMilliseconds - System.currentTimeMillis();

                return localTime2 > 0 ? -1 : 0;
            }
            return 0;

        } else if (this.result == null) {
            return -1;
        } else if (o.result == null) {
            return 1;
        }
        return 0;
    }
}
