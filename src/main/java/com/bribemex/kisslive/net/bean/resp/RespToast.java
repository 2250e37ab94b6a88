/*
 * Holds one public string field, toast, which has no default and stays null unless set.
 */
package com.bribemex.kisslive.net.bean.resp;

public class RespToast {

    public String toast;
}
