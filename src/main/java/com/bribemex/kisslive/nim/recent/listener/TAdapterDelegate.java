/*
 * Supplies TAdapter with per-position view types, the number of view types, a holder for each
 * type, and whether a position is enabled.
 */
package com.bribemex.kisslive.nim.recent.listener;

import android.view.ViewGroup;

import com.bribemex.kisslive.nim.recent.viewholder.TViewHolder;

public interface TAdapterDelegate {

    public int getItemType(int position);

    public TViewHolder viewHolderAtItemType(int itemType, ViewGroup parent);

    public int getViewTypeCount();

    public boolean enabled(int position);
}
