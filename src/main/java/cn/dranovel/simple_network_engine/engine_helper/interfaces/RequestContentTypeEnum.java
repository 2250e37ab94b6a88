package cn.dranovel.simple_network_engine.engine_helper.interfaces;

/**
 * 传输内容类型
 */
public enum RequestContentTypeEnum {

    /**
     * BaseEngineHelper returns NORMAL unless a subclass overrides getRequestContentType.
     */
    NORMAL,     // 默认
    JSON,       // json
    XML,       // xml
}
