/*
 * Outcome for a cancelled request: it reports CANCEL and has neither an error nor a response, so
 * both getters return null. It implements the raw interface, hence the Object return type.
 */
package cn.dranovel.simple_network_engine.core.domain_and_net.domainbean.net_request_result;

import cn.dranovel.simple_network_engine.core.domain_and_net.domainbean.NetRequestResultEnum;
import cn.dranovel.simple_network_engine.other.ErrorBean;

/**
 * 网络请求结果实体-取消
 */
public class NetRequestResultCancel implements INetRequestResult {

    @Override
    public NetRequestResultEnum getNetRequestResultEnum() {
        return NetRequestResultEnum.CANCEL;
    }

    @Override
    public ErrorBean getErrorBean() {
        return null;
    }

    @Override
    public Object getNetRespondBean() {
        return null;
    }
}
