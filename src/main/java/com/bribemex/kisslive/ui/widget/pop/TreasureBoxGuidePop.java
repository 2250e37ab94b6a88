/*
 * A BasicPopWindow that shows the pop_treasure_box_guide layout, inflated without a parent and
 * sized to wrap its content, using the inherited guarded show methods.
 */
package com.bribemex.kisslive.ui.widget.pop;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.bribemex.kisslive.R;

import org.jetbrains.annotations.Nullable;

public final class TreasureBoxGuidePop extends BasicPopWindow {
    public TreasureBoxGuidePop(@Nullable Context context) {
        super(View.inflate(context, R.layout.pop_treasure_box_guide, null), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
