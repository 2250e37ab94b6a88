package cn.dranovel.simple_network_engine.other;

/**
 * Error codes of the network engine: negative for failures on this side, Server_* for replies
 * the server gave without usable data.
 */
public enum NetErrorCodeEnum {
    Client_Error(-1, "客户端错误"),
    Client_ProgrammingError(-2, "客户端编程错误"),
    Client_isNoAvailableNetwork(-3, "网络不可用"),
    Client_HttpEngineOnFailure(-4, "网络请求失败"),
    Client_HttpEngineOnResponseButResponseIsNull(-5, "服务器响应为空"),
    Client_HttpEngineOnResponseButResponseBodyIsNull(-6, "服务器响应体为空"),
    Client_HttpEngineOnResponseButHttpError(-7, "HTTP 错误"),
    Client_NetResponseDataTypeDifferent(-8, "服务器返回的数据类型不符"),
    Client_DomainNetLayerHandleHttpRespondDataUnkonwError(-9, "处理服务器返回的数据时出现未知错误"),
    Client_HttpApiEncryptionURLDecoderException(-10, "请求参数 URL 解码失败"),
    Server_NoResponseData(-11, "服务器没有返回数据");

    private final int code;
    private final String message;

    NetErrorCodeEnum(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
