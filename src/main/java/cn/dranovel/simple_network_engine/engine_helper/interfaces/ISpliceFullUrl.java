package cn.dranovel.simple_network_engine.engine_helper.interfaces;

/**
 * 拼接 URL 的扩展接口类
 */
public interface ISpliceFullUrl {

    /**
     * 拼接 URL
     *
     * @param baseServerIp  服务器地址
     * @param netRequestUrl 网络请求的 URL
     * @return
     */
    String spliceFullUrl(String baseServerIp, String netRequestUrl);

}
