/*
 * A text view that styles a range of its current text in place. Each method copies getText into a
 * new SpannableString, which keeps any spans already on the text, adds its own spans over [start,
 * end) and sets the result back. Repeated calls therefore layer their styles. setRichText also
 * makes the range clickable when a span listener has been registered.
 */
package com.bribemex.kisslive.ui.view;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

public class RichTextView extends AppCompatTextView {

    private OnSpanClickListener mListener;

    public RichTextView(Context context) {
        super(context);
    }

    public RichTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RichTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 改变颜色
     *
     * @param start
     * @param end
     */
    public void changeColor(int start, int end, int color) {
        CharSequence text = getText();

        // Empty text, or an end past the length, does nothing. start is not checked, so a negative
        // start or one after end makes setSpan throw IndexOutOfBoundsException. E.g. with text
        // "Hello", the range 1..3 colours "el".
        if (!TextUtils.isEmpty(text) && text.length() >= end) {
            SpannableString spannableString = new SpannableString(text);
            //创建前景色Span
            ForegroundColorSpan foreSpan = new ForegroundColorSpan(color);
            //改变颜色  Spanned.SPAN_EXCLUSIVE_EXCLUSIVE表示在两端插入的时候不应用改变
            spannableString.setSpan(foreSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            setText(spannableString);
        }
    }

    /**
     * change size
     *
     * @param start
     * @param end
     */
    public void changeSize(int start, int end, int size) {

        CharSequence text = getText();
        if (!TextUtils.isEmpty(text) && text.length() >= end) {
            SpannableString sp = new SpannableString(text);
            //绝对大小sp 为单位
            AbsoluteSizeSpan absSpan = new AbsoluteSizeSpan(size, true);
            sp.setSpan(absSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            setText(sp);
        }
    }


    public void setRichText(int start, int end, int color, int size) {

        CharSequence text = getText();
        if (!TextUtils.isEmpty(text) && text.length() >= end) {
            SpannableString spannableString = new SpannableString(text);
            //创建前景色Span
            ForegroundColorSpan foreSpan = new ForegroundColorSpan(color);
            //绝对大小sp 为单位
            AbsoluteSizeSpan absSpan = new AbsoluteSizeSpan(size, true);
            //改变颜色  Spanned.SPAN_EXCLUSIVE_EXCLUSIVE表示在两端插入的时候不应用改变
            spannableString.setSpan(foreSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            //改变大小
            spannableString.setSpan(absSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // The click span is added only if a listener is set at this moment. The field is read
            // again on each tap, so a later setOnSpanClickListener replaces it.
            if (mListener != null) {
                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        mListener.onClick();
                    }

                };
                // Taps reach a ClickableSpan only through LinkMovementMethod; without it, onClick
                // never fires.
                setMovementMethod(LinkMovementMethod.getInstance());
                spannableString.setSpan(clickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            setText(spannableString);
        }
    }

    public void setOnSpanClickListener(OnSpanClickListener listener) {
        mListener = listener;
    }

    public interface OnSpanClickListener {
        void onClick();
    }
}
