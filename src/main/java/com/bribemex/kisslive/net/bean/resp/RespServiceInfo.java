/*
 * Holds a string-to-string service map and one service id.
 */
package com.bribemex.kisslive.net.bean.resp;

import java.util.Map;

public class RespServiceInfo {

    public Map<String,String> serviceList;

    public String serviceId;
}
