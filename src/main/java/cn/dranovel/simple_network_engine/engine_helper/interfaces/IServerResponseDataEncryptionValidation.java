package cn.dranovel.simple_network_engine.engine_helper.interfaces;

import cn.dranovel.simple_network_engine.other.SimpleException;

import java.util.Map;

/**
 * 验签接口类
 */
public interface IServerResponseDataEncryptionValidation {

	/**
	 * 响应数据签名校验
	 *
	 * @param netRequestBean
	 * @param data
	 * @param sign
	 * @param nonce
	 * @param charset
	 * @param publicParams
	 * @throws SimpleException
	 */
	<NetRequestBean> void serverResponseDataEncryptionValidation(NetRequestBean netRequestBean, Object data, String sign, String nonce, String charset, Map<String, String> publicParams) throws SimpleException;

}
