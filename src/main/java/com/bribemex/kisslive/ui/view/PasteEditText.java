/*
 * An edit text that reports paste actions from its text context menu to an optional callback
 * before the paste is carried out.
 */
package com.bribemex.kisslive.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class PasteEditText extends AppCompatEditText {

    private OnPasteCallback mOnPasteCallback;

    public PasteEditText(Context context) {
        super(context);
    }

    public PasteEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        // The callback runs before super handles the item, so the pasted text is not yet in the
        // field when onPaste fires; other menu items pass straight through.
        if (id == android.R.id.paste) {
            if (mOnPasteCallback != null) {
                //粘贴事件
                mOnPasteCallback.onPaste();
            }
        }
        return super.onTextContextMenuItem(id);
    }

    public void setOnPasteCallback(OnPasteCallback callback) {
        mOnPasteCallback = callback;
    }

    public interface OnPasteCallback {
        /**
         * call on paste
         */
        void onPaste();
    }

}
