/*
 * Outcome for a failed request: it reports FAILURE and carries the ErrorBean given at
 * construction, which is null if null was passed in. There is never a response bean.
 */
package cn.dranovel.simple_network_engine.core.domain_and_net.domainbean.net_request_result;

import cn.dranovel.simple_network_engine.core.domain_and_net.domainbean.NetRequestResultEnum;
import cn.dranovel.simple_network_engine.other.ErrorBean;

/**
 * 网络请求结果实体-失败
 */
public class NetRequestResultFailure implements INetRequestResult {
    private final ErrorBean errorBean;

    public NetRequestResultFailure(ErrorBean errorBean) {
        this.errorBean = errorBean;
    }

    @Override
    public NetRequestResultEnum getNetRequestResultEnum() {
        return NetRequestResultEnum.FAILURE;
    }

    @Override
    public ErrorBean getErrorBean() {
        return errorBean;
    }

    @Override
    public Object getNetRespondBean() {
        return null;
    }
}
