/*
 * A generic RecyclerView adapter that keeps the item list itself and hands view-type choice,
 * holder creation and enabled checks to a TAdapterDelegate. Each holder the delegate builds is
 * given a reference back to this adapter before RecyclerView receives it. Binding passes the item
 * at that position to TViewHolder.refresh. For MsgViewHolderEmoji holders, binding also replaces
 * an attach-state listener kept in the item view's tag, so the content is reset whenever the view
 * reattaches to the window.
 */
package com.bribemex.kisslive.nim.recent.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bribemex.kisslive.nim.recent.listener.TAdapterDelegate;
import com.bribemex.kisslive.nim.recent.viewholder.MsgViewHolderEmoji;
import com.bribemex.kisslive.nim.recent.viewholder.TViewHolder;

import com.d.lib.slidelayout.SlideManager;

import java.util.List;

public abstract class TAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected final Context context;
    public SlideManager slideManager;
    private boolean mutable;//是否可更改
    private final List<T> items;
    private final TAdapterDelegate delegate;
    private final LayoutInflater inflater;
    private Object tag;

    public TAdapter(Context context, List<T> items, TAdapterDelegate delegate) {
        this.context = context;
        this.items = items;
        this.delegate = delegate;
        this.inflater = LayoutInflater.from(context);
        this.slideManager = new SlideManager();
    }

    @Override
    public int getItemViewType(int position) {
        // With only one view type, every position reports type 0 and the delegate's per-position
        // type is not consulted.
        if (delegate.getViewTypeCount() == 1) {
            return 0;
        } else {
            return delegate.getItemType(position);
        }
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Holders that are not TViewHolder are left unbound.
        if(viewHolder instanceof TViewHolder){
            ((TViewHolder)viewHolder).refresh(items.get(position));
            if(viewHolder instanceof MsgViewHolderEmoji){
                // 移除之前绑定的监听器，避免重复添加
                if(viewHolder.itemView.getTag()!=null){
                    // The tag is cast back to a listener, so on emoji holders the item view's tag
                    // must hold nothing else.
                    viewHolder.itemView.removeOnAttachStateChangeListener((View.OnAttachStateChangeListener) viewHolder.itemView.getTag());
                }
                View.OnAttachStateChangeListener tag = new View.OnAttachStateChangeListener() {
                    @Override
                    public void onViewAttachedToWindow(View v) {
                        ((MsgViewHolderEmoji) viewHolder).reSetContent();
                    }

                    @Override
                    public void onViewDetachedFromWindow(View v) {
                    }
                };
                viewHolder.itemView.addOnAttachStateChangeListener(tag);
                // Keeping the listener in the tag is what lets the next bind of this view find and
                // remove it.
                viewHolder.itemView.setTag(tag);

            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TViewHolder holder = delegate.viewHolderAtItemType(viewType, parent);
        holder.setAdapter(this);
        return holder;
    }


    public T getItem(int position) {
        // A position at or past the item count yields null rather than an exception.
        return position < getItemCount() ? items.get(position) : null;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items == null ? 0 : items.size();
    }

    @Override
    public long getItemId(int position) {
            // IDs follow the position rather than the item, so an item's ID changes when it moves.
            return position;
    }

    public List<T> getItems() {
        return items;
    }

    public boolean isEnabled(int position) {
        return delegate.enabled(position);
    }

    public boolean isMutable() {
        return mutable;
    }
}
