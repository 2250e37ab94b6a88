package cn.dranovel.simple_network_engine.engine_helper.interfaces;

import cn.dranovel.simple_network_engine.other.SimpleException;

/**
 * 解析网络响应数据为 NetRespondBean 的扩展类
 */
public interface IParseNetResponseDataToNetRespondBean {

	/**
	 * 解析网络响应数据为 NetRespondBean
	 *
	 * @param protocolObject
	 * @param netRespondBeanClass
	 * @param <NetRespondBean>
	 * @return
	 * @throws SimpleException
	 */
	<NetRespondBean> NetRespondBean parseNetResponseDataToNetRespondBean(Object protocolObject, Class<?> netRespondBeanClass) throws SimpleException;
}
