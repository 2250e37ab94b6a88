package com.bribemex.kisslive.nim.recent.viewholder;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.bribemex.kisslive.nim.recent.adapter.TAdapter;

/**
 * A row of a TAdapter list; refresh binds it to its item each time it is shown.
 */
public abstract class TViewHolder extends RecyclerView.ViewHolder {

    protected final Context context;
    protected TAdapter adapter;

    public TViewHolder(View itemView) {
        super(itemView);
        context = itemView.getContext();
    }

    public TAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(TAdapter adapter) {
        this.adapter = adapter;
    }

    public abstract void refresh(Object item);
}
