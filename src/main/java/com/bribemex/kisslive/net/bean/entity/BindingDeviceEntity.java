/*
 * Four public fields with no behavior; lastLoginTime is a boxed Long, so it may be null where a
 * primitive would read 0.
 */
package com.bribemex.kisslive.net.bean.entity;

public class BindingDeviceEntity {
    public String deviceModel;
    public Long lastLoginTime;
    public String userId;
    public String deviceCode;
}
