package com.bribemex.kisslive.ui.widget.pop;

import android.content.Context;
import android.view.View;

import com.bribemex.kisslive.R;

import org.jetbrains.annotations.Nullable;

public final class QuickReplyGuidePop extends BasicPopWindow {
    public QuickReplyGuidePop(@Nullable Context context) {
        // −2 is WRAP_CONTENT for both sizes, so the window takes the layout's size.
        super(View.inflate(context, R.layout.pop_p2p_quick_reply_guide, null), -2, -2);
    }
}
