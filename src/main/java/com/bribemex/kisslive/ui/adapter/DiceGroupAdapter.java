/*
 * Binds a list of integers to rows of the item_dice_group layout, handing each value to
 * TopLevelKt.setDiceImage for the row's ImageView.
 */
package com.bribemex.kisslive.ui.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.bribemex.kisslive.R;
import com.bribemex.kisslive.util.TopLevelKt;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * 骰子组
 */
public final class DiceGroupAdapter extends BaseQuickAdapter<Integer, BaseViewHolder> {

    public DiceGroupAdapter(@Nullable List<Integer> resIdArray) {
        super(R.layout.item_dice_group, resIdArray);
    }

    @Override
    protected void convert(final @Nullable BaseViewHolder helper, @Nullable final Integer item) {
        // Null items or holders are skipped, so a recycled row keeps whatever image it last
        // showed.
        if (item != null && helper != null) {
            final int pos = item;
            final ImageView view = helper.getImageView(R.id.ivSelected);
            if (view != null) {
                TopLevelKt.setDiceImage(view, pos);
            }
        }
    }
}
