// Stand-in for VerificationCodeView: a row of four boxes filled from one hidden EditText.
package com.tuo.customview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class VerificationCodeView extends FrameLayout {
    public interface InputCompleteListener {
        /** Called each time a character is added; the content may not be full yet. */
        void inputComplete();

        /** Called each time a character is removed. */
        void deleteContent();
    }

    public interface OnTouchUpListener {
        void onTouchUp();
    }

    /**
     * The box count is fixed here, unlike the library, which reads the count from an XML
     * attribute.
     */
    private static final int BOXES = 4;

    private final TextView[] boxes = new TextView[BOXES];
    private final EditText editText;
    private InputCompleteListener listener;
    private int length;

    public VerificationCodeView(Context context) {
        this(context, null);
    }

    public VerificationCodeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerificationCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        // attrs and defStyleAttr only reach FrameLayout. None of the library's attributes for box
        // size, colour or spacing are read, so those are fixed in the code below.
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER);
        for (int i = 0; i < BOXES; i++) {
            TextView box = new TextView(context);
            box.setGravity(Gravity.CENTER);
            box.setTextSize(20);
            GradientDrawable border = new GradientDrawable();
            border.setStroke(Math.max(1, (int) density), Color.GRAY);
            border.setCornerRadius(4 * density);
            box.setBackground(border);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (44 * density), (int) (44 * density));
            params.setMarginStart(i == 0 ? 0 : (int) (12 * density));
            row.addView(box, params);
            boxes[i] = box;
        }
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        editText = new EditText(context);
        editText.setBackground(null);
        editText.setTextColor(Color.TRANSPARENT);
        editText.setCursorVisible(false);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(BOXES)});
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                onContentChanged(s.toString());
            }
        });
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private void onContentChanged(String content) {
        for (int i = 0; i < BOXES; i++) {
            boxes[i].setText(i < content.length() ? String.valueOf(content.charAt(i)) : "");
        }
        int previous = length;
        length = content.length();
        if (listener != null) {
            if (length > previous) {
                listener.inputComplete();
            } else if (length < previous) {
                listener.deleteContent();
            }
        }
    }

    public EditText getEditText() {
        return editText;
    }

    public String getInputContent() {
        return editText.getText().toString();
    }

    public void setInputCompleteListener(InputCompleteListener listener) {
        this.listener = listener;
    }

    /** Told each time a finger lifts off the input boxes. */
    public void setOnTouchUpListener(OnTouchUpListener touchUpListener) {
        editText.setOnTouchListener((v, event) -> {
            if (touchUpListener != null && event.getActionMasked() == MotionEvent.ACTION_UP) {
                touchUpListener.onTouchUp();
            }
            return false;
        });
    }
}
