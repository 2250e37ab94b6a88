/*
 * A dialog that inflates one fixed layout holding a title, rich-text content, two text buttons, an
 * image and a close icon, which callers fill through setters before showing it. Each button tap
 * runs the caller's listener first and then dismisses the dialog while auto-close is on. onCreate
 * clears the fullscreen window flag and lets the window lay out over the whole screen. On detach
 * every view and listener reference is dropped, so the setters only work before that point.
 */
package com.bribemex.kisslive.ui.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.bribemex.kisslive.R;
import com.bribemex.kisslive.ui.view.RichTextView;

public class SimpleTextDialog extends AppCompatDialog {
    /**
     * While true, either text button dismisses the dialog after its listener has run.
     */
    private boolean mAutoClose = true;
    private ImageView mIvClose;
    private ImageView mIvImage;
    private View.OnClickListener mNegativeClickListener;
    private View.OnClickListener mPositiveClickListener;
    private TextView mTvCancel;
    private RichTextView mTvContent;
    private TextView mTvSure;
    private TextView mTvTitle;
    private View mVDivider;
    /**
     * Only the one-argument constructor sets this; the other constructors leave it null, and
     * detach clears it.
     */
    public Context mPublicContext = null;


    public RichTextView getTvContent() {
        return this.mTvContent;
    }

    public void setAutoClose(boolean autoClose) {
        this.mAutoClose = autoClose;
    }

    public void setContentGravity(int gravity) {
        this.mTvContent.setGravity(gravity);
    }

    public void setLeftMentColor(int color) {
        this.mTvCancel.setTextColor(color);
    }

    public void setRightMenuColor(int color) {
        this.mTvSure.setTextColor(color);
    }

    public SimpleTextDialog(Context context) {
        this(context, R.style.Dialog_Fullscreen);
        mPublicContext = context;
        initDialog(context);
    }

    /**
     * The int is the theme or style resource handed to AppCompatDialog.
     */
    public SimpleTextDialog(Context context, int i) {
        super(context, i);
        initDialog(context);
    }

    protected SimpleTextDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener onCancelListener) {
        super(context, cancelable, onCancelListener);
        initDialog(context);
    }

    /**
     * Inflates the layout with no parent, makes it the content view and caches each child view.
     * The two button handlers read the listener fields at tap time, so listeners set later by
     * setBothButton or the single-button setters take effect without rebinding.
     */
    private void initDialog(Context context) {
        View inflate = getLayoutInflater().inflate(R.layout.dialog_simple_text, null, false);
        setContentView(inflate);
        this.mTvTitle = (TextView) findViewById(R.id.tv_title);
        this.mTvContent = (RichTextView) findViewById(R.id.tv_content);
        this.mTvCancel = (TextView) findViewById(R.id.tv_cancel);
        this.mVDivider = findViewById(R.id.v_divider);
        this.mTvSure = (TextView) findViewById(R.id.tv_sure);
        this.mIvImage = (ImageView) findViewById(R.id.iv_image);
        this.mIvClose = (ImageView) findViewById(R.id.iv_close);
        // A null listener skips the callback, but the tap still dismisses when auto-close is on.
        this.mTvCancel.setOnClickListener(view -> {
            View.OnClickListener onClickListener = this.mNegativeClickListener;
            if (onClickListener != null) {
                onClickListener.onClick(view);
            }
            if (this.mAutoClose) {
                dismiss();
            }
        });
        this.mTvSure.setOnClickListener(view -> {
            View.OnClickListener onClickListener = this.mPositiveClickListener;
            if (onClickListener != null) {
                onClickListener.onClick(view);
            }
            if (this.mAutoClose) {
                dismiss();
            }
        });

    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Window window = getWindow();
        // getWindow can return null, in which case the flags are left unchanged.
        if (window != null) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            // ANDing with the complement removes only FLAG_FULLSCREEN and keeps every other flag;
            // the two added flags then let the layout fill the screen and extend past the window
            // bounds.
            attributes.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.setAttributes(attributes);
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // From here on mTvContent and the other views are null, so a setter called after detach
        // throws a NullPointerException.
        this.mTvTitle = null;
        this.mTvContent = null;
        this.mTvCancel = null;
        this.mVDivider = null;
        this.mTvSure = null;
        this.mIvImage = null;
        this.mIvClose = null;
        this.mPositiveClickListener = null;
        this.mNegativeClickListener = null;
        this.mPublicContext = null;
    }

    public void setBothButton(String positiveText, String negativeText, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {

    }

    /**
     * A null or empty text keeps the label the layout already has. Both listeners are always
     * replaced, so passing null removes an earlier listener, while the button still dismisses if
     * auto-close is on.
     */
    public void setBothButton(String positiveText, String negativeText, View.OnClickListener positiveListener, View.OnClickListener negativeListener) {
        if (!TextUtils.isEmpty(negativeText)) {
            this.mTvCancel.setText(negativeText);
        }
        if (!TextUtils.isEmpty(positiveText)) {
            this.mTvSure.setText(positiveText);
        }
        this.mPositiveClickListener = positiveListener;
        this.mNegativeClickListener = negativeListener;
    }


    /**
     * start and end are positions in content. The colour is applied after setText, so the range
     * falls on the new text.
     */
    public void setDialogContent(String content, int textColorId, int start, int end) {
        this.mTvContent.setText(content);
        this.mTvContent.changeColor(start, end, textColorId);
    }

    public void setDialogContent(String content) {
        this.mTvContent.setText(content);
    }

    public void setDialogTitle(String title) {
        // The title view is made visible before its text is set.
        this.mTvTitle.setVisibility(View.VISIBLE);
        this.mTvTitle.setText(title);
    }

    public void setImage(int resId) {
        this.mIvImage.setVisibility(View.VISIBLE);
        this.mIvImage.setImageResource(resId);
        // The close icon dismisses the dialog whatever mAutoClose holds.
        this.mIvClose.setVisibility(View.VISIBLE);
        this.mIvClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                SimpleTextDialog.this.dismiss();
            }
        });


    }

    /**
     * Switches to single-button mode by hiding the sure button and the divider. Calling both this
     * and setPositiveButton hides both buttons.
     */
    public void setNegativeButton(String text, View.OnClickListener onClickListener) {
        this.mNegativeClickListener = onClickListener;
        this.mTvCancel.setText(text);
        this.mTvSure.setVisibility(View.GONE);
        this.mVDivider.setVisibility(View.GONE);

    }

    /**
     * Mirrors setNegativeButton: hides the cancel button and the divider, leaving only the sure
     * button.
     */
    public void setPositiveButton(String text, View.OnClickListener onClickListener) {
        this.mPositiveClickListener = onClickListener;
        this.mTvSure.setText(text);
        this.mTvCancel.setVisibility(View.GONE);
        this.mVDivider.setVisibility(View.GONE);
    }

}
