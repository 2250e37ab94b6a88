/*
 * Holds one toast string, null until assigned.
 */
package com.bribemex.kisslive.net.bean.resp;

public class RespApplySeat
{
    public String toast;
}
