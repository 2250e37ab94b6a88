package cn.dranovel.simple_network_engine.core.domain.model;

/**
 * How a list request's result joins the list: it replaces it (Refresh) or is appended (LoadMore).
 */
public enum ListRequestTypeEnum {
    Refresh,
    LoadMore
}
