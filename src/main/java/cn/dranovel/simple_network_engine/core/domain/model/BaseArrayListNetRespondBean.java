/*
 * Holds one page of list results by being an ArrayList itself, so getList returns this and every
 * item query works on the bean's own elements. Beside the items it keeps the last-page flag, the
 * request offset and the common response parameters, which are created on first use, and it
 * derives the empty and not-yet-loaded states from them. A subclass passes decoded items through
 * the two-argument constructor, which copies them in. The offset and the common parameters are
 * then set through the setters.
 */
package cn.dranovel.simple_network_engine.core.domain.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 列表数据返回数据实体基类(使用数组接收)
 */
public abstract class BaseArrayListNetRespondBean<ListItemModel extends IBaseListItemModel> extends ArrayList<ListItemModel> implements IBaseNetRespondBean, IListNetRespondBean<ListItemModel> {
    private static final long serialVersionUID = 7814126005191519355L;

    /**
     * 本次网络请求的公共参数
     */
    private transient GlobalNetParams globalNetParams;

    /**
     * 请求偏移量
     */
    private long offset = -1L;

    /**
     * 是否为最后一页
     */
    private boolean isLastPage;

    public BaseArrayListNetRespondBean() {
    }

    @Override
    public void clearAndReset() {
        // Empties the items but leaves the offset and common parameters as they are. Resetting the
        // flag makes isNoLoadFirstPageData true again.
        getList().clear();
        isLastPage = false;
    }

    @Override
    public ListItemModel getFirstItem() {
        if (getList().isEmpty()) {
            return null;
        }
        return getList().get(0);
    }

    @Override
    public GlobalNetParams getGlobalNetParams() {
        // The field is transient, so it is absent after Java serialization. Creating it here means
        // callers never get null.
        if (globalNetParams == null) {
            globalNetParams = new GlobalNetParams();
        }
        return globalNetParams;
    }

    @Override
    public ListItemModel getLastItem() {
        if (getList().isEmpty()) {
            return null;
        }
        return getList().get(getList().size() - 1);
    }

    @Override
    public boolean isNoLoadFirstPageData() {
        // True for a page not yet filled: a fresh bean with no items and isLastPage false gives
        // true.
        return !isLastPage && getList().size() <= 0;
    }

    /**
     * 如果需要子类继承这个类, 那么子类实现该构造函数, 并调用此构造函数-初始化参数
     */
    public BaseArrayListNetRespondBean(boolean isLastPage, List<ListItemModel> list) {
        this.isLastPage = isLastPage;
        if (list != null && !list.isEmpty()) {
            this.addAll(list);
        }
    }

    @Override
    public List<ListItemModel> getList() {
        return this;
    }

    @Override
    public boolean isLastPage() {
        return isLastPage;
    }

    @Override
    public boolean isNoData() {
        // Offset starts at -1, so this stays false until setOffset(0) is called. Only then does an
        // empty last page count as having no data at all.
        return offset == 0 && isLastPage && getList().size() <= 0;
    }

    @Override
    public void setGlobalNetParams(JSONObject jsonParams) {
        getGlobalNetParams().setGlobalNetParams(jsonParams);
    }

    @Override
    public void setLastPage(boolean isLastPage) {
        this.isLastPage = isLastPage;
    }

    @Override
    public void setOffset(long offset) {
        this.offset = offset;
    }

    @Override
    public String toString() {
        return "BaseArrayListNetRespondBean{" +
                "globalNetParams=" + globalNetParams +
                ", isLastPage=" + isLastPage +
                ", offset=" + offset + "}";
    }
}
