/*
 * A generic base for RecyclerView adapters over a List, where subclasses only build their holders
 * in createHolder. onCreateViewHolder wires click and long-click handlers once per holder. Those
 * handlers read the current listener fields and the holder's adapter position at the moment of the
 * event, so listeners set later and rows moved after creation are still handled correctly. A null
 * list is treated as empty for counting.
 */
package com.bribemex.kisslive.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public abstract class BaseRecyAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    protected List<T> list;
    protected Context mContext;
    protected LayoutInflater layoutInflater;

    protected OnRecItemClickListener listener;
    private OnRecItemLongClickListener onLongClickListener;


    public BaseRecyAdapter(Context mContext, List<T> list) {
        this.list = list;
        this.mContext = mContext;
        // mContext must be non-null here, since the inflater is fetched from it immediately.
        layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    // 创建新View，被LayoutManager所调用
    @Override
    public VH onCreateViewHolder(ViewGroup viewGroup, final int viewType) {
        final VH holder = createHolder(viewGroup, viewType);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The position is looked up at click time rather than captured at creation,
                    // because a holder is reused for different rows; a negative value means the
                    // holder has no current position and the click is dropped.
                    int adapterPosition = holder.getAdapterPosition();
                    if (adapterPosition >= 0)
                        listener.onItemClick(v, adapterPosition, viewType);
                }

            }
        });
        // viewType is the one the holder was created with, which stays fixed for that holder.
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onLongClickListener != null) {
                    int adapterPosition = holder.getAdapterPosition();
                    if (adapterPosition >= 0) {
                        return onLongClickListener.onItemLongClick(v, adapterPosition, viewType);
                    }
                }
                // Returning false leaves the long press unconsumed when no listener is set or the
                // position is unknown.
                return false;
            }
        });
        return holder;
    }

    public void setList(List<T> list) {
        // The new list replaces the reference, and every row is rebound; passing null empties the
        // view.
        this.list = list;
        notifyDataSetChanged();
    }

    protected abstract VH createHolder(ViewGroup viewGroup, int viewType);

    public LayoutInflater getInflater() {
        return layoutInflater;
    }

    public T getItem(int index) {
        // Throws if the list is null or index is out of range.
        return list.get(index);
    }

    @Override
    public int getItemCount() {
        return list != null ? list.size() : 0;
    }

    public List<T> getList() {
        return list;
    }

    public OnRecItemClickListener getListener() {
        return listener;
    }

    public void setRecItemClickListener(OnRecItemClickListener mListener) {
        listener = mListener;
    }

    public void setRecItemLongClickListener(OnRecItemLongClickListener onLongClickListener) {
        this.onLongClickListener = onLongClickListener;
    }

    /**
     * 监听事件
     *
     */
    public interface OnRecItemClickListener {
        void onItemClick(View view, int position, int viewType);
    }

    public interface OnRecItemLongClickListener {
        boolean onItemLongClick(View view, int position, int viewType);
    }

}
