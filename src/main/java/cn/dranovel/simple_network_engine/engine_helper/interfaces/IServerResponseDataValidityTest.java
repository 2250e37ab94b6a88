package cn.dranovel.simple_network_engine.engine_helper.interfaces;

import cn.dranovel.simple_network_engine.other.SimpleException;

/**
 * 数据传输契约: 接口类
 */
public interface IServerResponseDataValidityTest {

	/**
	 * 测试服务器通信协议对象中数据有效性
	 * ( 数据传输契约 )
	 *
	 * @param netRequestBean
	 * @param protocolObject
	 * @param fullPath
	 * @param appId
	 * @param requestSuccess
	 * @param serverTimestampFromSuccessHeader
	 * @param clientNetRequestId
	 * @throws SimpleException
	 */
	<NetRequestBean> void serverResponseDataValidityTest(NetRequestBean netRequestBean/*调用源*/, Object protocolObject/*输入参数*/, String fullPath/*调用源*/, String appId/*调用源*/, boolean requestSuccess/*输入参数*/, long serverTimestampFromSuccessHeader/*输入参数*/, String clientNetRequestId/*调用源*/) throws SimpleException;

}
