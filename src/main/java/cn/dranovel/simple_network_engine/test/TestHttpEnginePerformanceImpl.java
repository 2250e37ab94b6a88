/*
 * Times one HTTP request: onCallEnqueue records the request and its start time, then onFailure or
 * onResponse records the end time and logs the elapsed milliseconds, and getRequestTime returns
 * end minus start. One instance holds the state of one request, so onCallEnqueue must come first
 * or the start time stays 0.
 */
package cn.dranovel.simple_network_engine.test;

import cn.dranovel.simple_network_engine.other.DebugLog;

import java.io.IOException;
import java.util.Map;

/**
 * 网络层性能测试
 */
public class TestHttpEnginePerformanceImpl implements ITestHttpEnginePerformance {
    private static final String TAG = "TestHttpEnginePerformance";
    @Override
    public void onCallEnqueue(String url, String method, Map<String,String> header, Map<String,String> params) {
        this.url = url;
        this.httpMethod = method;
        this.httpHeaders = header;
        this.httpParams = params;
        this.beginTime = System.currentTimeMillis();
    }
    /**
     * 开始请求网络时间（毫秒）
     */
    private long beginTime;
    /**
     * 请求结束时间（毫秒）
     */
    private long endTime;
    /**
     * 接口地址
     */
    private String url;
    /**
     * 服务器log id
     */
    private String logIdFromServer;
    /**
     * 请求的Header
     */
    private Map<String, String> httpHeaders;
    /**
     * 请求的参数
     */
    private Map<String, String> httpParams;
    /**
     * 请求类型
     */
    private String httpMethod;
    /**
     * 操作系统当前的网络类型
     */
    private String netType;

    /**
     * 响应状态码
     */
    private String httpCode;
    /**
     * Client侧失败原因
     */
    private String clientFailedCause;

    @Override
    public void onFailure(IOException e) {
        // Here the end time comes from the local clock, but the logged duration reads the clock
        // again, so it can differ slightly from getRequestTime.
        this.endTime = System.currentTimeMillis();
        clientFailedCause = e != null ? e.getMessage() : "";
        DebugLog.e(TAG, "网络接口性能测试 -> 请求失败, 耗时 = " + (System.currentTimeMillis() - beginTime) + " 毫秒, url = " + url + ", method = " + httpMethod);
    }

    @Override
    public void onResponse(long serverEndTime, int httpResponseCode, String serverLogId) {
        // On success the end time is the caller's serverEndTime, so getRequestTime becomes
        // serverEndTime minus the local start time.
        this.endTime = serverEndTime;
        httpCode = "" + httpResponseCode;
        DebugLog.e(TAG, "网络接口性能测试 -> 请求成功, 耗时 = " + (this.endTime - beginTime) + " 毫秒, url = " + url + ", method = " + httpMethod);
    }

    public long getRequestTime(){
        return endTime - beginTime;
    }

    public boolean isHttpRequestSuccessful(int httpResponseCode) {
        // Only 2xx codes count: 200 and 299 return true, while 199 and 300 return false.
        if(httpResponseCode >= 200 && httpResponseCode < 300) {
            return true;
        }
        return false;
    }
}
