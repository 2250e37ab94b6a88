package com.bribemex.kisslive.net.okhttp;

/**
 * Standard HTTP status codes, kept as plain ints for comparing with response codes.
 */
public interface HttpCode {
    // 禁止访问
    int FORBIDDEN = 403;
    // 未认证
    int UNAUTHORIZED = 401;
    // 没有这个页面，请求失败
    int NOT_FOUND = 404;
    // 服务端内部错误
    int INTERNAL_SERVER_ERROR = 500;
    // 服务暂时不可用
    int SERVICE_UNAVAILABLE = 503;
    // 请求超时
    int REQUEST_TIMEOUT = 408;
    // 超时网关
    int GATEWAY_TIMEOUT = 504;
    // 错误的网关
    int BAD_GATEWAY = 502;
}
