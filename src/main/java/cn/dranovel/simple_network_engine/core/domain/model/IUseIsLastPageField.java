package cn.dranovel.simple_network_engine.core.domain.model;

/**
 * 标记接口. 使用isLastPage表示是否是最后一页的数据
 */
public interface IUseIsLastPageField {
}
