package cn.dranovel.simple_network_engine.core.net.domainbean;

import cn.dranovel.simple_network_engine.core.net.INetRequestIsCancelled;
import cn.dranovel.simple_network_engine.other.ErrorBean;

import java.util.Map;

/**
 * 异步状态监听接口
 * 因为外部已经处理转发的问题,所以不需要, NetRequest相关的, 例如: cancel 操作也不需要了
 *
 * 成功/失败一旦被触发, 即表示逻辑和资源清理结束
 */

 public interface IHttpRequestForDomainBeanAsyncResponseListener {
    /**
     * 处理成功的情况.
     */
     void onSuccessInBackground(INetRequestIsCancelled parent,
                                String responseString,
                                long requestUseTimeInMS,
                                Map<String, String> responseHeaders);// 返回数据

    /**
     * 处理失败的情况.
     */
     void onFailureInBackground(INetRequestIsCancelled parent,
                                ErrorBean errorResult);//返回错误信息
}
