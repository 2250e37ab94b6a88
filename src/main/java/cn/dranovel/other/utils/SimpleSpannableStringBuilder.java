/*
 * Builds styled text fluently. Each append adds plain or span-decorated text to one internal
 * SpannableStringBuilder and returns this for chaining, and build hands back that same builder.
 * Null or empty text is skipped by every append.
 */
package cn.dranovel.other.utils;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

/**
 * 拼装多种样式的文本
 */
public final class SimpleSpannableStringBuilder {

    /**
     * 内部真正处理拼接的SpannableStringBuilder
     */
    private final SpannableStringBuilder ssb;

    public SimpleSpannableStringBuilder() {
        ssb = new SpannableStringBuilder();
    }

    /**
     * 追加原始的CharSequence
     * 如果为空,本次不保存到最终的结果中
     * @param text 原始文本
     */
    public SimpleSpannableStringBuilder append(CharSequence text) {
        if (TextUtils.isEmpty(text)) {
            return this;
        }
        ssb.append(text);
        return this;
    }


    /**
     * 追加一个指定颜色的CharSequence
     * 如果为空,本次不保存到最终的结果中
     * @param color 文本颜色
     * @param text 拼接的原始文本
     */
    public SimpleSpannableStringBuilder append(int color, CharSequence text) {
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps the colour from spreading to text later inserted at
        // either edge of the span.
        return append(color, text, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }


    /**
     * 追加一个指定颜色的CharSequence
     * 如果为空,本次不保存到最终的结果中
     * @param color 文本颜色
     * @param text 拼接的原始文本
     */
    public SimpleSpannableStringBuilder append(int color, CharSequence text, int flags) {
        // Each call creates a new ForegroundColorSpan, so repeated coloured appends never share a
        // span object.
        return append(text, flags, new Object[]{new ForegroundColorSpan(color)});
    }


    /**
     * 追加一个可以自定义复杂样式的CharSequence
     * 如果为空,本次不保存到最终的结果中
     * @param flags 标志位
     * @param text 拼接的原始文本
     * @param objs 所有要对文本进行的样式操作
     */
    public SimpleSpannableStringBuilder append(CharSequence text, int flags, Object... objs) {
        if (TextUtils.isEmpty(text)) {
            return this;
        }
        SpannableString spanString = new SpannableString(text);
        // Every span covers the whole appended text with the same flags; an empty objs array
        // appends the text unstyled.
        for (int i = 0; i < objs.length; i++) {
            spanString.setSpan(objs[i], 0, text.length(), flags);
        }
        ssb.append(spanString);
        return this;
    }

    /**
     * 完成多种样式文本的拼装操作,获得最终的结果SpannableStringBuilder
     * @return 最终的结果SpannableStringBuilder
     */
    public SpannableStringBuilder build() {
        // The internal builder itself is returned, not a copy, so later appends on this object
        // also change the returned text.
        return ssb;
    }
}
