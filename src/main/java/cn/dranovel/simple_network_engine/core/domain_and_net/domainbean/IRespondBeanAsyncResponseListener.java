package cn.dranovel.simple_network_engine.core.domain_and_net.domainbean;

import cn.dranovel.simple_network_engine.core.domain_and_net.domainbean.net_request_result.INetRequestResult;
import cn.dranovel.simple_network_engine.other.ErrorBean;

/**
 * 网络请求数据返回接口-网络请求成功后的 xBean (领域层实体) 异步监听接口
 */
public abstract class IRespondBeanAsyncResponseListener<NetRespondBean> {

    /**
     * 网络请求开始的时候
     */
    public void onBegin() {
    }

    /**
     * 网络请求成功, 准备进行业务数据处理的时候, onSuccess()执行前调用
     *
     * @param netRespondBean 本次接口返回成功后, 转换出来的领域实体Bean
     */
    public void onSuccessInBackground(NetRespondBean netRespondBean) {
    }

    /**
     * 网络请求成功, 处理完成后调用
     *
     * @param netRespondBean 本次接口返回成功后, 转换出来的领域实体Bean
     */
    public void onSuccess(NetRespondBean netRespondBean) {
    }

    /**
     * 网络请求失败
     *
     * @param errorBean 错误信息
     */
    public void onFailure(ErrorBean errorBean) {
    }

    /**
     * 网络请求结束后调用, 任务执行成功或者失败都调用
     */
    public void onEnd(INetRequestResult<NetRespondBean> netRequestResult) {
    }
}
