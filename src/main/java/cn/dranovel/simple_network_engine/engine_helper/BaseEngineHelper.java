/*
 * Abstract base for an engine helper that gathers every request and response hook (parameter
 * encoding, response unpacking, validity checks, URL splicing, public params, headers, cookies,
 * bean parsing, caching, content type and signature checks) into one type, leaving most of them
 * for subclasses to implement. It implements three of them concretely: a reflective lookup that
 * maps a request bean class to its domain bean helper by class naming, a default content type of
 * NORMAL, and a signature check handed to a shared encryption tool.
 */
package cn.dranovel.simple_network_engine.engine_helper;

import cn.dranovel.other.http_api_encryption.SimpleHttpApiResponseEncryptionTools;
import cn.dranovel.simple_network_engine.core.domain.BaseDomainBeanHelper;
import cn.dranovel.simple_network_engine.engine_helper.interfaces.ICacheNetRespondBean;
import cn.dranovel.simple_network_engine.engine_helper.interfaces.ICustomHttpCookieParams;
import cn.dranovel.simple_network_engine.engine_helper.interfaces.ICustomHttpHeaders;
import cn.dranovel.simple_network_engine.engine_helper.interfaces.IGetServerResponseDataValidityData;
import cn.dranovel.simple_network_engine.engine_helper.interfaces.INetRequestPublicParams;
import cn.dranovel.simple_network_engine.engine_helper.interfaces.INetResponseRawEntityDataUnpack;
import cn.dranovel.simple_network_engine.engine_helper.interfaces.IParamsEncoder;
import cn.dranovel.simple_network_engine.engine_helper.interfaces.IParseNetResponseDataToNetRespondBean;
import cn.dranovel.simple_network_engine.engine_helper.interfaces.IRequestContentType;
import cn.dranovel.simple_network_engine.engine_helper.interfaces.IServerResponseDataEncryptionValidation;
import cn.dranovel.simple_network_engine.engine_helper.interfaces.IServerResponseDataValidityTest;
import cn.dranovel.simple_network_engine.engine_helper.interfaces.ISpliceFullUrl;
import cn.dranovel.simple_network_engine.engine_helper.interfaces.RequestContentTypeEnum;
import cn.dranovel.simple_network_engine.other.SimpleException;

import java.util.Map;

/**
 * 网络引擎辅助类, 对网络引擎中的数据进行处理.
 */
public abstract class BaseEngineHelper implements IParamsEncoder, INetResponseRawEntityDataUnpack, IServerResponseDataValidityTest,
        IGetServerResponseDataValidityData, ISpliceFullUrl, INetRequestPublicParams, ICustomHttpHeaders, IParseNetResponseDataToNetRespondBean, ICacheNetRespondBean, IRequestContentType, ICustomHttpCookieParams, IServerResponseDataEncryptionValidation {

	/**
	 * 通过 NetRequestBean 类, 动态反射其对应的 DomainBeanHelper 对象
	 *
	 * @param netRequestBeanClass
	 * @return
	 */
	public final BaseDomainBeanHelper<?, ?> getDomainBeanHelperByNetRequestBeanClass(Class netRequestBeanClass) throws Exception {
		// A null class is rejected up front, before the name lookup below would dereference it.
		if (netRequestBeanClass == null) {
			throw new Exception("入参 netRequestBeanClass 为空.");
		}
		// getName() returns the fully qualified name, so the helper must live in the same package;
		// indexOf finds the first occurrence of the marker, and everything before it becomes the
		// prefix.
		int index = netRequestBeanClass.getName().indexOf("NetRequestBean");
		if (index == -1) {
			throw new Exception("入参 netRequestBeanClass 命名不符合规则, 必须以 NetRequestBean 结尾.");
		} else {
			Class domainBeanHelperClass;
			try {
				// Example: "a.b.LoginNetRequestBean" gives prefix "a.b.Login" and loads
				// "a.b.LoginDomainBeanHelper"; a missing class becomes a plain Exception with a
				// fixed message.
				domainBeanHelperClass = Class.forName(netRequestBeanClass.getName().substring(0, index) + "DomainBeanHelper");
			} catch (ClassNotFoundException e) {
				throw new Exception("入参 netRequestBeanClass 找不到与其对应的 DomainBeanHelper.");
			}
			try {
				// newInstance needs an accessible no-argument constructor, and the cast fails if
				// the class is not a BaseDomainBeanHelper; every such failure is rethrown as one
				// generic Exception without the original attached.
				BaseDomainBeanHelper<?, ?> domainBeanHelper = (BaseDomainBeanHelper<?, ?>) domainBeanHelperClass.newInstance();
				return domainBeanHelper;
			} catch (Exception e) {
				throw new Exception("反射 DomainBeanHelper 失败.");
			}
		}
	}

	/**
	 * 传输内容类型
	 * @return
	 */
	@Override
	public RequestContentTypeEnum getRequestContentType() {
		// Default for every engine; a subclass overrides this to select JSON or XML bodies.
		return RequestContentTypeEnum.NORMAL;
	}

	/**
	 * 扩展: 校验服务器响应数据签名.
	 *
	 * @param netRequestBean
	 * @param data
	 * @param sign
	 * @param nonce
	 * @param charset
	 * @param publicParams
	 */
	@Override
	public <NetRequestBean> void serverResponseDataEncryptionValidation(final NetRequestBean netRequestBean, Object data, String sign, String nonce, String charset, Map<String, String> publicParams) throws SimpleException {
	    // Passes all six arguments through unchanged to the shared tool; subclasses can override
	    // this to validate another way.
	    SimpleHttpApiResponseEncryptionTools.serverResponseDataEncryptionValidation(netRequestBean, data, sign, nonce, charset, publicParams);
	}

}
