// Stand-in for the barrage library's BarrageAdapter: queues barrage items and builds each item's view through its view holder.
package com.orient.tea.barragephoto.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.orient.tea.barragephoto.model.DataSource;
import com.orient.tea.barragephoto.ui.BarrageView;

import java.util.LinkedList;

public abstract class BarrageAdapter<T extends DataSource> {

    private final Context mContext;
    private final AdapterListener<T> mAdapterListener;
    private final LinkedList<T> mQueue = new LinkedList<>();
    private BarrageView mBarrageView;

    public BarrageAdapter(AdapterListener<T> adapterListener, Context context) {
        mAdapterListener = adapterListener;
        mContext = context;
    }

    public abstract int getItemLayout(T t);

    protected abstract BarrageViewHolder<T> onCreateViewHolder(View root, int itemLayout);

    public void setBarrageView(BarrageView barrageView) {
        mBarrageView = barrageView;
    }

    public void add(T data) {
        if (data == null) {
            return;
        }
        mQueue.add(data);
        if (mBarrageView != null) {
            mBarrageView.onDataAdded();
        }
    }

    public T poll() {
        return mQueue.poll();
    }

    public void destroy() {
        mQueue.clear();
        mBarrageView = null;
    }

    /**
     * Inflates and binds the view of one item; the view keeps its holder in its tag.
     */
    public View createItemView(T data, BarrageView parent) {
        int layout = getItemLayout(data);
        View root = LayoutInflater.from(mContext).inflate(layout, parent, false);
        final BarrageViewHolder<T> holder = onCreateViewHolder(root, layout);
        holder.mItem = data;
        holder.onBind(data);
        root.setTag(holder);
        if (mAdapterListener != null) {
            root.setOnClickListener(v -> mAdapterListener.onItemClick(holder, holder.mItem));
        }
        return root;
    }

    public interface AdapterListener<T> {
        void onItemClick(BarrageViewHolder<T> holder, T item);
    }

    public abstract static class BarrageViewHolder<T> {
        public final View itemView;
        T mItem;

        public BarrageViewHolder(View itemView) {
            this.itemView = itemView;
        }

        protected abstract void onBind(T data);
    }
}
