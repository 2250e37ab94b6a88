package cn.dranovel.simple_network_engine;

import androidx.lifecycle.Lifecycle;

import cn.dranovel.simple_network_engine.core.domain_and_net.domainbean.IRespondBeanAsyncResponseListener;
import cn.dranovel.simple_network_engine.core.domain_and_net.file.IFileAsyncHttpResponseListener;
import cn.dranovel.simple_network_engine.core.domain_and_net.file.IUploadFileAsyncHttpResponseListener;
import cn.dranovel.simple_network_engine.core.net.INetRequestHandle;

import java.io.File;
import java.util.Map;

/**
 * Method type parameters are inferred per call and unconstrained, so a listener or assignment
 * target of the wrong response type still compiles. For requestDomainBeanSync the response type
 * comes only from the assignment target. The Lifecycle overloads take the caller's lifecycle as an
 * extra first argument. delayHandledTimeMs is in milliseconds. The requestFileUpload overloads
 * differ only in listener type, and two requestFileDownload overloads differ only in File versus
 * String. A bare null argument in those positions is therefore ambiguous and will not compile.
 */
@SuppressWarnings("all")
public interface INetworkEngine{
    /**
     * Base that ordinary helper paths follow; when pathIsFullUrl() is true the path is the whole
     * URL.
     */
    String getBaseUrl();

    /**
     * <pre>
     *  使用你的应用全局请求配置来请求.
     *  异步请求.
     * </pre>
     * @param listener 请求回调
     * @return
     */
    <NetRequestBean, NetRespondBean> INetRequestHandle requestDomainBean(NetRequestBean netRequestBean, IRespondBeanAsyncResponseListener<NetRespondBean> listener);

    /**
     * <pre>
     *  使用你的应用全局请求配置来请求.
     *  异步请求.
     * </pre>
     * @param netRequestBean
     * @param delayHandledTimeMs 请求结果延迟处理时间
     * @param listener 请求回调
     * @return
     */
    <NetRequestBean, NetRespondBean> INetRequestHandle requestDomainBean(NetRequestBean netRequestBean, int delayHandledTimeMs, IRespondBeanAsyncResponseListener<NetRespondBean> listener);

    /**
     * <pre>
     *  使用你的应用全局请求配置来请求.
     *  异步请求.
     * </pre>
     * @param netRequestBean
     * @return
     */
    <NetRequestBean, NetRespondBean> INetRequestHandle requestDomainBean(NetRequestBean netRequestBean);

    /**
     * <pre>
     *  使用你的应用全局请求配置来请求.
     *  异步请求.
     * </pre>
     * @param lifecycle
     * @param listener 请求回调
     * @return
     */
    <NetRequestBean, NetRespondBean> INetRequestHandle requestDomainBean(Lifecycle lifecycle, NetRequestBean netRequestBean, IRespondBeanAsyncResponseListener<NetRespondBean> listener);

    /**
     * <pre>
     *  使用你的应用全局请求配置来请求.
     *  异步请求.
     * </pre>
     * @param lifecycle
     * @param netRequestBean
     * @param delayHandledTimeMs 请求结果延迟处理时间
     * @param listener 请求回调
     * @return
     */
    <NetRequestBean, NetRespondBean> INetRequestHandle requestDomainBean(Lifecycle lifecycle, NetRequestBean netRequestBean, int delayHandledTimeMs, IRespondBeanAsyncResponseListener<NetRespondBean> listener);

    /**
     * <pre>
     *  使用你的应用全局请求配置来请求.
     *  异步请求.
     * </pre>
     * @param lifecycle
     * @param netRequestBean
     * @return
     */
    <NetRequestBean, NetRespondBean> INetRequestHandle requestDomainBean(Lifecycle lifecycle, NetRequestBean netRequestBean);

    /**
     * <pre>
     *  使用你的应用全局请求配置来同步请求.
     * </pre>
     * @return 网络请求结果
     */
    <NetRequestBean, NetRespondBean> NetRespondBean requestDomainBeanSync(NetRequestBean netRequestBean);

    /**
     * <pre>
     *  使用你的应用全局请求配置来上传文件.
     *  异步请求.
     * </pre>
     * @param url         服务器接口路径
     * @param params  url参数
     * @param fileKey    服务器接口约定的文件字段
     * @param filePath   文件绝对路径
     * @param listener 请求回调
     * @return
     */
    INetRequestHandle requestFileUpload(String url, Map<String, String> params, String fileKey, String filePath, IUploadFileAsyncHttpResponseListener listener);

    /**
     * <pre>
     *  使用你的应用全局请求配置来上传文件.
     *  异步请求.
     * </pre>
     * @param url         服务器接口路径
     * @param params  url参数
     * @param fileKey    服务器接口约定的文件字段
     * @param filePath   文件绝对路径
     * @param listener 请求回调
     * @return
     */
    INetRequestHandle requestFileUpload(String url, Map<String, String> params, String fileKey, String filePath, IFileAsyncHttpResponseListener listener);

    /**
     * <pre>
     *  使用你的应用全局请求配置来下载文件.
     *  异步请求.
     * </pre>
     * @param url         服务器接口路径
     * @param params  url参数
     * @param listener 请求回调
     * @return
     */
    INetRequestHandle requestFileDownload(String url, Map<String, String> params, String saveFilePath, boolean saveToCache, IFileAsyncHttpResponseListener listener);

    /**
     * <pre>
     * 下载文件.
     * 异步请求.
     * </pre>
     * @param url         服务器接口路径
     * @param listener 请求回调
     * @param saveFile 下载文件保存的具体路径文件
     * @return
     */
    INetRequestHandle requestFileDownload(String url, File saveFile, IFileAsyncHttpResponseListener listener);

    /**
     * <pre>
     * 下载文件.
     * 异步请求.
     * </pre>
     * @param url         服务器接口路径
     * @param listener 请求回调
     * @param saveFilePath 下载文件保存的具体路径文件
     * @return
     */
    INetRequestHandle requestFileDownload(String url, String saveFilePath, IFileAsyncHttpResponseListener listener);
}
