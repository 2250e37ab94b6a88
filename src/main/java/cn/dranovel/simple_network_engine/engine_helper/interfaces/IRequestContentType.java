package cn.dranovel.simple_network_engine.engine_helper.interfaces;

/**
 * 传输内容类型扩展类
 */
public interface IRequestContentType {

	/**
	 * 传输内容类型
	 * @return
	 */
	RequestContentTypeEnum getRequestContentType();
}
