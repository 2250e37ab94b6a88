/*
 * Holds a phone string and a pwd string, both null until assigned.
 */
package com.bribemex.kisslive.eventbus;

public class EventRefreshPhone {

    public String phone;
    public String pwd;
}
