package cn.dranovel.simple_network_engine.engine_helper.interfaces;

/**
 * 缓存 NetRespondBean bean 接口类
 */
public interface ICacheNetRespondBean {

    /**
     * 通用 bean 缓存
     * 
     * @param netRequestBean
     * @param netRespondBean
     * @param callback
     * @param <NetRequestBean>
     * @param <NetRespondBean>
     */
    <NetRequestBean, NetRespondBean> void cacheNetRespondBean(NetRequestBean netRequestBean, NetRespondBean netRespondBean, Object callback);
}
