/*
 * Shows a web page inside a bottom dialog fragment and links it to the app in both directions.
 * init reads the fragment arguments, fills ${...} placeholders in the URL, sets up the WebView
 * with a JavaScript bridge and the two client classes below, and loads the page. App events arrive
 * through EventBus subscriptions, registered in onResume and unregistered in onDestroyView. Most
 * of them are pushed back into the page as javascript: URLs, usually through loadJS. onDismiss
 * destroys the WebView and nulls the shared fields, so the later callbacks recheck mWebview before
 * touching it.
 */
package com.bribemex.kisslive.ui.widget.dialog;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Lifecycle;

import cn.dranovel.other.utils.ApplicationSingleton;
import cn.dranovel.other.utils.SimpleFastDoubleClick;

import com.bribemex.kisslive.R;
import com.bribemex.kisslive.app.AppApplication;
import com.bribemex.kisslive.engine.WebJSBridge;
import com.bribemex.kisslive.engine.provider.UserAccountProvider;
import com.bribemex.kisslive.eventbus.EvenUpdateWebToken;
import com.bribemex.kisslive.eventbus.EventBackPag;
import com.bribemex.kisslive.eventbus.EventCrystalUpdate;
import com.bribemex.kisslive.eventbus.EventDiamondUpdate;
import com.bribemex.kisslive.eventbus.EventExchangeLifeCardSuccess;
import com.bribemex.kisslive.eventbus.EventFinishGameConfirm;
import com.bribemex.kisslive.eventbus.EventGoldUpdate;
import com.bribemex.kisslive.eventbus.EventHkysPaySuccessed;
import com.bribemex.kisslive.eventbus.EventJoinRoom;
import com.bribemex.kisslive.eventbus.EventJsContent;
import com.bribemex.kisslive.eventbus.EventMemberPaySuccess;
import com.bribemex.kisslive.eventbus.EventWebAnimationCallBack;
import com.bribemex.kisslive.model.EventWebShareResult;
import com.bribemex.kisslive.navigate.Navigator;
import com.bribemex.kisslive.net.HttpUrlProvider;
import com.bribemex.kisslive.net.apis.BaseApi;
import com.bribemex.kisslive.net.okhttp.RxSchedulersHelper;
import com.bribemex.kisslive.presenter.PresenterJs;
import com.bribemex.kisslive.room.data.RoomDataCenter;
import com.bribemex.kisslive.ui.activity.base.BaseActivity;
import com.bribemex.kisslive.ui.view.ViewJs;
import com.bribemex.kisslive.ui.view.X5WebView;
import com.bribemex.kisslive.util.AppUtil;
import com.bribemex.kisslive.util.StringUtil;
import com.bribemex.kisslive.util.TopLevelKt;
import com.hjq.language.MultiLanguages;

import com.tbruyelle.rxpermissions2.RxPermissions;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class WebDialog extends BaseBottomAnimTransparentDialog implements ViewJs
{
    /**
     * Request code passed to startActivityForResult when showSelectDialog opens the content
     * picker.
     */
    private static final int REQUEST_IMAGE = 110;
    private static final String TAG = "[WebView]";
    /**
     * Used both as the JavaScript interface name the page calls and as the filter in
     * onEventMainThread(EventJsContent), so events whose bridgeName differs are ignored by this
     * dialog.
     */
    private final String bridgeName = "UME_Dialog";
    /**
     * Compared with mHttpMethod; only HTTP_POST gets the history-aware back handling in
     * onBackPressedSupport.
     */
    public static final String HTTP_GET = "GET";
    public static final String HTTP_POST = "POST";
    /**
     * Read from the HTML_IS_TRUE_GAME argument. When true, a tap on the root view and the back key
     * both open the finish-game confirmation instead of closing or navigating.
     */
    private Boolean isFromGame = false;
    /**
     * Holds the callback the page passed to onShowFileChooser.
     */
    private ValueCallback<Uri[]> mFilePathCallBack;
    /**
     * Created in init from the activity, recreated from this fragment by checkPermissions if it is
     * null, and nulled in onDismiss.
     */
    protected RxPermissions mPermissions;
    private PresenterJs mPresenter;
    /**
     * Final page URL after placeholder substitution and host rewriting; it is also the reference
     * entry that onBackPressedSupport compares history items against, and what
     * EventMemberPaySuccess reloads.
     */
    private String mUrl;
    ConstraintLayout rootView00;
    X5WebView mWebview;
    ProgressBar mPbProgress;
    /**
     * Value of the HTML_METHOD argument; may be null, in which case the non-POST back path is
     * used.
     */
    private String mHttpMethod;
    /**
     * Value of the HTML_TAB argument, used only to fill the ${tab} placeholder.
     */
    private String tab;

    /**
     * Returns true only when every listed permission is already granted, and true for an empty
     * list. It creates RxPermissions on demand because onDismiss may have cleared the field.
     */
    private boolean checkPermissions(String... permissions)
    {
        if (mPermissions == null)
        {
            mPermissions = new RxPermissions(this);
        }
        for (String permission : permissions)
        {
            if (!mPermissions.isGranted(permission))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Empty or null URLs are ignored; otherwise the animation screen is opened from the
     * application context.
     */
    private void showAnimation(String url)
    {
        if (!TextUtils.isEmpty(url))
        {
            Navigator.navToWebAnimation(AppApplication.mContext, url);
        }
    }

    /**
     * Opens the system picker for any MIME type, limited to content that can be opened as a
     * stream.
     */
    private void showSelectDialog()
    {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.setType("*/*");
        i.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(i, REQUEST_IMAGE);
    }

    /**
     * Hands the URL to whichever app can view it. If startActivity throws, for example when no app
     * handles the scheme, the dialog is dismissed rather than left on a page that cannot continue.
     */
    private void startOtherWeb(String url)
    {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        try
        {
            startActivity(intent);
        }
        catch (Exception e)
        {
            dismissAllowingStateLoss();
        }
    }

    /**
     * Does nothing when the WebView was not found. It must run before loadUrl in init so the
     * bridge and both clients are in place for the first page.
     */
    private void webViewSetting()
    {
        if (mWebview != null)
        {
            WebSettings settings = mWebview.getSettings();
            String ua = settings.getUserAgentString();
            // Appends an app tag and a fixed version to the default user agent, so the page can
            // tell it runs inside the app.
            settings.setUserAgentString(ua + "/sampleco.streamApp/4.3.3");
            CookieManager.getInstance().setAcceptCookie(true);
            settings.setJavaScriptEnabled(true);

            // The bridge gets the same name it is registered under, which is the value matched
            // later in the EventJsContent handler.
            WebJSBridge bridge = new WebJSBridge(getContext());
            bridge.setBridgeName(bridgeName);
            mWebview.addJavascriptInterface(bridge, bridgeName);

            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
            settings.setJavaScriptCanOpenWindowsAutomatically(true);
            // LOAD_NO_CACHE makes every load fetch from the network instead of reusing cached
            // responses.
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            settings.setGeolocationEnabled(true);
            settings.setDomStorageEnabled(true);

            settings.setSupportZoom(false); // 禁止缩放
            settings.setBuiltInZoomControls(false); // 隐藏原生的缩放控件
            settings.setDisplayZoomControls(false);

            mWebview.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            mWebview.setWebViewClient(new MyWebViewClient());
            mWebview.setWebChromeClient(new MyWebChromeClient());

            // Compatibility mode lets some insecure sub-resources load on secure pages.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
    }

    @Override
    protected int getLayout()
    {
        return R.layout.dialog_web_lucky_draw;
    }

    @Override
    protected void init()
    {
        rootView00 = (ConstraintLayout) mRootView.findViewById(R.id.rootView00);
        rootView00.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Outside game mode a tap on the root view does nothing.
                if (isFromGame)
                {
                    // Rapid repeated taps are dropped so only one confirmation dialog opens.
                    if (SimpleFastDoubleClick.isFastDoubleClick())
                    {
                        return;
                    }
                    RoomDataCenter.getInstance().getController().showFinishGameConfirmDialog(null);
                }
            }
        });
        mWebview = (X5WebView) mRootView.findViewById(R.id.wb_js);
        mPbProgress = (ProgressBar) mRootView.findViewById(R.id.pb_progress);
        mPermissions = new RxPermissions(getActivity());
        mPresenter = new PresenterJs();
        // Links the presenter to this ViewJs so it can call back into updateWebToken, showLoading
        // and hideLoading.
        mPresenter.attachToView(this);
        isFromGame = getArguments().getBoolean("HTML_IS_TRUE_GAME");
        mUrl = getArguments().getString("HTML_URL");
        mHttpMethod = getArguments().getString("HTML_METHOD");
        tab = getArguments().getString("HTML_TAB");
        webViewSetting();
        // Each placeholder is replaced only when present, and replace swaps every occurrence.
        // Example: "p?lang=${language}&uid=${userId}" with language "en" and user id "42" becomes
        // "p?lang=en&uid=42". If any lookup or replace throws, such as a null tab passed to
        // replace, the exception is swallowed and mUrl keeps the substitutions already made.
        try
        {
            if (!TextUtils.isEmpty(mUrl))
            {
                if (mUrl.contains("${language}"))
                {
                    mUrl = mUrl.replace("${language}", AppUtil.getAPILanguage());
                }
                if (mUrl.contains("${userId}"))
                {
                    mUrl = mUrl.replace("${userId}", UserAccountProvider.instance().getUserId());
                }
                if (mUrl.contains("${name}"))
                {
                    mUrl = mUrl.replace("${name}", AppUtil.getAppName(getContext()));
                }
                if (mUrl.contains("${appName}"))
                {
                    mUrl = mUrl.replace("${appName}", AppUtil.getAppName(getContext()));
                }

                if (mUrl.contains("${appVersion}"))
                {
                    mUrl = mUrl.replace("${appVersion}", "4.3.3");
                }

                if (mUrl.contains("${identity_id}"))
                {
                    mUrl = mUrl.replace("${identity_id}", UserAccountProvider.instance().getIdentityId());
                }

                if (mUrl.contains("${roomId}"))
                {
                    // A null room id becomes an empty string so the placeholder is still removed.
                    mUrl = mUrl.replace("${roomId}", RoomDataCenter.getInstance().getRoomId() == null ? "" : RoomDataCenter.getInstance().getRoomId());
                }
                if (mUrl.contains("${country}"))
                {
                    // Country comes from the system locale, not the app language.
                    mUrl = mUrl.replace("${country}", MultiLanguages.getSystemLanguage(ApplicationSingleton.getInstance.getApplication()).getCountry());
                }
                if (mUrl.contains("${tab}"))
                {
                    // Both ${name} above and ${appName} receive the same app name.
                    mUrl = mUrl.replace("${tab}", tab);
                }
            }
        }
        catch (Exception e)
        {
        }
        // Runs even when no placeholders matched, so every loaded URL goes through this step.
        mUrl = StringUtil.setUrlAppendProjectId(mUrl);
        // In preview mode one of two fixed hosts is swapped for the pre-release host. The first
        // host is checked first, and only one branch can apply.
        if (BaseApi.isPreviewEncrypt())
        {
            if (mUrl.contains("webapp.sampleco.example"))
            {
                mUrl = mUrl.replace("webapp.sampleco.example", HttpUrlProvider.getPreHostOfficialUrl());
            }
            else if (mUrl.contains("webappend.sampleco.example"))
            {
                mUrl = mUrl.replace("webappend.sampleco.example", HttpUrlProvider.getPreHostOfficialUrl());
            }
        }
        mWebview.loadUrl(mUrl);

        // A non-empty ratio string such as "16:9" is applied as the WebView's ConstraintLayout
        // dimensionRatio.
        final String ratio = getArguments().getString("HTML_RATIO");
        if (!TextUtils.isEmpty(ratio))
        {
            // The listener fires on each layout pass; the null check covers passes after onDismiss
            // has cleared mWebview.
            mWebview.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
                if (mWebview != null)
                {
                    ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) mWebview.getLayoutParams();
                    layoutParams.dimensionRatio = ratio;
                    mWebview.setLayoutParams(layoutParams);
                }
            });
        }
        // Reapplies the app's selected language to the context once the WebView has been set up.
        AppUtil.setAppLanguage(getContext(), MultiLanguages.getAppLanguage(ApplicationSingleton.getInstance.getApplication()));
    }

    /**
     * Posting to the WebView queues the script on the UI thread, so callers on any thread can use
     * it. The null check is repeated inside the post because the dialog may be dismissed between
     * posting and running, and empty scripts are skipped.
     */
    public void loadJS(final String script)
    {
        try
        {
            if (mWebview != null)
            {
                mWebview.post(() -> {
                    if (mWebview != null && !TextUtils.isEmpty(script))
                    {
                        mWebview.loadUrl(script);
                    }
                });
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Returns false when the back press was handled inside the page; otherwise calls the page's
     * androidGoHome and defers to the parent's result.
     */
    @Override
    public boolean onBackPressedSupport()
    {
        try
        {
            if (mWebview != null && mWebview.canGoBack())
            {
                // POST pages: if the current entry is the start URL, the parent handles it. If the
                // entry just before is the start URL, history is cleared and the page's
                // backPageAction runs instead of going back onto the start entry. Example: history
                // [mUrl, A, B] at index 2 goes back to A; at A (index 1) the previous item equals
                // mUrl, so backPageAction runs.
                if (TextUtils.equals(mHttpMethod, HTTP_POST))
                {
                    WebBackForwardList webBackForwardList = mWebview.copyBackForwardList();
                    int currentIndex = webBackForwardList.getCurrentIndex();
                    WebHistoryItem currentItem = webBackForwardList.getCurrentItem();
                    if (TextUtils.equals(currentItem.getUrl(), mUrl))
                    {
                        return super.onBackPressedSupport();
                    }
                    else
                    {
                        int backItemIndex = currentIndex - 1;
                        if (backItemIndex >= 0)
                        {
                            WebHistoryItem backItem = webBackForwardList.getItemAtIndex(backItemIndex);
                            if (TextUtils.equals(backItem.getUrl(), mUrl))
                            {
                                mWebview.clearHistory();
                                mWebview.loadUrl("javaScript:backPageAction()");
                            }
                            else
                            {
                                mWebview.goBack();
                            }
                        }
                        else
                        {
                            mWebview.goBack();
                        }
                    }
                }
                else
                {
                    // Non-POST pages: the page is notified first, then the WebView steps back one
                    // entry.
                    mWebview.loadUrl("javaScript:backPageAction()");
                    mWebview.goBack();
                }
                return false;
            }
            if (mWebview != null)
            {
                mWebview.loadUrl("javaScript:androidGoHome()");
            }
            return super.onBackPressedSupport();
        }
        catch (Exception e)
        {

            // Any failure while inspecting history falls back to the same path as having no
            // history.
            if (mWebview != null)
            {
                mWebview.loadUrl("javaScript:androidGoHome()");
            }
            return super.onBackPressedSupport();
        }
    }

    /**
     * Any non-empty DIALOG_FULL_SCREEN value switches to the frameless full-screen style. It has
     * to be set here because setStyle only takes effect before the dialog is created.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
        {
            String fullScreen = getArguments().getString("DIALOG_FULL_SCREEN");
            if (!TextUtils.isEmpty(fullScreen))
            {
                setStyle(DialogFragment.STYLE_NO_FRAME, R.style.FullScreenDialog);
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // Only ACTION_UP of the back key is handled, so one press acts once. In game mode it
        // always opens the finish-game confirmation. Otherwise it walks the page history when
        // there is any and dismisses when there is none; the key is consumed either way.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
        {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
            {
                if (isFromGame)
                {
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)
                    {
                        RoomDataCenter.getInstance().getController().showFinishGameConfirmDialog(null);
                        return true;
                    }
                }
                else if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)
                {
                    if (mWebview != null && mWebview.canGoBack())
                    {
                        // The boolean result is ignored; the key event is still consumed below.
                        onBackPressedSupport();
                    }
                    else
                    {
                        dismissAllowingStateLoss();
                    }
                    return true;
                }
                return false;
            }
        });
        return dialog;
    }

    @Override
    public void onDestroyView()
    {
        // Mirrors the registration in onResume; the guard avoids an error when the fragment never
        // reached onResume.
        if (EventBus.getDefault().isRegistered(this))
        {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroyView();
        // After the view is gone, the room's gold display is refreshed and the room's loading flag
        // is reset.
        RoomDataCenter.getInstance().getController().updateGold();
        RoomDataCenter.getInstance().setHkysLoading(false);
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog)
    {
        // JavaScript is disabled before destroy so no further page script reaches the bridge.
        // Nulling these fields is what the null checks in the event handlers and clients rely on.
        super.onDismiss(dialog);
        if (mWebview != null)
        {
            mWebview.getSettings().setJavaScriptEnabled(false);
            mWebview.clearHistory();
            mWebview.removeAllViews();
            mWebview.destroy();
            mWebview = null;
        }
        if (mPbProgress != null)
        {
            mPbProgress = null;
        }
        if (mPermissions != null)
        {
            mPermissions = null;
        }
        if (mPresenter != null)
        {
            mPresenter = null;
        }
    }

    @Subscribe
    public void onEvent(EventFinishGameConfirm event)
    {
        dismissAllowingStateLoss();
    }

    /**
     * Only events whose bridgeName matches this dialog's bridge and whose title is empty are
     * handled. Type "7" or "35" dismisses, "8" opens the finish-game confirmation, "19" posts
     * EventJoinRoom for event.roomId, "21" opens the wallet, "31" returns the diamond balance,
     * "32" opens event.url in another app, and "36" shows an animation. Any other type is ignored.
     */
    @Subscribe
    public void onEventMainThread(final EventJsContent event)
    {
        if (!TextUtils.equals(bridgeName, event.bridgeName))
        {
            return;
        }
        getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (TextUtils.isEmpty(event.title))
                {
                    if (TextUtils.equals(event.type, "7"))
                    {
                        dismissAllowingStateLoss();
                    }
                    else if (TextUtils.equals(event.type, "8"))
                    {
                        RoomDataCenter.getInstance().getController().showFinishGameConfirmDialog(null);
                    }
                    else if (TextUtils.equals(event.type, "19"))
                    {
                        String roomId = event.roomId;
                        EventBus.getDefault().post(new EventJoinRoom(roomId, ""));
                    }
                    else if (TextUtils.equals(event.type, "21"))
                    {
                        // Check Activity
                        if (AppUtil.checkActivityDestroy(getContext()))
                            return;

                        Navigator.navToWallet(getContext());
                    }
                    else if (TextUtils.equals(event.type, "31"))
                    {
                        // Example: a diamond balance of 120 produces
                        // "javascript:balanceCallback(120)".
                        StringBuilder sb = new StringBuilder("javascript:balanceCallback(");
                        sb.append(UserAccountProvider.instance().getDiamond()).append(")");
                        loadJS(sb.toString());
                    }
                    else if (TextUtils.equals(event.type, "32"))
                    {
                        // A bad URL or a missing handler app is silently ignored here, unlike
                        // startOtherWeb, which dismisses the dialog.
                        try
                        {
                            Uri uri = Uri.parse(event.url);
                            Intent system = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(system);
                        }
                        catch (Exception e)
                        {

                        }
                    }
                    else if (TextUtils.equals(event.type, "35"))
                    {
                        dismissAllowingStateLoss();
                    }
                    else if (TextUtils.equals(event.type, "36"))
                    {
                        showAnimation(event.url);
                    }
                }
            }
        });
    }

    private class MyWebViewClient extends WebViewClient
    {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
        {
            return super.shouldOverrideUrlLoading(view, request);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // URLs with either of these two external payment-app schemes go to startOtherWeb, and
            // true is returned so the WebView does not try to load them itself. All other URLs get
            // the default handling.
            if (url.startsWith("weixin://wap/pay?"))
            {
                startOtherWeb(url);
                return true;
            }
            if (url.startsWith("alipays://platformapi"))
            {
                startOtherWeb(url);
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            super.onPageFinished(view, url);
            if (mWebview != null)
            {
                mWebview.loadUrl("javascript:setVersion('4.3.3')");
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
        {
            super.onReceivedError(view, request, error);
        }
    }

    private class MyWebChromeClient extends WebChromeClient
    {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result)
        {
            if (!AppUtil.checkActivityDestroy(getActivity()))
            {
                Dialog dialog = DialogProvider.showSimpleDialog(getContext(), message, "确定",
                        v -> result.confirm());
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
                {
                    @Override
                    public void onCancel(DialogInterface dialog)
                    {
                        result.cancel();
                    }
                });
                dialog.show();
            }
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result)
        {
            if (!AppUtil.checkActivityDestroy(getActivity()))
            {
                Dialog dialog = DialogProvider.showSimpleDialog(getContext(), message, "确定",
                        "取消",
                        v -> result.confirm(), v -> result.cancel());
                dialog.setOnCancelListener(dialogInterface -> {
                    result.cancel();
                });
                dialog.show();
            }
            return true;
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue,
                final JsPromptResult result)
        {
            if (!AppUtil.checkActivityDestroy(getActivity()))
            {
                Dialog dialog = DialogProvider.showSimpleDialog(getContext(), message, "确定",
                        v -> result.confirm());
                dialog.setOnCancelListener(dialogInterface -> result.cancel());
                dialog.show();
            }
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress)
        {
            if (mPbProgress != null)
            {
                if (newProgress == 100)
                {
                    mPbProgress.setVisibility(View.INVISIBLE);
                }
                else
                {
                    mPbProgress.setVisibility(View.VISIBLE);
                    mPbProgress.setProgress(newProgress);
                }
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                WebChromeClient.FileChooserParams fileChooserParams)
        {
            mFilePathCallBack = filePathCallback;
            if (checkPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {
                showSelectDialog();
            }
            else
            {
                mPermissions.request(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .compose(RxSchedulersHelper.<Boolean>threadOnIOMain())
                        .subscribe(granted ->
                        {
                            if (granted)
                            {
                                showSelectDialog();
                            }
                            else
                            {
                                TopLevelKt.toast("请在设置中开启读取相机和相册权限");
                            }
                        });
            }
            return true;
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage)
        {
            return super.onConsoleMessage(consoleMessage);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if (mWebview != null)
        {
            mWebview.onResume();
        }
        if (!EventBus.getDefault().isRegistered(this))
        {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        if (mWebview != null)
        {
            mWebview.onPause();
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
        if (getDialog() != null && getDialog().getWindow() != null)
        {
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        if (getArguments() != null)
        {
            String fullScreen = getArguments().getString("DIALOG_FULL_SCREEN");
            if (!TextUtils.isEmpty(fullScreen))
            {
                if (getDialog() != null && getDialog().getWindow() != null)
                {
                    // R.id.rootView01
                    CardView rootView01 = mRootView.findViewById(R.id.rootView01);
                    ViewGroup.MarginLayoutParams layoutParams_rootView01 = (ConstraintLayout.LayoutParams) rootView01
                            .getLayoutParams();
                    layoutParams_rootView01.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    layoutParams_rootView01.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    rootView01.setLayoutParams(layoutParams_rootView01);

                    // R.id.rootView02
                    ConstraintLayout rootView02 = mRootView.findViewById(R.id.rootView02);
                    ViewGroup.LayoutParams rootView02LayoutParams = (FrameLayout.LayoutParams) rootView02
                            .getLayoutParams();
                    rootView02LayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    rootView02LayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    rootView02.setLayoutParams(rootView02LayoutParams);

                    // R.id.wb_js
                    X5WebView wb_js = mRootView.findViewById(R.id.wb_js);
                    ConstraintLayout.LayoutParams wb_js_layoutParams = new ConstraintLayout.LayoutParams(
                            ConstraintLayout.LayoutParams.MATCH_PARENT,
                            ConstraintLayout.LayoutParams.MATCH_PARENT);
                    wb_js_layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
                    wb_js_layoutParams.dimensionRatio = null;
                    wb_js.setLayoutParams(wb_js_layoutParams);
                }
            }
        }
    }

    @Override
    public void updateWebToken(String token)
    {
        if (mWebview == null)
            return;
        JSONObject jsonObject = new JSONObject();
        try
        {
            jsonObject.put("userId", UserAccountProvider.instance().getUserId());
            jsonObject.put("tk", token);
            mWebview.loadUrl(String.format(Locale.ENGLISH, "javascript:updateWebToken(%s)", jsonObject));
        }
        catch (JSONException e)
        {

            e.printStackTrace();
        }
    }

    @Subscribe
    public void onEvent(EventWebAnimationCallBack event)
    {
        StringBuilder sb = new StringBuilder("javascript:animationCallback()");
        loadJS(sb.toString());
    }

    @Subscribe
    public void onEvent(EvenUpdateWebToken event)
    {
        if (mWebview == null)
            return;
        mPresenter.getWebToken();
    }

    @Subscribe
    public void onEventMainThread(EventMemberPaySuccess event)
    {
        if (mWebview != null)
        {
            mWebview.post(() -> {
                if (mWebview != null)
                {
                    mWebview.loadUrl(mUrl);
                }
            });
        }
    }

    @Subscribe
    public void onEvent(EventBackPag event)
    {
        try
        {
            if (mWebview != null && event != null)
            {
                mWebview.post(() -> Navigator.navToMyBag(getContext()));
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Subscribe
    public void onEventMainThread(EventExchangeLifeCardSuccess event)
    {
        if (mWebview != null)
        {
            mWebview.post(() -> mWebview.loadUrl("javascript:exchangeLifeCardSuccess()"));
        }
    }

    @Subscribe
    public void onEvent(EventWebShareResult event)
    {
        StringBuilder sb = new StringBuilder("javascript:shareCallback(");
        sb.append(event.result).append(")");
        loadJS(sb.toString());
    }

    @Subscribe
    public void onEvent(EventDiamondUpdate event)
    {
        StringBuilder sb = new StringBuilder("javascript:updateDiamond(");
        sb.append(UserAccountProvider.instance().getDiamond()).append(")");
        loadJS(sb.toString());
    }

    @Subscribe
    public void onEvent(EventCrystalUpdate event)
    {
        StringBuilder sb = new StringBuilder("javascript:updateCrystal(");
        sb.append(UserAccountProvider.instance().getCrystal()).append(")");
        loadJS(sb.toString());
    }

    @Subscribe
    public void onEvent(EventGoldUpdate event)
    {
        StringBuilder sb = new StringBuilder("javascript:updateGold(");
        sb.append(UserAccountProvider.instance().getGold()).append(")");
        loadJS(sb.toString());
    }

    @Subscribe
    public void onEvent(EventHkysPaySuccessed event)
    {
        StringBuilder sb = new StringBuilder("javascript:updateCoin()");
        loadJS(sb.toString());
    }

    @Override
    public Lifecycle getLifecycleOwner()
    {
        return getLifecycle();
    }

    @Override
    public void showLoading()
    {
        try
        {
            ((BaseActivity) getContext()).showLoadingDialog();
        }
        catch (Exception e)
        {
        }
    }

    @Override
    public void hideLoading()
    {
        try
        {
            ((BaseActivity) getContext()).dismissLoadingDialog();
        }
        catch (Exception e)
        {
        }
    }
}
