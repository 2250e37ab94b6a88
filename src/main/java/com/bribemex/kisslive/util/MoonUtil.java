package com.bribemex.kisslive.util;

import android.content.Context;
import android.text.SpannableString;
import android.widget.TextView;

/**
 * Chat text with emoji. The emoji picker hands over the emoji characters themselves, which the
 * text views draw, so the text is kept as it is.
 */
public class MoonUtil {

    public static SpannableString makeSpannableStringTags(Context context, String text, float scale, int align) {
        return new SpannableString(text == null ? "" : text);
    }

    public static void identifyFaceExpression(Context context, TextView textView, String text, int align) {
        if (textView != null) {
            textView.setText(makeSpannableStringTags(context, text, 1f, align));
        }
    }
}
