package com.bribemex.kisslive.ui.widget.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.bribemex.kisslive.R;

/**
 * A dialog that hangs from the top of the screen and slides down into place. Layout, setup and
 * EventBus handling are the same as in BaseBottomAnimDialog; only the window style and gravity
 * differ.
 */
public abstract class BaseTopAnimDialog extends BaseBottomAnimDialog {

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setStyle(STYLE_NO_FRAME, R.style.BaseTopAnimDialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog == null) {
            return;
        }
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            window.setAttributes(lp);
        }
    }
}
