package cn.dranovel.simple_network_engine.engine_helper.interfaces;

import cn.dranovel.simple_network_engine.other.SimpleException;

/**
 * 数据传输契约: 接口类
 */
public interface IGetServerResponseDataValidityData {

	/**
	 * 获取服务器通信协议对象中的有效数据.
	 * ( 数据传输契约 )
	 *
	 * @param protocolObject
	 * @return
	 * @throws SimpleException
	 */
	Object serverResponseDataValidityData(Object protocolObject) throws SimpleException;

}
