/*
 * Binds a list of integers as text labels, one row per value in the item_chess_step layout.
 */
package com.bribemex.kisslive.ui.adapter;

import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.bribemex.kisslive.R;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * 象棋游戏-可移动步骤
 */
public final class ChessStepsAdapter extends BaseQuickAdapter<Integer, BaseViewHolder> {

    public ChessStepsAdapter(@Nullable List<Integer> step) {
        super(R.layout.item_chess_step, step);
    }

    @Override
    protected void convert(@Nullable BaseViewHolder helper, @Nullable Integer item) {
        final TextView view = helper == null ? null : helper.getTextView(R.id.tvMark);
        if (view != null) {
            // A null item clears the label; otherwise the integer's decimal text is shown, so 7
            // displays as "7".
            view.setText(item == null ? null : item.toString());
        }
    }
}
