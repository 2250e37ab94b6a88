package cn.dranovel.simple_network_engine.engine_helper.interfaces;

import java.util.Map;

/**
 * http 请求中自定义 headers 的接口类
 */
public interface ICustomHttpHeaders {

	/**
	 * 自定义 http headers
	 *
	 * @param schemeUrl URL 格式: "http://xxx/..." 或 "https://xxx/..."
	 * @param params    当前请求的入参键值对; 请注意不要修改这里面的值, 以免入参缺失.
	 * @return
	 */
	Map<String, String> customHttpHeaders(String schemeUrl, Map<String, String> params);

}
