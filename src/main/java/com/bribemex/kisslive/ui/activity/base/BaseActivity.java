/*
 * Shared base for the app's activities. In onCreate it records the activity with the tracking
 * singletons, starts Fragmentation's SupportActivityDelegate, creates RxPermissions and inflates
 * the layout named by a @Layout annotation; setContentView then calls the subclass's initView and
 * initData in that order. Fragment navigation, back handling, touch dispatch and animators are
 * forwarded to the single mDelegate, whose onCreate, onPostCreate and onDestroy are driven from
 * the matching lifecycle callbacks. A BACK key goes first to an open popup, then to mBaseFragment,
 * then to two specific subclasses. onResume and onStop attach and detach floating overlay views
 * according to the concrete subclass, and getResources reapplies the app locale once per instance.
 */
package com.bribemex.kisslive.ui.activity.base;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.FragmentManager;

import cn.dranovel.other.utils.ApplicationSingleton;
import cn.dranovel.other.utils.SimpleActivityStackSingleton;
import cn.dranovel.simple_network_engine.other.DebugLog;

import com.bribemex.kisslive.R;
import com.bribemex.kisslive.eventbus.EventShowSmsTipDialog;
import com.bribemex.kisslive.interfaces.Layout;
import com.bribemex.kisslive.room.ui.activity.RoomActivity;
import com.bribemex.kisslive.ui.activity.FirstPayActivity;
import com.bribemex.kisslive.ui.activity.MainActivity;
import com.bribemex.kisslive.ui.activity.PayActivity;
import com.bribemex.kisslive.ui.activity.ProfileUpDataActivity;
import com.bribemex.kisslive.ui.activity.ShareActivity;
import com.bribemex.kisslive.ui.activity.SplashActivity;
import com.bribemex.kisslive.ui.activity.VipChangeActivity;
import com.bribemex.kisslive.ui.fragment.base.BaseFragment;
import com.bribemex.kisslive.ui.view.floatingview.FloatingView;
import com.bribemex.kisslive.ui.view.mini.FloatingPkMiniView;
import com.bribemex.kisslive.ui.widget.dialog.CommonDialog;
import com.bribemex.kisslive.ui.widget.dialog.DialogProvider;
import com.bribemex.kisslive.ui.widget.dialog.LoadingDialog;
import com.bribemex.kisslive.ui.widget.pop.CommonPopupWindow;
import com.bribemex.kisslive.util.ActivityCollector;
import com.bribemex.kisslive.util.AppUtil;
import com.bribemex.kisslive.util.RestartUtils;
import com.bribemex.kisslive.util.RoomHangUpObserver;
import com.hjq.language.MultiLanguages;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Locale;

import me.yokeyword.fragmentation.anim.FragmentAnimator;

import org.greenrobot.eventbus.EventBus;

import me.yokeyword.fragmentation.ISupportActivity;
import me.yokeyword.fragmentation.ISupportFragment;
import me.yokeyword.fragmentation.SupportActivityDelegate;
import me.yokeyword.fragmentation.SupportHelper;

/**
 * Activity基类
 */

public abstract class BaseActivity extends androidx.appcompat.app.AppCompatActivity implements ISupportActivity {

    //fragment基类
    public BaseFragment mBaseFragment;
    //Fragmentation代理
    final SupportActivityDelegate mDelegate = new SupportActivityDelegate(this);
    //布局
    public View mRootView;

    //权限申请
    protected RxPermissions mPermissions;
    //上下文
    public androidx.fragment.app.FragmentActivity mContext = this;
    //是否适配状态栏
    protected boolean enableStatusBarM = true;
    //
    public CommonPopupWindow mPopWindow;
    //加载框
    private LoadingDialog mLoadingDialog;

    /**
     * Set by the first getResources call after it has pushed the app locale into the
     * configuration, so that update runs only once per activity instance.
     */
    private boolean fixResources = false;

    /**
     * 初始化View
     */
    protected abstract void initView();

    /**
     * 初始化数据
     */
    protected abstract void initData();

    /**
     * 获取权限申请
     */
    public RxPermissions getPermissions() {
        return mPermissions;
    }

    /**
     * Returns the same field as getPermissions; both give the instance built in onCreate and null
     * once onDestroy has run.
     */
    public RxPermissions getRxPermissions() {
        return mPermissions;
    }

    /**
     * 检测权限
     *
     * @param permission
     */
    public boolean checkPermissions(String... permission) {
        try {
            // Created lazily so the check also works when the field is null, as it is after
            // onDestroy.
            if (mPermissions == null) {
                mPermissions = new RxPermissions(this);
            }
            // Returns false at the first permission not granted; with no arguments the loop is
            // skipped and the result is true.
            for (String per : permission) {
                if (!mPermissions.isGranted(per))
                    return false;
            }

            return true;
        } catch (Exception e) {
            // Any exception is printed and reported as not granted.
            e.printStackTrace();
        }

        return false;
    }

    //自定义Fragment转场动画
    @Override
    public FragmentAnimator getFragmentAnimator() {
        // The animator is held by mDelegate; this getter and the setter below only forward to it.
        return mDelegate.getFragmentAnimator();
    }

    public void setFragmentAnimator(FragmentAnimator fragmentAnimator) {
        mDelegate.setFragmentAnimator(fragmentAnimator);
    }
    @Override
    public FragmentAnimator onCreateFragmentAnimator() {
        // 设置默认Fragment动画  支持替换
        return mDelegate.onCreateFragmentAnimator();
    }

    /**
     * Order matters here: the created name is recorded before super.onCreate, the activity joins
     * ActivityCollector, the delegate is initialised before any fragment work, and initAttributes
     * runs last so initView and initData already see mPermissions and the delegate set.
     */
    @Override
    @Deprecated
    protected void onCreate(Bundle savedInstanceState) {

        //设置上一次onCreate的Activity的名称
        SimpleActivityStackSingleton.getInstance.setLastOnCreateActivityName(this);

        super.onCreate(savedInstanceState);

        //设置Activity盛放到ActivityCollector
        ActivityCollector.addActivity(this, this.getClass());

        //加入fragmentation
        mDelegate.onCreate(savedInstanceState);
        //权限申请
        mPermissions = new RxPermissions(mContext);

        //初始化配置 如果启动的activity打开的activity为透明背景那么为避免出现黑屏和闪屏和黑块的 需要设置背景为某个颜色
        mDelegate.setDefaultFragmentBackground(android.R.color.transparent);

        // Inflating here calls setContentView, which runs initView and initData inside
        // super.onCreate, so those two methods cannot rely on fields a subclass assigns after
        // calling super.onCreate.
        initAttributes();

        // When RestartUtils reports status -1, restartApp relaunches SplashActivity in a cleared
        // task; the rest of this onCreate has already run by then.
        if (RestartUtils.getInstance().getAppStatus() == -1) {
            restartApp();
        }
    }

    private void initAttributes() {
        // Read from the concrete subclass; with no annotation, or a value of -1, nothing is
        // inflated and the subclass has to call setContentView itself to get initView and initData
        // run.
        Layout layout = this.getClass().getAnnotation(Layout.class);
        if (layout != null) {
            int activityLayout = layout.value();
            if (activityLayout != -1) {
                setContentView(layout.value());
            }
        }
    }

    protected void setContentViewNull() {
        // Goes through AppCompat's own delegate rather than this class's setContentView overrides,
        // so mRootView stays unset and initView and initData are not called.
        getDelegate().setContentView(R.layout.activity_root_view_null);
    }

    //如果App被回收 app重启
    private void restartApp() {
        Intent intent = new Intent(this, SplashActivity.class);
        // NEW_TASK together with CLEAR_TASK removes every activity in the current task, so the
        // splash screen starts a fresh stack; the launch is marked with -1 under
        // start_launch_action.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("start_launch_action", -1);
        startActivity(intent);
    }

    /**
     * MIUI 设置状态栏字体颜色
     */
    public static boolean MIUISetStatusBarLightMode(Window window, boolean dark) {
        // Looks up a vendor LayoutParams class and a setExtraFlags method on the window's class by
        // reflection; where either is missing the lookup throws, the exception is printed and
        // false is returned, and a null window also gives false.
        boolean result = false;
        if (window != null) {
            Class clazz = window.getClass();
            try {
                int darkModeFlag = 0;
                Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                // The flag is a static field, so the object passed to getInt is not used.
                darkModeFlag = field.getInt(layoutParams);
                Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
                if (dark) {
                    extraFlagField.invoke(window, darkModeFlag, darkModeFlag);//状态栏透明且黑色字体
                } else {
                    extraFlagField.invoke(window, 0, darkModeFlag);//清除黑色字体
                }
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 设置状态栏字体颜色
     * 魅族  23版本以上
     */
    public static boolean FlymeSetStatusBarLightMode(Window window, boolean dark) {
        // Reads the static dark-icon bit and the instance field meizuFlags of
        // WindowManager.LayoutParams by reflection; if either field is absent the exception is
        // caught and false is returned.
        boolean result = false;
        if (window != null) {
            try {
                WindowManager.LayoutParams lp = window.getAttributes();
                Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                // getInt(null) works because the bit constant is a static field.
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(lp);
                // Only that bit changes, the rest of the field is kept: with value 0b0100 and bit
                // 0b0001 the result is 0b0101 when dark and 0b0100 otherwise.
                if (dark) {
                    value |= bit;
                } else {
                    value &= ~bit;
                }
                meizuFlags.setInt(lp, value);
                // Changes to the copied params take effect only after they are written back with
                // setAttributes.
                window.setAttributes(lp);

                result = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 状态栏颜色
     *
     * @param colors
     */
    protected void setupSystemBar(int colors) {

        // On API 24 and up the light-status-bar flag alone gives dark icons; on API 23 the vendor
        // helpers are tried first; below 23, or with enableStatusBarM false, only the layout flags
        // are set and the fixed app_title_status_bg_color is used instead of colors.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && enableStatusBarM) {
            // 实现状态栏图标和文字颜色为暗色
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

            getWindow().setStatusBarColor(getResources().getColor(colors));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && enableStatusBarM) {
            View decorView = getWindow().getDecorView();
            int newUi = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            // 小米、魅族通过厂商接口设置暗色字体
            String manufacturer = Build.MANUFACTURER;
            // Both sides are upper-cased, so the match ignores case and finds the name anywhere in
            // Build.MANUFACTURER.
            if (manufacturer.toUpperCase().contains("Xiaomi".toUpperCase())) {
                MIUISetStatusBarLightMode(getWindow(), true);
                // For a matched vendor the dark icons come from the helper call, so the
                // light-status-bar flag is left out and only the layout flags remain.
                newUi = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            } else if (manufacturer.toUpperCase().contains("Meizu".toUpperCase())) {
                FlymeSetStatusBarLightMode(getWindow(), true);
                newUi = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            }
            decorView.setSystemUiVisibility(newUi);
            //可以替换成想要的颜色
            getWindow().setStatusBarColor(getResources().getColor(colors));
        } else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setStatusBarColor(getResources().getColor(R.color.app_title_status_bg_color));

        }
    }

    /**
     * Default variant using app_title_bg_color.
     */
    protected void setupSystemBar() {
        setupSystemBar(R.color.app_title_bg_color);
    }

    /**
     * 界面设置回调
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Lets Fragmentation complete its setup once the activity's own post-create work is done.
        mDelegate.onPostCreate(savedInstanceState);
    }

    /**
     * 当fragment加载的时候触发 key事件判断当前fragment是否拦截事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first BACK event of a press is handled here (repeat count 0); held-key repeats
        // and other keys go straight to super. A showing popup wins first, then mBaseFragment may
        // consume the key, then MainActivity or ProfileUpDataActivity decide through onKey, whose
        // result is returned without reaching super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (mPopWindow != null && mPopWindow.getPopupWindow().isShowing()) {
                mPopWindow.getPopupWindow().dismiss();
                // Cleared so that a later BACK is not taken by a popup that is already gone.
                mPopWindow = null;
                return true;
            }
            // A fragment that is not added is skipped, but the two subclass onKey hooks run in
            // either branch.
            if (mBaseFragment != null && mBaseFragment.isAdded()) {
                if (mBaseFragment.onKeyDown(keyCode, event)) {
                    return true;
                }
                if (this instanceof MainActivity) {
                    return ((MainActivity) this).onKey(keyCode, event);
                }
                if (this instanceof ProfileUpDataActivity) {
                    return ((ProfileUpDataActivity) this).onKey(keyCode, event);
                }
            } else {
                if (this instanceof MainActivity) {
                    return ((MainActivity) this).onKey(keyCode, event);
                }

                if (this instanceof ProfileUpDataActivity) {
                    return ((ProfileUpDataActivity) this).onKey(keyCode, event);
                }
            }

        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 退出Activity
     */
    public void finishActivity() {
        finish();
    }

    /**
     * 设置activity 布局的时候回触发的回调函数
     */
    @Override
    public void setContentView(int layoutResID) {
        // Inflated with a null parent, so the root's layout_ attributes are not resolved against a
        // container; the view then goes through setContentView(View) so both overloads run
        // initView and initData.
        mRootView = getLayoutInflater().inflate(layoutResID, null);
        setContentView(mRootView);
    }

    @Override
    public void setContentView(View view) {
        mRootView = view;
        super.setContentView(mRootView);

        // Runs on every call, so setting the content view a second time runs both again.
        initView();
        initData();
    }

    /**
     * 注册EventBus回调广播
     **/
    protected void eventBusRegister() {
        // Guarded because EventBus throws when the same subscriber registers twice; the
        // subscription is removed in onDestroy.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    /**
     * 设置多语言切换
     *
     * @param base
     */
    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the base context so the language chosen through MultiLanguages applies from the
        // first resource lookup.
        super.attachBaseContext(MultiLanguages.attach(base));
    }

    @Override
    protected void onDestroy() {

        // The delegate is torn down before super.onDestroy; afterwards the activity leaves
        // ActivityCollector, drops any EventBus subscription, and nulls the fields holding the
        // context, dialog, popup, fragment and root view.
        mDelegate.onDestroy();

        super.onDestroy();

        ActivityCollector.removeActivity(this);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (mLoadingDialog != null) {
            mLoadingDialog.release();
        }
        mLoadingDialog = null;

        mContext = null;
        mPermissions = null;

        mPopWindow = null;
        if (mBaseFragment != null) {
            // Calls the fragment's onDestroyView directly, not through the FragmentManager.
            mBaseFragment.onDestroyView();
        }
        mBaseFragment = null;
        mRootView = null;
    }

    /**
     * 触摸事件
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Every finger-down anywhere in the activity is reported to RoomHangUpObserver before the
        // event is dispatched.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            RoomHangUpObserver.INSTANCE.response();
        }
        // When mDelegate.dispatchTouchEvent returns true, super is never called, so views do not receive the event.
        return mDelegate.dispatchTouchEvent(event) || super.dispatchTouchEvent(event);
    }

    /**
     * 修改字体颜色   这是整体统一的字体颜色修改
     *
     * @param isWhite
     */
    public void setStatusBarTextWhite(boolean isWhite) {
        // option starts with the light-status-bar flag (dark icons), and isWhite drops it, leaving
        // only the layout flags. On API 23 the vendor helpers get !isWhite as their dark argument;
        // below 23, or with enableStatusBarM false, only the layout flags are set whatever isWhite
        // is.
        int option = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && enableStatusBarM) {
            if (isWhite) {
                option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            }
            getWindow().getDecorView().setSystemUiVisibility(option);

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && enableStatusBarM) {
            View decorView = getWindow().getDecorView();
            String manufacturer = Build.MANUFACTURER;
            if (manufacturer.toUpperCase().contains("Xiaomi".toUpperCase())) {
                MIUISetStatusBarLightMode(getWindow(), !isWhite);
                option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            } else if (manufacturer.toUpperCase().contains("Meizu".toUpperCase())) {
                FlymeSetStatusBarLightMode(getWindow(), !isWhite);
                option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            } else {
                if (isWhite) {
                    option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                }
            }
            decorView.setSystemUiVisibility(option);

        } else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    /**
     * 本地图片 网络图片上传的时候提示
     * isVideo = false 图片上传
     * isVideo = true 视频上传
     */
    public void showResourceIsUploadDialog(boolean isVideo, FragmentManager fragmentManager, UploadingDialogCallback uploadingDialogCallback) {
        // Picks title and body strings by isVideo, then shows a confirm and cancel dialog under
        // the tag showUploadingDialog; confirm calls onConfirmCall only when a callback is given,
        // and a null is passed to DialogProvider for the cancel action.
        String content;
        String title;
        if (isVideo) {
            title = getResources().getString(R.string.dynamic_publish_tips);
            content = getResources().getString(R.string.dynamic_publish_uploading_video);
        } else {
            title = getResources().getString(R.string.img_uploading_title);
            content = getResources().getString(R.string.img_uploading_content);
        }
        CommonDialog commonDialog = DialogProvider.showCommonDialog(title, content, getResources().getString(R.string.confirm), getResources().getString(R.string.cancel), new CommonDialog.ConfirmCallback() {
            @Override
            public void onConfirm() {
                if (uploadingDialogCallback != null) {
                    uploadingDialogCallback.onConfirmCall();
                }
            }
        }, null);
        commonDialog.show(fragmentManager, "showUploadingDialog");
    }

    public interface UploadingDialogCallback {
        void onCancelCall();

        void onConfirmCall();
    }

    /**
     * Fragmentation
     */

    @Override
    public SupportActivityDelegate getSupportDelegate() {
        // Exposes mDelegate; the navigation methods below all act through this one instance.
        return mDelegate;
    }

    public void start(ISupportFragment toFragment) {
        mDelegate.start(toFragment);
    }

    public void start(ISupportFragment toFragment, int launchMode) {
        mDelegate.start(toFragment, launchMode);
    }

    public void startWithPopTo(ISupportFragment toFragment, Class<?> targetFragmentClass, boolean includeTargetFragment) {
        mDelegate.startWithPopTo(toFragment, targetFragmentClass, includeTargetFragment);
    }

    public void popTo(Class<?> targetFragmentClass, boolean includeTargetFragment) {
        mDelegate.popTo(targetFragmentClass, includeTargetFragment);
    }

    public void popTo(Class<?> targetFragmentClass, boolean includeTargetFragment, Runnable afterPopTransactionRunnable) {
        mDelegate.popTo(targetFragmentClass, includeTargetFragment, afterPopTransactionRunnable);
    }

    public void popTo(Class<?> targetFragmentClass, boolean includeTargetFragment, Runnable afterPopTransactionRunnable, int popAnim) {
        mDelegate.popTo(targetFragmentClass, includeTargetFragment, afterPopTransactionRunnable, popAnim);
    }

    public void pop() {
        mDelegate.pop();
    }

    public void post(final Runnable runnable) {
        mDelegate.post(runnable);
    }

    @Override
    public void onBackPressed() {
        // BACK reaches this only after onKeyDown passed it to super, and it is handed to the
        // Fragmentation delegate instead of the default handling.
        mDelegate.onBackPressed();
    }

    @Override
    public void onBackPressedSupport() {
        mDelegate.onBackPressedSupport();
    }

    //将一个fragment加载进contain中
    public void loadRootFragment(int containerId, ISupportFragment toFragment) {
        mDelegate.loadRootFragment(containerId, toFragment);
    }

    public me.yokeyword.fragmentation.ExtraTransaction extraTransaction() {
        return mDelegate.extraTransaction();
    }

    /**
     * 获得栈顶Fragment
     */
    public ISupportFragment getTopFragment() {
        // Both lookups run SupportHelper over this activity's support FragmentManager.
        return SupportHelper.getTopFragment(getSupportFragmentManager());
    }

    /**
     * 获得栈内的fragment对象
     */
    public <T extends ISupportFragment> T findFragment(Class<T> fragmentClass) {
        return SupportHelper.findFragment(getSupportFragmentManager(), fragmentClass);
    }

    public void setupBackgroudColor(int color) {
        // Replaces the transparent default background set in onCreate for fragments shown
        // afterwards.
        mDelegate.setDefaultFragmentBackground(color);
    }

    /**
     * 验证码发送次数较多时，让页面上的验证码输入页弹出收不到验证码的提示
     */
    public void showCodeTipDialogForChild() {
        // Posts an event rather than showing anything here; a registered subscriber has to show
        // the prompt.
        EventBus.getDefault().post(new EventShowSmsTipDialog());
    }

    /**
     * Returns early if mContext is reported destroyed, then builds and shows the dialog on the UI
     * thread so it can be called from any thread; the dismiss listener clears mLoadingDialog so
     * later calls see null.
     */
    public void showLoadingDialog() {
        DebugLog.e("HAAVVCMMGXHR", "showLoadingDialog -->");
        try {
            if (AppUtil.checkActivityDestroy(mContext)) {
                return;
            }
            runOnUiThread(() -> {
                try {
                    // getInstance is called on every show and the field is overwritten with its
                    // result.
                    mLoadingDialog = LoadingDialog.getInstance(mContext);
                    mLoadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            mLoadingDialog = null;
                        }
                    });
                    mLoadingDialog.showDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                    DebugLog.e("HAAVVCMMGXHR", "showLoadingDialog --> catch_Exception_1 = " + e.getMessage());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.e("HAAVVCMMGXHR", "showLoadingDialog --> catch_Exception_2 = " + e.getMessage());
        }
    }

    /**
     * The dialog is closed on the UI thread, and the field is cleared even when closeDialog throws
     * or no dialog was shown.
     */
    public void dismissLoadingDialog() {
        DebugLog.e("HAAVVCMMGXHR", "dismissLoadingDialog -->");
        try {
            if (AppUtil.checkActivityDestroy(mContext)) {
                return;
            }
            runOnUiThread(() -> {
                if (mLoadingDialog != null) {
                    try {
                        mLoadingDialog.closeDialog();
                    } catch (Exception e) {
                        e.printStackTrace();
                        DebugLog.e("HAAVVCMMGXHR", "dismissLoadingDialog --> catch_Exception_1 = " + e.getMessage());
                    }
                }
                mLoadingDialog = null;
            });
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.e("HAAVVCMMGXHR", "dismissLoadingDialog --> catch_Exception_2 = " + e.getMessage());
        }
    }

    @Override
    public Resources getResources() {
        // On the first call per instance copies the current configuration, sets the locale
        // MultiLanguages holds for the application, and applies it with updateConfiguration; later
        // calls return super's Resources untouched. onCreate and setupSystemBar call getResources,
        // so this runs early in the lifecycle.
        Resources resources = super.getResources();
        if (!fixResources) {
            Configuration configuration = new Configuration(resources.getConfiguration());
            Locale locale = MultiLanguages.getAppLanguage(ApplicationSingleton.getInstance.getApplication());
            configuration.setLocale(locale);
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
            fixResources = true;
        }
        return resources;
    }


    @Override
    public void onPause() {
        //设置上一次Pause的Activity的名称
        SimpleActivityStackSingleton.getInstance.setLastOnPauseActivityName(this);

        // The name is recorded before super.onPause; an exception from super is printed and
        // swallowed.
        try {
            super.onPause();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        //设置上一次Resume的Activity的名称
        SimpleActivityStackSingleton.getInstance.setLastOnResumeActivityName(this);

        // After super, the global FloatingView is attached on every activity except RoomActivity
        // and the four listed screens, while RoomActivity attaches the com.imuxuan FloatingView
        // and FloatingPkMiniView; the activity then becomes ActivityCollector's current one. An
        // exception stops the remaining steps, so a failed attach skips setCurrentActivity.
        try {
            super.onResume();
            DebugLog.e("LDZGVBMWWIBX", this.getClass().getSimpleName());
            if (!(this instanceof RoomActivity) && !(this instanceof PayActivity) && !(this instanceof ShareActivity) && !(this instanceof VipChangeActivity) && !(this instanceof FirstPayActivity)) {
                FloatingView.getInstance().attach(this);
            }
            if (this instanceof RoomActivity) {
                com.imuxuan.floatingview.FloatingView.get().attach(this);
                FloatingPkMiniView.getInstance().attach(this);
            }
            ActivityCollector.setCurrentActivity(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        // RoomActivity detaches the same two overlays it attached in onResume; every other
        // activity detaches the global FloatingView, including the four screens onResume did not
        // attach it to.
        try {
            super.onStop();
            if (!(this instanceof RoomActivity)) {
                FloatingView.getInstance().detach(this);
            } else {
                com.imuxuan.floatingview.FloatingView.get().detach(this);
                FloatingPkMiniView.getInstance().detach(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
