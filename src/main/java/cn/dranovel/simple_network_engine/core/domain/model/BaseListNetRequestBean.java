/*
 * Describes a paged list request either by numeric position (start plus count) or by an opaque
 * next-start token from an earlier response. Start and count are fixed at construction, while
 * nextStart is set only by the two string constructors and stays null otherwise.
 */
package cn.dranovel.simple_network_engine.core.domain.model;

import java.io.Serializable;

/**
 * 基类-列表网络请求实体
 * 如果您的网络请求实体需要分页数据, 那么这个类, 可能就和你的需求不谋而合.否则就需要自定义一个实体来继承本类
 */
public abstract class BaseListNetRequestBean implements Serializable {
    private static final long serialVersionUID = -3932907282701725562L;

    /**
     * 每次请求数据的起始位置
     */
    private final long start;
    /**
     * 本次请求最多获取到多少条数据
     */
    private final int count;

    /**
     * 下次数据请求的位置
     */
    private String nextStart;

    public BaseListNetRequestBean(long start, int count) {
        this.start = start;
        this.count = count;
    }

    public BaseListNetRequestBean(long nextStart) {
        // Uses a default page size of 20, so building with 40L asks for 20 items from position 40.
        this(nextStart, 20);
    }

    public BaseListNetRequestBean(String nextStart) {
        // Start becomes 0 and count 20, and the token alone tells where to continue.
        this(0);
        this.nextStart = nextStart;
    }

    public BaseListNetRequestBean(String nextStart, int count) {
        this(0, count);
        this.nextStart = nextStart;
    }

    public int getCount() {
        return count;
    }

    public String getNextStart() {
        return nextStart;
    }

    public long getStart() {
        return start;
    }

    @Override
    public String toString() {
        return "BaseListNetRequestBean{" +
                "start=" + start +
                ", count=" + count +
                ", nextStart='" + nextStart + '\'' +
                '}';
    }
}
