/*
 * Common view of a request outcome: the enum names its kind, and the error bean or the response
 * bean is read according to that kind.
 */
package cn.dranovel.simple_network_engine.core.domain_and_net.domainbean.net_request_result;

import cn.dranovel.simple_network_engine.core.domain_and_net.domainbean.NetRequestResultEnum;
import cn.dranovel.simple_network_engine.other.ErrorBean;

/**
 * 网络请求结果
 */
public interface INetRequestResult<NetRespondBean> {

    NetRequestResultEnum getNetRequestResultEnum();

    ErrorBean getErrorBean();

    NetRespondBean getNetRespondBean();
}
