/*
 * Outcome for a successful request: it reports SUCCESS, has no error bean, and returns the
 * response bean given at construction. The bean keeps its generic type, so callers need no cast.
 */
package cn.dranovel.simple_network_engine.core.domain_and_net.domainbean.net_request_result;

import cn.dranovel.simple_network_engine.core.domain_and_net.domainbean.NetRequestResultEnum;
import cn.dranovel.simple_network_engine.other.ErrorBean;

/**
 * 网络请求结果实体-成功
 */
public class NetRequestResultSuccess<NetRespondBean> implements INetRequestResult<NetRespondBean> {
    /**
     * Final and set once. It is stored as given, so a null passed in is returned as null.
     */
    private final NetRespondBean netRespondBean;

    public NetRequestResultSuccess(NetRespondBean netRespondBean) {
        this.netRespondBean = netRespondBean;
    }

    @Override
    public NetRequestResultEnum getNetRequestResultEnum() {
        return NetRequestResultEnum.SUCCESS;
    }

    @Override
    public ErrorBean getErrorBean() {
        return null;
    }

    @Override
    public NetRespondBean getNetRespondBean() {
        return netRespondBean;
    }

}
