package cn.dranovel.simple_network_engine.engine_helper.interfaces;

import cn.dranovel.simple_network_engine.other.SimpleException;

/**
 * 解析网络响应实体数据(字符串)扩展类
 */
public interface INetResponseRawEntityDataUnpack {

	/**
	 * 解析网络响应实体数据(字符串)到网络通信协议对象
	 * (数据传输契约)
	 *
	 * @param rawEntityData
	 **/
	public Object unpackNetResponseRawEntityDataToDataExchangeProtocolObject(String rawEntityData) throws SimpleException;
}
