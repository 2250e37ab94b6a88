/*
 * Carries the raw body and headers of a synchronous request; each getter replaces a null field
 * with an empty string or an empty HashMap and stores it, so callers never receive null.
 */
package cn.dranovel.simple_network_engine.core.net.domainbean;

import java.util.HashMap;
import java.util.Map;

/**
 * 同步
 */
 
public class SyncRequestDomainBeanResponse {
    private String responseString;//原始响应字符串
    private Map<String,String> responseHeaders;//原始响应头

    public SyncRequestDomainBeanResponse(String responseString, Map<String, String> responseHeaders) {
        this.responseString = responseString;
        this.responseHeaders = responseHeaders;
    }

    public Map<String, String> getResponseHeaders() {
        if(responseHeaders == null){
            responseHeaders = new HashMap<>();
        }
        return responseHeaders;
    }

    public String getResponseString() {
        if(responseString == null){
            responseString = "";
        }
        return responseString;
    }
}
