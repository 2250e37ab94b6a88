/*
 * Holds one phone string, null until assigned.
 */
package com.bribemex.kisslive.net.bean.resp;

public class RespChangeBindPhone {

    public String phone;
}
