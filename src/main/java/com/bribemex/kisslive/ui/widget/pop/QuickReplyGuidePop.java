/*
 * A BasicPopWindow that shows the pop_p2p_quick_reply_guide layout, inflated without a parent and
 * sized to wrap its content, using the inherited guarded show methods.
 */
package com.bribemex.kisslive.ui.widget.pop;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.bribemex.kisslive.R;

import org.jetbrains.annotations.Nullable;

public final class QuickReplyGuidePop extends BasicPopWindow {
    public QuickReplyGuidePop(@Nullable Context context) {
        super(View.inflate(context, R.layout.pop_p2p_quick_reply_guide, null), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
