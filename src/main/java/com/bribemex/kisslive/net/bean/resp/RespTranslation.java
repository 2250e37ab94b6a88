/*
 * Holds one public string field, target, which stays null until assigned.
 */
package com.bribemex.kisslive.net.bean.resp;

public class RespTranslation {

    public String target;
}
