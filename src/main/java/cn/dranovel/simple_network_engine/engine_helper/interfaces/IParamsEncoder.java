package cn.dranovel.simple_network_engine.engine_helper.interfaces;

import java.util.Map;

/**
 * 参数编码
 */
public interface IParamsEncoder {
	
	/**
	 * 处理要发送到服务器的键值对参数
	 *
	 * @param input 当前请求的入参键值对; 可以修改这里面的值.
	 * @return 处理后的入参
	 * @throws Exception
	 */
	Map<String, String> paramsEncode(Map<String, String> input) throws Exception;

}
