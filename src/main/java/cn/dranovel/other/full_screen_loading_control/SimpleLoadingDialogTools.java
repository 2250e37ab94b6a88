/*
 * Manages one shared full-screen loading dialog, tied to a single Context at a time, and counts
 * the show calls that have not yet been matched. setDialogCreateFactory() must be called before
 * show(), because show() builds the dialog through that factory the first time it is called for a
 * context. A show() with a different context dismisses the current dialog and starts a fresh
 * count. dismiss() lowers the count and closes the dialog once the count reaches zero, while
 * destroy() closes it at once for the current context. All state is static, and every method that
 * reads or changes it, apart from setDialogCreateFactory(), is synchronized on the class.
 */
package cn.dranovel.other.full_screen_loading_control;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.widget.Toast;

import cn.dranovel.simple_network_engine.other.DebugLog;

public final class SimpleLoadingDialogTools {

    public static final String TAG = "SimpleProgressDialogTools";

    /**
     * Set only after a dialog has been created and shown successfully, and always compared by
     * reference.
     */
    private static Context lastContext;//最后一次传入的上下文对象
    /**
     * Number of show() calls for lastContext that dismiss() has not yet matched; it is clamped so
     * it never stays negative.
     */
    private static int referenceCounter = 0;//引用计数器
    private static Dialog progressDialog;//进度条对话框

    private static IFullScreenLoadingDialogCreateFactory dialogCreateFactory;//需要通过 setDialogCreateFactory() 设置.

    //禁止外部实例化
    private SimpleLoadingDialogTools() {
        //禁止通过反射调用私有构造方法来创造实例对象
        throw new AssertionError("这个是一个工具类, 不能创建实例对象.");
    }
    
    /**
     * 
     * 关闭进度条
     *
     * @param context 上下文对象
     */
    public synchronized static void destroy(Activity context) {

        DebugLog.e(TAG, "调用 destroy(), context = " +
                (context == null ? "null" : (context.getClass().getName() + "@" + context.hashCode())) +
                ", lastContext = " +
                (lastContext == null ? "null" : (lastContext.getClass().getName() + "@" + lastContext.hashCode())));

        // The check compares references and ignores the counter, so the dialog closes even if
        // several show() calls are still outstanding. Two nulls also match, and then the reset is
        // harmless.
        if(context == lastContext) {
            dismissDialog();
            reset();
        }

    }
    
    /**
     * 
     * 关闭进度条
     *
     * 
     */
    public synchronized static void dismiss(Context context) {
        
        // A dismiss() for a context other than the current one is only logged, so it cannot close
        // another screen's dialog.
        if(context != lastContext) {
            DebugLog.e(TAG, "context != lastContext, context = " + (context == null ? "null" : context.getClass().getName()) + ", lastContext = " + (lastContext == null ? "null" : lastContext.getClass().getName()));
        } else {
            // The counter is clamped at zero so that extra dismiss() calls cannot make a later
            // show() start from a negative count.
            referenceCounter--;
            if(referenceCounter < 0) {
                referenceCounter = 0;
            }
            DebugLog.e(TAG, "调用 dismiss(), 最新计数器="+referenceCounter);

            // Example: show(a), show(a), dismiss(a) leaves the counter at 1 and the dialog open; a
            // second dismiss(a) brings it to 0, closes the dialog and resets.
            if(lastContext == null || referenceCounter <= 0 || progressDialog == null){
                dismissDialog();
                reset();
            }
        }

    }

    /**
     * Any exception thrown while checking or dismissing is printed and swallowed, so the reset()
     * that callers run next always takes place.
     */
    private synchronized static void dismissDialog() {
        if (progressDialog != null) {
            try {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     *
     * 判断 进度框 是否正在显示
     *
     * @return
     */
    public synchronized static boolean isShowing() {
        // Reports the counter, not the real visibility of the Dialog; it is false after any reset.
        return referenceCounter > 0;
    }
    /**
     * 
     * 在一个新的 上下文对象中 ,重置参数
     *
     */
    private synchronized static void reset() {
        // Drops the dialog reference without dismissing it, so callers run dismissDialog() first.
        lastContext = null;
        referenceCounter = 0;
        progressDialog = null;
    }

    /**
     * 显示 进度框
     *
     * @param context 上下文对象
     */
    public synchronized static void show(Context context, final String msg) {

        //缩小 try 范围, 只去 catch 调用第三方代码的 Exception.
        if (context == null || context instanceof Application) {
            // An Application context cannot host a Dialog, so the call is ignored; the Toast
            // appears only when debug logging is on.
            DebugLog.e(TAG, "入参 context 为 null ! ");
            //测试版本的话, 弹个 Toast
            if(DebugLog.logIsOpen && context != null) {
                Toast.makeText(context, "SimpleLoadingDialogTools 入参 context 不能是 Application , 因为无法激活 Dialog !!!", Toast.LENGTH_LONG).show();
            }
            return;
        }

        // Switching to another context discards the previous dialog together with its count.
        if (context != lastContext) {//如果此次上下文对象有变化, 就 reset() 一下.
            dismissDialog();
            reset();
        }

        // The counter is raised before the dialog is created so that the catch below can roll it
        // back if creation fails.
        referenceCounter++;//引用计数器 +1

        DebugLog.e(TAG, "在类 <" + context.getClass().getSimpleName() + "_" + context.hashCode() + "> 中调用 showToast(), 最新计数器="+referenceCounter);
        try {
            // The dialog is created only once per context; later calls just raise the counter, and
            // their msg is ignored.
            if (progressDialog == null) {
                //弹出 进度框
                if(dialogCreateFactory == null) {
                    // Thrown inside the try, so it is caught below: the counter is rolled back and
                    // nothing is shown.
                    throw new NullPointerException("dialogCreateFactory is null.");
                }
                progressDialog = dialogCreateFactory.createDialog(context, msg);
                if(progressDialog == null) {
                    throw new NullPointerException("调用 dialogCreateFactory.createDialog() 返回 null.");
                }
                progressDialog.show();
                // Set only after a successful show(), so a failed creation leaves lastContext null
                // and the next show() starts again from a reset.
                lastContext = context;
            }
        } catch(Exception e){
            e.printStackTrace();
            //显示失败, 计数器回退
            referenceCounter--;
        }

    }

    /**
     * 显示 进度框
     *
     * @param context 上下文对象
     */
    public synchronized static void show(Context context) {
        // Passes an empty message to the factory.
        show(context, "");
    }

    /**
     * 设置 进度框 的创建工厂
     * @param dialogCreateFactory
     */
    public static void setDialogCreateFactory(IFullScreenLoadingDialogCreateFactory dialogCreateFactory) {
        // Not synchronized; the new factory takes effect the next time show() has to create a
        // dialog.
        SimpleLoadingDialogTools.dialogCreateFactory = dialogCreateFactory;
    }

}
