/*
 * Holds one page of list results in a wrapped list, together with the next-start token and item
 * total mapped from next_start and total by Gson's SerializedName, the last-page flag and the
 * request offset. getList creates the list on first use, so item queries and resets go through it
 * and never meet null. isNoData accepts either emptiness signal: an empty final page at offset 0,
 * or an empty page whose next-start token is "0".
 */
package cn.dranovel.simple_network_engine.core.domain.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 基类-列表数据返回数据实体
 */
public class BaseListNetRespondBean<ListItemModel extends IBaseListItemModel> implements Serializable, IListNetRespondBean<ListItemModel>, IBaseNetRespondBean {
    private static final long serialVersionUID = 8102234688380203356L;

    /**
     * 本次网络请求的公共参数
     */
    private transient GlobalNetParams globalNetParams;

    /**
     * 数据
     */
    private List<ListItemModel> list;

    /**
     * 是否为最后一页
     */
    private boolean isLastPage;

    /**
     * 请求偏移量
     */
    private long offset = -1L;

    /**
     * 下一次请求的位置
     */
    @SerializedName("next_start")
    private String nextStart;
    /**
     * 数据总数
     */
    @SerializedName("total")
    private int total;

    public BaseListNetRespondBean() {
    }

    @Override
    public void clearAndReset() {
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
        // Transient, so it is missing after Java serialization and skipped by Gson by default. It
        // is made here on demand.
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
    public List<ListItemModel> getList() {
        // Gson or the constructor may leave this null. Creating it here keeps getFirstItem,
        // getLastItem and clearAndReset from failing.
        if (list == null) {
            list = new ArrayList<ListItemModel>();
        }
        return list;
    }

    public String getNextStart() {
        if (nextStart == null) {
            // A missing token is stored as an empty string, so callers get "" rather than null.
            nextStart = "";
        }
        return nextStart;
    }

    /**
     * 构造函数-初始化参数
     */
    public BaseListNetRespondBean(boolean isLastPage, List<ListItemModel> list) {
        this.isLastPage = isLastPage;
        // The caller's list is kept by reference, not copied, so later changes to it appear here.
        this.list = list;
    }

    public int getTotal() {
        return total;
    }

    @Override
    public boolean isLastPage() {
        return isLastPage;
    }

    @Override
    public boolean isNoData() {
        // && binds tighter than ||, so each half is tested on its own. The second half reads the
        // raw nextStart field, and TextUtils.equals treats null as unequal to "0", so an unset
        // token never satisfies it.
        return offset == 0 && isLastPage && getList().size() <= 0
                || TextUtils.equals("0", nextStart) && getList().size() <= 0;
    }

    @Override
    public boolean isNoLoadFirstPageData() {
        return !isLastPage && getList().size() <= 0;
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
        return "BaseListNetRespondBean{" +
                "isLastPage=" + isLastPage +
                ", list=" + list +
                ", offset=" + offset + "}";
    }
}
