package cn.dranovel.simple_network_engine.core.domain;

import android.text.TextUtils;

import cn.dranovel.other.utils.ApplicationSingleton;
import cn.dranovel.other.utils.SimpleFileTools;

import java.util.HashMap;
import java.util.Map;

/**
 * <pre>
 * 领域对象助手.
 *     类名格式为: [XXX]DomainBeanHelper,
 *     与之对应的响应类为: [XXX]NetRespondBean.
 * </pre>
 * @param <NetRespondBean>
 * @param <NetRequestBean>
 */
public abstract class BaseDomainBeanHelper<NetRequestBean, NetRespondBean> {
    private String getClassPrefix() throws Exception{
        // Only requires "DomainBeanHelper" to appear in the fully qualified name, not to end it,
        // and takes its first occurrence. For example, a.b.LoginDomainBeanHelper gives the prefix
        // a.b.Login.
        int endIndex = getClass().getName().indexOf("DomainBeanHelper");
        if( endIndex == -1 ){
            throw new Exception("当前类命名不符合规则, 必须以 DomainBeanHelper 结尾.");
        }else{
            String realClassName = getClass().getName().substring(0, endIndex);
            return realClassName;
        }
    }
    @SuppressWarnings("unchecked")
    public Class<NetRespondBean> netRespondBeanClass() throws Exception{
        // The response class must sit in the same package with the same prefix. For example,
        // a.b.Login becomes a.b.LoginNetRespondBean.
        String className = getClassPrefix()+ "NetRespondBean";
        try{
            Class<NetRespondBean> clazz = (Class<NetRespondBean>) Class.forName(className);
            return clazz;
        }catch(ClassNotFoundException e){
            throw new Exception("当前 DomainBeanHelper 找不到与其对应的 NetRespondBean.");
        }
    }

    /**
     * <pre>
     * 子类覆写此方法.
     *      {@link NetRespondBean} 合法性检测.
     * </pre>
     * @param requestBean 网络请求数据类 {@link NetRequestBean}
     * @param netRespondBean 网络响应数据类
     * @throws Exception 表示数据有问题
     */
    public void netRespondBeanValidityTest(NetRequestBean requestBean, NetRespondBean netRespondBean) throws Exception{}
    /**
     * 子类覆写此方法, 补全 {@link NetRespondBean} 的数据.
     */
    public void netRespondBeanComplement(NetRequestBean requestBean, NetRespondBean netRespondBean) throws Exception{}

    /**
     * <pre>
     * 获取网络请求的 path:
     * 1. 一般请求: path 是 baseUrl 后部分
     * 2. 全路径请求: path 即为全路径
     *
     * 此方法与 {@link #pathIsFullUrl()} 共同作用.
     * </pre>
     * @return 此方法为必须实现方法
     */
    public abstract String path(NetRequestBean requestBean);

    /**
     * 此方法与 path 方法共同作用.
     * @return boolean true->表示请求发起时是全路径请求; false->普通请求; 默认是 false
     */
    public boolean pathIsFullUrl(){
        return false;
    }

    /**
     * <pre>
     * 获取网络请求的 method 字符串:
     * 例如: GET
     * </pre>
     * @return 此方法为必须实现方法. String
     */
    public abstract String method(NetRequestBean requestBean);

    /**
     * <pre>
     * 获取网络请求的 访问 url 参数.
     * </pre>
     * @return 默认返回空的 Map.
     */
    public Map<String, String> parameters(NetRequestBean requestBean) throws Exception{
        // A new map is built on every call, so the caller may add to it freely.
        return new HashMap<>();
    }

    /**
     * <pre>
     * 本地 Mock 网络请求返回数据在 assets 中的文件名 (位于 mock_net_response_data/ 目录下).
     * </pre>
     * @param requestBean 请求数据
     * @return 默认返回 ""
     */
    public String localMockNetResponseDataFileNameInAssets(NetRequestBean requestBean){
        return "";
    }
    public static String getMockNetResponseDataFromAssets(String localMockNetResponseDataFileNameInAssets){
        // A null or empty name returns "" without touching assets. This is the default, because
        // localMockNetResponseDataFileNameInAssets returns "".
        if( TextUtils.isEmpty(localMockNetResponseDataFileNameInAssets) ){
            return "";
        }
        // The name is a path relative to mock_net_response_data/ inside the application's assets.
        return SimpleFileTools.getStringDataFromAssetsFile(ApplicationSingleton.getInstance.getApplication(), "mock_net_response_data/"+localMockNetResponseDataFileNameInAssets);
    }
}
