package com.bribemex.kisslive.ui.widget.pop;

import android.content.Context;
import android.view.View;

import com.bribemex.kisslive.R;

import org.jetbrains.annotations.Nullable;

public final class TreasureBoxGuidePop extends BasicPopWindow {
    public TreasureBoxGuidePop(@Nullable Context context) {
        // −2 is WRAP_CONTENT for width and height, so the window wraps its layout.
        super(View.inflate(context, R.layout.pop_treasure_box_guide, null), -2, -2);
    }
}
