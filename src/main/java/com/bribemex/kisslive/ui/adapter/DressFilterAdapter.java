/*
 * Shows a list of strings as labels and marks one position as selected. The select method moves
 * the mark and rebinds only the affected rows, while convert compares each row's layout position
 * with the stored index.
 */
package com.bribemex.kisslive.ui.adapter;

import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.bribemex.kisslive.R;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * 装扮过滤器
 */
public final class DressFilterAdapter extends BaseQuickAdapter<String, BaseViewHolder> {


    /**
     * Starts at 0, so the first row shows as selected until select is called.
     */
    private int selectedPosition;

    public final void select(int pos) {
        // When the same position is selected again, originIndex becomes -1 so that row is not
        // requested twice; otherwise, for example, moving from 2 to 5 rebinds rows 2 and 5.
        int originIndex = selectedPosition == pos ? -1 : selectedPosition;
        selectedPosition = pos;
        notifyItemChanged(originIndex);
        notifyItemChanged(pos);
    }

    public DressFilterAdapter(@Nullable List<String> data) {
        super(R.layout.item_dress_filter, data);
    }

    @Override
    protected void convert(@Nullable BaseViewHolder helper, @Nullable String item) {
        if (helper != null) {
            final TextView view = helper.getTextView(R.id.tvMark);
            if (view != null) {
                view.setText(item);
                // Uses the view's selected state, which the layout's drawables or colours can
                // react to.
                view.setSelected(helper.getLayoutPosition() == selectedPosition);
            }
        }
    }
}
