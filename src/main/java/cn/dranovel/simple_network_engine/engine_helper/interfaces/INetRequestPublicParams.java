package cn.dranovel.simple_network_engine.engine_helper.interfaces;

import java.util.Map;

/**
 * 每次请求都要附带的 "公共入参" 提供者接口
 */
public interface INetRequestPublicParams {

	/**
	 * 公共入参
	 *
	 * @return
	 */
	Map<String, String> publicParams();
}
