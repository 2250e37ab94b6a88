/*
 * Builds a SimpleTextDialog with a title only when one is given and not empty, the message (empty
 * when null) and the given cancelable setting. The "ensure" and "cancel" string buttons call the
 * listener's doOkAction and doCancelAction; the caller shows the returned dialog.
 */
package com.bribemex.kisslive.ui.widget.dialog;

import android.content.Context;
import android.view.View;

import androidx.appcompat.app.AppCompatDialog;

import com.bribemex.kisslive.R;

/**
 * Builds a plain two-button alert (OK / Cancel). The caller shows the returned dialog; either
 * button reports the choice to the listener and closes it.
 */
public class EasyAlertDialogHelper {

    public interface OnDialogActionListener {
        void doCancelAction();

        void doOkAction();
    }

    public static AppCompatDialog createOkCancelDiolag(Context context, CharSequence title, CharSequence message,
                                                       boolean cancelable, final OnDialogActionListener listener) {
        SimpleTextDialog dialog = new SimpleTextDialog(context);
        if (title != null && title.length() > 0) {
            dialog.setDialogTitle(title.toString());
        }
        dialog.setDialogContent(message == null ? "" : message.toString());
        // One flag controls both the back key and a touch outside the dialog.
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
        dialog.setBothButton(context.getString(R.string.ensure), context.getString(R.string.cancel),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A null listener is allowed; the buttons then call nothing in this code.
                        if (listener != null) {
                            listener.doOkAction();
                        }
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.doCancelAction();
                        }
                    }
                });
        return dialog;
    }
}
