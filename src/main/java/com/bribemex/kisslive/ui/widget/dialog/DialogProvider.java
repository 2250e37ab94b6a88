/*
 * Static factories that build the app's dialogs. SimpleTextDialog instances are configured
 * directly on a Context; CommonDialog-style fragments get their text and flags through an argument
 * Bundle, and their callbacks are attached by setter. Most methods only construct and return the
 * dialog, so the caller must show it. showCommonDialogEverywhere, the insufficient-balance and
 * insufficient-gold helpers, and showPermissionDialog show the dialog themselves, and the fragment
 * ones attach to whatever activity ActivityCollector reports as current, under the tag
 * "commonDialog". A key an overload does not write is simply absent from the Bundle, as when a
 * title-less overload skips "title".
 */
package com.bribemex.kisslive.ui.widget.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatDialog;

import com.bribemex.kisslive.R;
import com.bribemex.kisslive.navigate.Navigator;
import com.bribemex.kisslive.util.ActivityCollector;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

/**
 * Holds only static methods and one nested callback interface, and keeps no state between calls.
 */
public class DialogProvider {

    /**
     * Builds a one-button dialog with title and message; nothing here calls show, so the caller
     * must show the returned dialog.
     */
    public static AppCompatDialog showSimpleDialog(Context context, String title, String message, String constText, final View.OnClickListener clickListener) {
        SimpleTextDialog dialog = new SimpleTextDialog(context);
        dialog.setDialogTitle(title);
        dialog.setDialogContent(message);
        dialog.setPositiveButton(constText, clickListener);
        return dialog;
    }

    /**
     * Adds the autoClose flag to the one-button form, set on the dialog before the positive button
     * is attached.
     */
    public static AppCompatDialog showSimpleDialog(Context context, String title, String message, String positiveConstText, final View.OnClickListener positiveClickListner, boolean autoClose) {
        SimpleTextDialog dialog = new SimpleTextDialog(context);
        dialog.setDialogTitle(title);
        dialog.setDialogContent(message);
        dialog.setAutoClose(autoClose);
        dialog.setPositiveButton(positiveConstText, positiveClickListner);
        return dialog;
    }

    /**
     * The start, end and colorId values are handed to setDialogContent unchanged alongside the
     * message; no bounds check against the message length happens here.
     */
    public static AppCompatDialog showSimpleDialog(Context context, String title, String message, String constText, int start, int end, int colorId, final View.OnClickListener clickListener) {
        SimpleTextDialog dialog = new SimpleTextDialog(context);
        dialog.setDialogTitle(title);
        dialog.setDialogContent(message, start, end, colorId);
        dialog.setPositiveButton(constText, clickListener);
        return dialog;
    }


    /**
     * Title-less variant: only the content and one button are set.
     */
    public static AppCompatDialog showSimpleDialog(Context context, String text, String constText, final View.OnClickListener clickListener) {
        SimpleTextDialog dialog = new SimpleTextDialog(context);
        dialog.setDialogContent(text);
        dialog.setPositiveButton(constText, clickListener);
        return dialog;
    }

    // Title and content, with the content laid out using the given gravity
    public static AppCompatDialog showSimpleDialog(Context context, String title, String message, String constText, int gravity, final View.OnClickListener clickListener) {
        SimpleTextDialog dialog = new SimpleTextDialog(context);
        dialog.setContentGravity(gravity);
        dialog.setDialogTitle(title);
        dialog.setDialogContent(message);
        dialog.setPositiveButton(constText, clickListener);
        return dialog;
    }

    /**
     * Two-button variant without a title; note the parameter order lists both labels before both
     * listeners, and setBothButton receives them positive first, then negative.
     */
    public static AppCompatDialog showSimpleDialog(Context context, String message, String positive, String negative,
                                                   final View.OnClickListener positiveListener,
                                                   final View.OnClickListener negativeListener) {
        SimpleTextDialog dialog = new SimpleTextDialog(context);
        dialog.setDialogContent(message);
        dialog.setBothButton(positive, negative, positiveListener, negativeListener);
        return dialog;
    }

    public static AppCompatDialog showSimpleDialog(Context context, String title, String message, String positive, String negative,
                                                   final View.OnClickListener positiveListener,
                                                   final View.OnClickListener negativeListener) {
        SimpleTextDialog dialog = new SimpleTextDialog(context);
        dialog.setDialogTitle(title);
        dialog.setDialogContent(message);
        dialog.setBothButton(positive, negative, positiveListener, negativeListener);
        return dialog;
    }

    /**
     * imgRes is a resource id handed to setImage before the text is set.
     */
    public static AppCompatDialog showSimpleDialog(Context context, String title, String message, String positive, String negative,
                                                   int imgRes, final View.OnClickListener positiveListener,
                                                   final View.OnClickListener negativeListener) {
        SimpleTextDialog dialog = new SimpleTextDialog(context);
        dialog.setImage(imgRes);
        dialog.setDialogTitle(title);
        dialog.setDialogContent(message);
        dialog.setBothButton(positive, negative, positiveListener, negativeListener);
        return dialog;
    }

    /**
     * Fragment-based dialog: the text goes into the arguments Bundle, while the two callbacks are
     * attached by setter and so are not part of the Bundle.
     */
    public static CommonDialog showCommonDialog(String title, String content, String ensure, String cancel,
                                                CommonDialog.ConfirmCallback confirmCallback, CommonDialog.CancelCallback cancelCallback) {
        CommonDialog dialog = new CommonDialog();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("content", content);
        bundle.putString("confirm", ensure);
        bundle.putString("cancel", cancel);
        dialog.setArguments(bundle);
        dialog.setConfirmCallback(confirmCallback);
        dialog.setCancelCallback(cancelCallback);
        return dialog;
    }


    /**
     * Same as the overload above but writes no "title" key.
     */
    public static CommonDialog showCommonDialog(String content, String ensure, String cancel,
                                                CommonDialog.ConfirmCallback confirmCallback, CommonDialog.CancelCallback cancelCallback) {
        CommonDialog dialog = new CommonDialog();
        Bundle bundle = new Bundle();
        bundle.putString("content", content);
        bundle.putString("confirm", ensure);
        bundle.putString("cancel", cancel);
        dialog.setArguments(bundle);
        dialog.setConfirmCallback(confirmCallback);
        dialog.setCancelCallback(cancelCallback);
        return dialog;
    }


    /**
     * Only the confirm callback is attached; the cancel label is still stored, but no cancel
     * callback is set.
     */
    public static CommonDialog showCommonDialog(String content, String confirm, String cancel,
                                                CommonDialog.ConfirmCallback confirmCallback) {
        CommonDialog dialog = new CommonDialog();
        Bundle bundle = new Bundle();
        bundle.putString("content", content);
        bundle.putString("confirm", confirm);
        bundle.putString("cancel", cancel);
        dialog.setArguments(bundle);
        dialog.setConfirmCallback(confirmCallback);
        return dialog;
    }

    /**
     * Single-button form: no "cancel" key is written, so the Bundle carries only title, content
     * and confirm.
     */
    public static CommonDialog showCommonDialog(String title, String content, String confirm,
                                                CommonDialog.ConfirmCallback confirmCallback, Boolean b, Boolean b1) {
        CommonDialog dialog = new CommonDialog();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("content", content);
        bundle.putString("confirm", confirm);
        dialog.setArguments(bundle);
        dialog.setConfirmCallback(confirmCallback);
        return dialog;
    }

    public static CommonDialog showCommonDialog(String content, String confirm, String cancel, Long timestamp,
                                                CommonDialog.ConfirmCallback confirmCallback) {
        CommonDialog dialog = new CommonDialog();
        Bundle bundle = new Bundle();
        bundle.putString("content", content);
        bundle.putString("confirm", confirm);
        bundle.putString("cancel", cancel);
        // The Long is stored only when non-null, so passing null leaves the "timestamp" key absent
        // instead of unboxing null into putLong, which would throw NullPointerException.
        if (timestamp != null) {
            bundle.putLong("timestamp", timestamp);
        }

        dialog.setArguments(bundle);
        dialog.setConfirmCallback(confirmCallback);
        return dialog;
    }

    /**
     * Minimal form with only the content and confirm label, and no callbacks attached.
     */
    public static CommonDialog showCommonDialog(String content, String confirm) {
        CommonDialog dialog = new CommonDialog();
        Bundle bundle = new Bundle();
        bundle.putString("content", content);
        bundle.putString("confirm", confirm);
        dialog.setArguments(bundle);
        return dialog;
    }


    /**
     * Builds through the seven-argument overload and shows at once on the current activity's
     * support FragmentManager with tag "commonDialog"; it needs ActivityCollector to return a
     * non-null activity, or the getSupportFragmentManager call throws NullPointerException.
     */
    public static void showCommonDialogEverywhere(String content, String confirm, String cancel, CommonDialog.ConfirmCallback confirmCallback, CommonDialog.CancelCallback cancelCallback, CommonDialog.NoLongerCallback noLongerCallback, boolean noLongerDefaultCheck) {
        CommonDialog commonDialog = showCommonDialog(content, confirm, cancel, confirmCallback, cancelCallback, noLongerCallback, noLongerDefaultCheck);
        commonDialog.show(ActivityCollector.getCurrentActivity().getSupportFragmentManager(), "commonDialog", ActivityCollector.getCurrentActivity());
    }

    public static CommonDialog showCommonDialog(String content, String ensure, String cancel,
                                                CommonDialog.ConfirmCallback confirmCallback, CommonDialog.CancelCallback cancelCallback, CommonDialog.NoLongerCallback noLongerCallback, boolean noLongerDefaultCheck) {
        CommonDialog dialog = new CommonDialog();
        Bundle bundle = new Bundle();
        bundle.putString("content", content);
        bundle.putString("confirm", ensure);
        bundle.putString("cancel", cancel);
        // The "noLonger" flag and its default check are written only when a callback exists; with
        // a null callback the noLongerDefaultCheck argument is ignored entirely.
        if (noLongerCallback != null) {
            bundle.putBoolean("noLonger", true);
            bundle.putBoolean("noLongerDefaultCheck", noLongerDefaultCheck);
            dialog.setNoLongerCallback(noLongerCallback);
        }
        dialog.setArguments(bundle);
        dialog.setConfirmCallback(confirmCallback);
        dialog.setCancelCallback(cancelCallback);
        return dialog;
    }

    /**
     * Same as the previous overload plus a "title" key.
     */
    public static CommonDialog showCommonDialog(String title, String content, String ensure, String cancel,
                                                CommonDialog.ConfirmCallback confirmCallback, CommonDialog.CancelCallback cancelCallback, CommonDialog.NoLongerCallback noLongerCallback, boolean noLongerDefaultCheck) {
        CommonDialog dialog = new CommonDialog();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("content", content);
        bundle.putString("confirm", ensure);
        bundle.putString("cancel", cancel);
        if (noLongerCallback != null) {
            bundle.putBoolean("noLonger", true);
            bundle.putBoolean("noLongerDefaultCheck", noLongerDefaultCheck);
            dialog.setNoLongerCallback(noLongerCallback);
        }
        dialog.setArguments(bundle);
        dialog.setConfirmCallback(confirmCallback);
        dialog.setCancelCallback(cancelCallback);
        return dialog;
    }

    /**
     * Image and close-button variant. imgRes is boxed so null can mean no image, leaving "imgRes"
     * out of the Bundle, whereas "showClose" is always written.
     */
    public static CommonDialog showCommonDialog(String content, String confirm,
                                                String cancel,
                                                CommonDialog.ConfirmCallback confirmCallback, CommonDialog.CancelCallback cancelCallback, CommonDialog.NoLongerCallback noLongerCallback, Boolean noLongerDefaultCheck, Integer imgRes, boolean showClose) {
        CommonDialog dialog = new CommonDialog();
        Bundle bundle = new Bundle();
        bundle.putString("content", content);
        bundle.putString("confirm", confirm);
        bundle.putString("cancel", cancel);
        if (imgRes != null) {
            bundle.putInt("imgRes", imgRes);
        }
        bundle.putBoolean("showClose", showClose);
        if (noLongerCallback != null) {
            bundle.putBoolean("noLonger", true);
            // noLongerDefaultCheck is a Boolean unboxed by putBoolean, so when a noLongerCallback
            // is passed it must be non-null or NullPointerException is thrown; with no callback it
            // is never read, which is why the balance helpers below can pass null.
            bundle.putBoolean("noLongerDefaultCheck", noLongerDefaultCheck);
            dialog.setNoLongerCallback(noLongerCallback);
        }
        dialog.setArguments(bundle);
        dialog.setConfirmCallback(confirmCallback);
        dialog.setCancelCallback(cancelCallback);
        return dialog;
    }

    /**
     * Same as the Integer overload but stores an image URL under "imgUrl". Both of the
     * last-but-one parameter types accept null, so a call passing a literal null there matches
     * both overloads and fails to compile; an int argument such as R.mipmap.ic_insufficient boxes
     * to Integer and selects the imgRes overload.
     */
    public static CommonDialog showCommonDialog(String content, String confirm,
                                                String cancel,
                                                CommonDialog.ConfirmCallback confirmCallback, CommonDialog.CancelCallback cancelCallback, CommonDialog.NoLongerCallback noLongerCallback, Boolean noLongerDefaultCheck, String imgUrl, boolean showClose) {
        CommonDialog dialog = new CommonDialog();
        Bundle bundle = new Bundle();
        bundle.putString("content", content);
        bundle.putString("confirm", confirm);
        bundle.putString("cancel", cancel);
        if (imgUrl != null) {
            bundle.putString("imgUrl", imgUrl);
        }
        bundle.putBoolean("showClose", showClose);
        if (noLongerCallback != null) {
            bundle.putBoolean("noLonger", true);
            bundle.putBoolean("noLongerDefaultCheck", noLongerDefaultCheck);
            dialog.setNoLongerCallback(noLongerCallback);
        }
        dialog.setArguments(bundle);
        dialog.setConfirmCallback(confirmCallback);
        dialog.setCancelCallback(cancelCallback);
        return dialog;
    }

    /**
     * Same Bundle layout as the four-string CommonDialog overload but built as a
     * YellowCommonDialog, whose setters take CommonDialog's callback types.
     */
    public static YellowCommonDialog showYellowCommonDialog(String title, String content, String confirm,
                                                            String cancel,
                                                            CommonDialog.ConfirmCallback confirmCallback,
                                                            CommonDialog.CancelCallback cancelCallback) {
        YellowCommonDialog dialog = new YellowCommonDialog();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("content", content);
        bundle.putString("confirm", confirm);
        bundle.putString("cancel", cancel);
        dialog.setArguments(bundle);
        dialog.setConfirmCallback(confirmCallback);
        dialog.setCancelCallback(cancelCallback);
        return dialog;
    }


    /**
     * Same Bundle layout and callbacks as the yellow variant, built as a PkErrorDialog.
     */
    public static PkErrorDialog showPkErrorDialog(String title, String content, String confirm,
                                                  String cancel,
                                                  CommonDialog.ConfirmCallback confirmCallback,
                                                  CommonDialog.CancelCallback cancelCallback) {
        PkErrorDialog dialog = new PkErrorDialog();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("content", content);
        bundle.putString("confirm", confirm);
        bundle.putString("cancel", cancel);
        dialog.setArguments(bundle);
        dialog.setConfirmCallback(confirmCallback);
        dialog.setCancelCallback(cancelCallback);
        return dialog;
    }

    /**
     * Shows the insufficient diamond balance dialog; confirming opens the wallet.
     */
    public static void showInsufficientBalance(final Context context) {
        showInsufficientBalance(context,null);
    }

    /**
     * Single-method hook run on confirm in place of the default wallet navigation.
     */
    public interface Callback{
        void callback();
    }

    /**
     * Shows the insufficient diamond balance dialog; confirming runs the callback,
     * or opens the wallet when no callback is given.
     */
    public static void showInsufficientBalance(final Context context,Callback callback) {
        // Overload trace: three strings and the lambda are followed by a null cancel callback, a
        // null no-longer callback, a null default check, an int image id and false for showClose,
        // which selects the Integer imgRes overload; because the no-longer callback is null, the
        // null Boolean is never unboxed. Line breaks in the string resource are stripped before
        // display.
        @SuppressWarnings("ConstantConditions")
        CommonDialog dialog = showCommonDialog(
                context.getString(R.string.diamond_is_insufficient).replace("\n", ""),
                context.getString(R.string.ensure),
                context.getString(R.string.cancel),
                ()->{
                    // callback is captured from the method parameter and never reassigned, so it
                    // is effectively final, as the lambda requires.
                    if (callback != null) {
                        callback.callback();
                    }else{
                        Navigator.navToWallet(context);
                    }
                }, null, null, null, R.mipmap.ic_insufficient, false);
        // Both flags are set after construction and before show is called.
        dialog.setMCancelable(false);
        dialog.setMCanceledOnTouchOutside(false);
        // Shown on ActivityCollector's current activity rather than on the passed context, which
        // is used only for the strings and the wallet navigation.
        dialog.show(ActivityCollector.getCurrentActivity().getSupportFragmentManager(), "commonDialog", ActivityCollector.getCurrentActivity());
    }

    /**
     * Shows the insufficient gold balance dialog; confirming opens the wallet.
     */
    public static void showInsufficientGold(final Context context) {
        showInsufficientGold(context,null);
    }

    /**
     * Shows the insufficient gold balance dialog; confirming runs the callback,
     * or opens the wallet when no callback is given.
     */
    public static void showInsufficientGold(final Context context,Callback callback) {

        // Mirrors the balance dialog except for the gold string and the navToWallet call, which
        // passes an extra true argument.
        @SuppressWarnings("ConstantConditions")
        CommonDialog dialog = showCommonDialog(
                context.getString(R.string.gold_is_insufficient).replace("\n", ""),
                context.getString(R.string.ensure),
                context.getString(R.string.cancel),
                ()->{
                    if (callback != null) {
                        callback.callback();
                    }else{
                        Navigator.navToWallet(context,true);
                    }
                }, null, null, null, R.mipmap.ic_insufficient, false);
        dialog.setMCancelable(false);
        dialog.setMCanceledOnTouchOutside(false);
        dialog.show(ActivityCollector.getCurrentActivity().getSupportFragmentManager(), "commonDialog", ActivityCollector.getCurrentActivity());
    }

    /**
     * Two-button dialog with null labels and listeners that do nothing; these are DialogInterface
     * listeners, so a different setBothButton overload is chosen than in the View.OnClickListener
     * methods above.
     */
    public static void showPermissionDialog(Activity activity, String message) {
        SimpleTextDialog dialog = new SimpleTextDialog(activity);
        dialog.setDialogContent(message);
        dialog.setBothButton(null, null, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        // Showing a dialog window on an activity that is finishing or destroyed can fail with a
        // window token error, so the dialog is shown only while the activity is alive; otherwise
        // it is built and dropped.
        if (!activity.isFinishing() && !activity.isDestroyed()) {
            dialog.show();
        }
    }

    /**
     * The price and validDays values are stored as the strings passed in, not as numbers.
     */
    public static BuyLockRoomServiceDialog showBuyLockRoomServiceDialog(String price, String validDays, BuyLockRoomServiceDialog.ConfirmCallback confirmCallback) {
        BuyLockRoomServiceDialog dialog = new BuyLockRoomServiceDialog();
        Bundle bundle = new Bundle();
        bundle.putString("price", price);
        bundle.putString("validDays", validDays);
        dialog.setArguments(bundle);
        dialog.setConfirmCallback(confirmCallback);
        return dialog;
    }


    public static CommonFilterDialog createFilterDialog(CommonFilterDialog.OnSelectListener listener, String... args) {
        CommonFilterDialog dialog = new CommonFilterDialog();
        Bundle bundle = new Bundle();
        // Arrays.asList returns a fixed-size view whose iterator does not support remove, so the
        // values are copied into an ArrayList first.
        ArrayList<String> arrayList = new ArrayList<>(Arrays.asList(args));
        // Nulls are removed through the iterator, which avoids the ConcurrentModificationException
        // a for-each removal would cause; for arguments ("All", null, "Male") the Bundle receives
        // ["All", "Male"], and no arguments yield an empty list.
        for (Iterator<String> iterator = arrayList.iterator(); iterator.hasNext(); ) {
            String next = iterator.next();
            if (next==null) {
                iterator.remove();
            }
        }
        bundle.putStringArrayList("data", arrayList);
        dialog.setArguments(bundle);
        dialog.setListener(listener);
        return dialog;
    }

    /**
     * The list is stored as given; unlike the varargs overload, this one filters out no nulls.
     */
    public static CommonFilterDialog createFilterDialog(CommonFilterDialog.OnSelectListener listener, ArrayList<String> data) {
        CommonFilterDialog dialog = new CommonFilterDialog();
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("data", data);
        dialog.setArguments(bundle);
        dialog.setListener(listener);
        return dialog;
    }

}
