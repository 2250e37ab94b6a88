package cn.dranovel.simple_network_engine.engine_helper.interfaces;

import java.util.Map;

/**
 * http 请求中自定义 cookie 参数的接口类
 */
public interface ICustomHttpCookieParams {
    
    /**
     * 自定义 cookie 参数
     * 
     * @param schemeUrl URL 格式: "http://xxx/..." 或 "https://xxx/..."
     * @return
     */
    Map<String, String> customCookieParams(String schemeUrl);
}
