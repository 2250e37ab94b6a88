package cn.dranovel.simple_network_engine.core.net.domainbean;

import cn.dranovel.other.http_api_encryption.HttpApiEncryptionModelForTrack;
import cn.dranovel.simple_network_engine.core.net.INetRequestHandle;
import cn.dranovel.simple_network_engine.engine_helper.interfaces.RequestContentTypeEnum;

import java.util.Map;

/**
 * 对于 NetRequestDomainBeanSuperWrapper 对象的接口故计
 */
public interface IHttpRequestForDomainBean {

    /**
     * 这个是同步方法.
     * 表示此方法只允许在子线程(Work线程中操作)调用一次,且返回最终结果数据.
     */
    SyncRequestDomainBeanResponse requestDomainBean(int requestMethod,
                                                    String hostUrl,
                                                    String servicePath,
                                                    cn.dranovel.simple_network_engine.engine_helper.interfaces.RequestContentTypeEnum requestContentTypeEnum,
                                                    Map<String, String> heads,
                                                    Map<String, String> params,
                                                    Map<String, String> extraParams,
                                                    HttpApiEncryptionModelForTrack trackModel,
                                                    String requestTag)
            ;

    /**
     * 异步, 
     * 可以直接在主线程或者其他任何线程中使用, 网络适配器会决定它所处的实际线程.
     * @param urlAttachedParams  这个真的是需要拼接到 url 后面的固定参数 ?a=1&b=2 这种!!!
     */
    INetRequestHandle requestDomainBean(int requestMethod,
                                        String hostUrl,
                                        String servicePath,
                                        RequestContentTypeEnum requestContentTypeEnum,
                                        Map<String, String> headParams,
                                        Map<String, String> urlAttachedParams,
                                        Map<String, String> postBodyParams,
                                        IHttpRequestForDomainBeanAsyncResponseListener asyncResponseListener,
                                        HttpApiEncryptionModelForTrack trackModel,
                                        String requestTag)
            ;
}
