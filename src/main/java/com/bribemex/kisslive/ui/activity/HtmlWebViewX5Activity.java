/*
 * Hosts a web page inside the app and links it to native features in both directions. The launch
 * URL from the intent extras has its placeholders filled and its host rewritten, then loads in a
 * WebView whose JavaScript interface and clients are set up in webViewSetting. The page asks for
 * native actions through the bridge, which arrive here as EventBus events while the activity is
 * resumed: pickers, dialogs, navigation and balance queries. Results go back to the page by
 * running javascript: URLs through loadJS. A picked image can be cropped, is compressed, then
 * uploaded, and each stage reports to the page by name.
 */
package com.bribemex.kisslive.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.activity.result.ActivityResultLauncher;
import androidx.lifecycle.Lifecycle;

import cn.dranovel.other.utils.ApplicationSingleton;
import cn.dranovel.other.utils.OtherTools;
import cn.dranovel.simple_network_engine.other.DebugLog;

import com.canhub.cropper.CropImageContract;
import com.canhub.cropper.CropImageContractOptions;
import com.canhub.cropper.CropImageView;
import com.bribemex.kisslive.R;
import com.bribemex.kisslive.app.AppApplication;
import com.bribemex.kisslive.app.CommonInfoProvider;
import com.bribemex.kisslive.engine.WebJSBridge;
import com.bribemex.kisslive.engine.provider.UserAccountProvider;
import com.bribemex.kisslive.eventbus.EvenSetLanguage;
import com.bribemex.kisslive.eventbus.EvenUpdateWebToken;
import com.bribemex.kisslive.eventbus.EventBackPag;
import com.bribemex.kisslive.eventbus.EventCrystalUpdate;
import com.bribemex.kisslive.eventbus.EventDiamondUpdate;
import com.bribemex.kisslive.eventbus.EventExchangeLifeCardSuccess;
import com.bribemex.kisslive.eventbus.EventGoldUpdate;
import com.bribemex.kisslive.eventbus.EventHaveMethods;
import com.bribemex.kisslive.eventbus.EventJoinRoom;
import com.bribemex.kisslive.eventbus.EventJsContent;
import com.bribemex.kisslive.eventbus.EventMemberPaySuccess;
import com.bribemex.kisslive.eventbus.EventRelationExpandSuccess;
import com.bribemex.kisslive.eventbus.EventRelationFinishSuccess;
import com.bribemex.kisslive.eventbus.EventSetAppWebTitle;
import com.bribemex.kisslive.eventbus.EventShowRelationCandidate;
import com.bribemex.kisslive.eventbus.EventShowRelationDirections;
import com.bribemex.kisslive.eventbus.EventShowRelationExpand;
import com.bribemex.kisslive.eventbus.EventShowRelationFinish;
import com.bribemex.kisslive.eventbus.EventShowRelationInvite;
import com.bribemex.kisslive.eventbus.EventWebGetAppVersion;
import com.bribemex.kisslive.eventbus.EventWebStatusBarTextColorWhite;
import com.bribemex.kisslive.eventbus.EventWebSystembarHeight;
import com.bribemex.kisslive.eventbus.EventWebSystembarHeightAndTitle;
import com.bribemex.kisslive.model.Code;
import com.bribemex.kisslive.model.EventWebShareResult;
import com.bribemex.kisslive.navigate.NativeDataHolder;
import com.bribemex.kisslive.navigate.Navigator;
import com.bribemex.kisslive.net.HttpUrlProvider;
import com.bribemex.kisslive.net.apis.BaseApi;
import com.bribemex.kisslive.net.bean.resp.RespAppShare;
import com.bribemex.kisslive.net.okhttp.RxSchedulersHelper;
import com.bribemex.kisslive.nim.common.util.media.ImageUtil;
import com.bribemex.kisslive.presenter.PresenterJs;
import com.bribemex.kisslive.room.data.RoomDataCenter;
import com.bribemex.kisslive.ui.activity.base.BaseActivity;
import com.bribemex.kisslive.ui.view.SystemBarPlaceHolder;
import com.bribemex.kisslive.ui.view.TitleViewWeb;
import com.bribemex.kisslive.ui.view.ViewJs;
import com.bribemex.kisslive.ui.view.X5WebView;
import com.bribemex.kisslive.ui.widget.dialog.DialogProvider;
import com.bribemex.kisslive.ui.widget.dialog.RelationExpandDialog;
import com.bribemex.kisslive.ui.widget.dialog.RelationFinishDialog;
import com.bribemex.kisslive.ui.widget.dialog.RelationOperateDialog;
import com.bribemex.kisslive.ui.widget.dialog.WebDialog;
import com.bribemex.kisslive.util.AppUtil;
import com.bribemex.kisslive.util.CollectionUtil;
import com.bribemex.kisslive.util.FileUtil;
import com.bribemex.kisslive.util.GlideEngine;
import com.bribemex.kisslive.util.StringUtil;
import com.bribemex.kisslive.util.TopLevelKt;
import com.bribemex.kisslive.util.UploadUtil;
import com.bribemex.kisslive.util.crop.CropCanhubUtil;
import com.hjq.language.MultiLanguages;
import com.huantansheng.easyphotos.models.album.entity.Photo;

import com.huantansheng.easyphotos.EasyPhotos;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import io.reactivex.Observable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

/**
 * Implements ViewJs so that PresenterJs, attached in initView, can call back into this activity
 * for the web token and the loading dialog.
 */
public class HtmlWebViewX5Activity extends BaseActivity implements ViewJs {
    /**
     * Values that the HTML_METHOD extra (mHttpMethod) is compared with; of the two, only POST
     * changes how onBackPressed walks the history.
     */
    public static final String HTTP_GET = "GET";
    public static final String HTTP_POST = "POST";
    /**
     * Request code for the generic content picker opened for the page's own file input;
     * onActivityResult handles it first and returns early.
     */
    private static final int REQUEST_IMAGE = 110;
    /**
     * Request code for the friend chooser opened by EventShowRelationCandidate; its result builds
     * the relation invite dialog.
     */
    private static final int REQUEST_RELATION = 99999;
    private static final String TAG = "[WebView]";
    /**
     * Views bound in initView. onDestroy sets them to null, and mWebview being null is what makes
     * later posted scripts and event handlers do nothing.
     */
    TitleViewWeb mLayoutTitle;
    X5WebView mWebview;
    ProgressBar mPbProgress;
    LinearLayout mRoot;
    /**
     * Comes from the HTML_NOBILITY extra, or from the account's value when that extra is absent;
     * it is used only to fill the ${nobility} placeholder.
     */
    private String nobility;

    private String mTitle;
    private String mUrl;
    private String mHttpMethod;
    /**
     * Set by onShowFileChooser and answered once when the REQUEST_IMAGE result arrives, then
     * cleared so the same callback is never answered twice.
     */
    private ValueCallback<Uri[]> mFilePathCallBack;
    private PresenterJs mPresenter;
    /**
     * Share payload the page sends through EventJsContent. While it is non-null the title bar
     * shows a share icon that opens the share screen.
     */
    private RespAppShare shareData;
    /**
     * One name serves two purposes: the JavaScript interface is registered under it, and
     * EventJsContent events carrying any other bridge name are ignored here.
     */
    private String bridgeName = "UME";
    /**
     * Holds the relation type between starting the friend chooser and handling its
     * REQUEST_RELATION result.
     */
    private static String relationType = "";

    /**
     * Decides which upload callbacks the page receives, the ImgVideo variants or the plain Img
     * ones. Every EventJsContent resets it to false, and only type "37" sets it to true.
     */
    private boolean isSelectVideoSupport = false;//是否为视频上传
    /**
     * Longest video allowed, in seconds; type "37" events overwrite the default of 60 with their
     * own duration.
     */
    private int videoDuration = 60;

    private String fromUserId;
    private String toUserId;
    /**
     * Registered in onCreate. beginCrop launches it, and its result goes through handleCropResult
     * into compress as an image.
     */
    private ActivityResultLauncher<CropImageContractOptions> avatarCropLauncher;
    /**
     * MediaStore URI created just before the system camera starts on API 33 and above. The camera
     * writes the photo there, so onActivityResult reads the photo back from this field.
     */
    Uri tempCameraFile = null;
    /**
     * Set by whichever picker dialog opened last. When the result returns it decides between
     * cropping first and compressing straight away.
     */
    boolean isCrop = false;
    /**
     * Created on the first upload and reused afterwards.
     */
    private UploadUtil uploadUtil;

    /**
     * A null path does nothing. The string is parsed as a Uri only to check that it has a last
     * path segment; the File itself is built from the raw path. The crop is square (1:1) with a
     * 500 by 500 output, e.g. "/storage/a/x.jpg" has the segment "x.jpg" and is cropped.
     */
    private void beginCrop(String url) {
        if (url == null) {
            return;
        }
        Uri uri = Uri.parse(url);
        if (uri.getLastPathSegment() != null) {
            File file = new File(url);
            CropImageContractOptions contractOptions = CropCanhubUtil.INSTANCE.buildCropContractOptions(file, 1f, 1f, 500, 500);
            avatarCropLauncher.launch(contractOptions);

        }
    }

    /**
     * An empty or null path shows the picker error toast and stops. Videos skip compression and go
     * straight to upload. Images pass through Luban, which leaves files under about 200 KB as they
     * are, and write their output to the image cache directory.
     */
    private void compress(String path, boolean isVideo) {
        if (TextUtils.isEmpty(path)) {
            TopLevelKt.toast(R.string.picker_image_error);
            return;
        }
        if (isVideo){
            uploadImage(path,isVideo);
            return;
        }
        Luban.with(HtmlWebViewX5Activity.this).ignoreBy(200).load(path).setTargetDir(FileUtil.getImageCachePath()).
                setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(File file) {
                        // This local path shadows the parameter and points at the compressed file
                        // that gets uploaded.
                        String path = file.getAbsolutePath();
                        uploadImage(path,isVideo);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On a compression failure the upload still happens, using the original
                        // uncompressed path from the method parameter.
                        uploadImage(path,isVideo);
                    }
                }).launch();
    }

    /**
     * An empty URL is ignored; the animation screen opens with the application context, not this
     * activity.
     */
    private void showAnimation(String animationUrl) {
        if (!TextUtils.isEmpty(animationUrl)) {
            Navigator.navToWebAnimation(AppApplication.mContext, animationUrl);
        }
    }

    /**
     * Does nothing unless relation info exists and has a rule URL. The tab string ("0" to "4") is
     * the one mapped from the relation type in EventShowRelationDirections.
     */
    private void showRelationDirectionsDialog(String tab) {
        if (CommonInfoProvider.relationInfo == null) {
            return;
        }
        if (TextUtils.isEmpty(CommonInfoProvider.relationInfo.ruleDetailJumpUrl)) {
            return;
        }

        WebDialog webDialog = new WebDialog();
        Bundle data = new Bundle();
        data.putString("HTML_URL", CommonInfoProvider.relationInfo.ruleDetailJumpUrl);
        // Ratio handed to WebDialog along with the URL and tab.
        data.putString("HTML_RATIO", "1:1.5");
        data.putString("HTML_TAB", tab);
        webDialog.setArguments(data);
        webDialog.show(getSupportFragmentManager(), "showRelationDirectionsDialog", this);
    }

    private void showRelationExpandDialog() {
        RelationExpandDialog relationExpandDialog = new RelationExpandDialog();
        relationExpandDialog.show(getSupportFragmentManager(), "RelationExpandDialog", this);
    }

    /**
     * All three values must be non-empty, or no dialog appears. The data reaches the dialog
     * through NativeDataHolder under the dialog's own key, not through fragment arguments.
     */
    private void showRelationFinishDialog(String relationType, String expireTime, String ruleJumpUrl) {
        if (TextUtils.isEmpty(relationType) || TextUtils.isEmpty(expireTime) || TextUtils.isEmpty(ruleJumpUrl)) {
            return;
        }
        RelationFinishDialog.RelationFinish relationFinish = new RelationFinishDialog.RelationFinish(relationType, expireTime, ruleJumpUrl);
        NativeDataHolder.saveData(RelationFinishDialog.getRelationFinish(), relationFinish);
        RelationFinishDialog relationFinishDialog = new RelationFinishDialog();
        relationFinishDialog.show(getSupportFragmentManager(), "RelationFinishDialog", this);
    }

    /**
     * Returns early unless type, id, name and head are all non-empty. The invite is stored in
     * NativeDataHolder for the dialog to read, with the boolean fixed to true and the last field
     * empty.
     */
    private void showRelationOperateDialog(String relationType, String userId, String userName, String userHead) {
        if (TextUtils.isEmpty(relationType) || TextUtils.isEmpty(userId) ||
                TextUtils.isEmpty(userName) || TextUtils.isEmpty(userHead)) {
            return;
        }
        RelationOperateDialog.RelationInvite relationInvite = new RelationOperateDialog.RelationInvite(relationType, true, userId, userName, userHead, "");
        NativeDataHolder.saveData(RelationOperateDialog.getRelationInvite(), relationInvite);
        RelationOperateDialog relationOperateDialog = new RelationOperateDialog();
        relationOperateDialog.show(getSupportFragmentManager(), "RelationOperateDialog", this);
    }

    /**
     * Opens any openable content of any MIME type. The result comes back under REQUEST_IMAGE and
     * goes to the page's pending file callback, not to the upload pipeline.
     */
    private void showSelectDialog() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.setType("*/*");
        i.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(i, REQUEST_IMAGE);
    }

    @SuppressLint("AutoDispose")
    private void showSelectImage(Boolean isCrop) {
        // Shows a camera/gallery choice. On API 33 and above the camera path uses the system
        // camera with a fresh MediaStore URI and the gallery path uses the system album, each only
        // after permission is granted. Below API 33 EasyPhotos handles both through the app's file
        // provider. Results arrive under REQUEST_TAKE_PHOTO or REQUEST_SELECT_IMAGE.
        DebugLog.e("ZAROQTMKKPQV", "_");
        DebugLog.e("ZAROQTMKKPQV", "showSelectImage --> isCrop = " + isCrop);
        // Stored before the dialog shows because the choice returns asynchronously through
        // onActivityResult.
        this.isCrop = isCrop;
        DialogProvider.createFilterDialog(
                item -> {
                        // Labels are compared with the localized strings, so the order of the item
                        // array passed below doesn't matter. Any item other than camera falls into
                        // the gallery branch.
                        if (getString(R.string.camera).equals(item)) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                getPermissions().request(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO).subscribe(hasPermission -> {
                                    if (hasPermission) {
                                        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                        // The URI has to exist before the camera starts, because
                                        // the returned intent carries no path and onActivityResult
                                        // reads tempCameraFile instead.
                                        tempCameraFile = FileUtil.createImageUri(HtmlWebViewX5Activity.this);
                                        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, tempCameraFile);
                                        // Lets the camera app read and write the MediaStore URI
                                        // passed as EXTRA_OUTPUT.
                                        cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                        startActivityForResult(cameraIntent, Code.REQUEST_TAKE_PHOTO);
                                    } else {
                                        TopLevelKt.toast(R.string.photo_permission);

                                    }
                                });
                            } else {
                                EasyPhotos.createCamera(HtmlWebViewX5Activity.this, true)
                                        .setFileProviderAuthority("com.bribemex.kisslive.provider")
                                        .start(Code.REQUEST_TAKE_PHOTO);
                            }

                        } else {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                getRxPermissions().request(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO).compose(RxSchedulersHelper.threadOnIOMain()).subscribe(hasPermission -> {
                                    if (hasPermission) {
                                        OtherTools.openSystemAlbum(HtmlWebViewX5Activity.this, Code.REQUEST_SELECT_IMAGE);
                                    } else {
                                        TopLevelKt.toast(R.string.photo_permission);
                                    }
                                });
                            } else {
                                // EasyPhotos album with the puzzle, GIF and clean menus turned
                                // off.
                                EasyPhotos.createAlbum(HtmlWebViewX5Activity.this, true, false, GlideEngine.getInstance()).setFileProviderAuthority("com.bribemex.kisslive.provider")
                                        .setPuzzleMenu(false)
                                        .setGif(false)
                                        .setCleanMenu(false)
                                        .start(Code.REQUEST_SELECT_IMAGE);
                            }

                        }

                }, new String[]{getString(R.string.camera), getString(R.string.gallery)})
                .show(getSupportFragmentManager(), "PhotoDialog", this);
    }


    //空间选择视频和图片
    @SuppressLint("AutoDispose")
    private void showSelectImageAndVideo(Boolean isCrop) {
        // Same flow as showSelectImage, plus a third video option. Each label is matched
        // explicitly here, so an unmatched label does nothing. Video picks return under
        // REQUEST_SELECT_VIDEO, where their duration is checked against videoDuration before
        // upload.
        DebugLog.e("ZAROQTMKKPQV", "_");
        DebugLog.e("ZAROQTMKKPQV", "showSelectImage --> isCrop = " + isCrop);
        this.isCrop = isCrop;
        DialogProvider.createFilterDialog(
                item -> {
                        if (getString(R.string.camera).equals(item)) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                getPermissions().request(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO).subscribe(hasPermission -> {
                                    if (hasPermission) {
                                        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                        tempCameraFile = FileUtil.createImageUri(HtmlWebViewX5Activity.this);
                                        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, tempCameraFile);
                                        cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                        startActivityForResult(cameraIntent, Code.REQUEST_TAKE_PHOTO);
                                    } else {
                                        TopLevelKt.toast(R.string.photo_permission);

                                    }
                                });
                            } else {
                                EasyPhotos.createCamera(HtmlWebViewX5Activity.this, true)
                                        .setFileProviderAuthority("com.bribemex.kisslive.provider")
                                        .start(Code.REQUEST_TAKE_PHOTO);
                            }

                        } else if (getString(R.string.gallery).equals(item)) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                getRxPermissions().request(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO).compose(RxSchedulersHelper.threadOnIOMain()).subscribe(hasPermission -> {
                                    if (hasPermission) {
                                        OtherTools.openSystemAlbum(HtmlWebViewX5Activity.this, Code.REQUEST_SELECT_IMAGE);
                                    } else {
                                        TopLevelKt.toast(R.string.photo_permission);
                                    }
                                });
                            } else {
                                EasyPhotos.createAlbum(HtmlWebViewX5Activity.this, true, false, GlideEngine.getInstance()).setFileProviderAuthority("com.bribemex.kisslive.provider")
                                        .setPuzzleMenu(false)
                                        .setGif(false)
                                        .setCleanMenu(false)
                                        .start(Code.REQUEST_SELECT_IMAGE);
                            }

                        } else if (getString(R.string.video_easy_photos).equals(item)) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                getRxPermissions().request(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO).compose(RxSchedulersHelper.threadOnIOMain()).subscribe(hasPermission -> {
                                    if (hasPermission) {
                                        Intent intent = new Intent(MediaStore.ACTION_PICK_IMAGES);
                                        intent.setType("video/*");
                                        startActivityForResult(intent, Code.REQUEST_SELECT_VIDEO);
                                    } else {
                                        TopLevelKt.toast(R.string.photo_permission);
                                    }
                                });
                            } else {
                                // Below API 33, EasyPhotos is limited to one item and filtered to
                                // videos.
                                EasyPhotos.createAlbum(HtmlWebViewX5Activity.this, true, false, GlideEngine.getInstance()).setFileProviderAuthority("com.bribemex.kisslive.provider").setCount(1).filter("video")
                                        .setPuzzleMenu(false)
                                        .setCleanMenu(false)
                                        .start(Code.REQUEST_SELECT_VIDEO);
                            }

                        }

                }, new String[]{getString(R.string.camera), getString(R.string.gallery), getString(R.string.video_easy_photos)})
                .show(getSupportFragmentManager(), "PhotoDialog", this);
    }

    /**
     * Without a share payload from the page, the click does nothing.
     */
    private void showShareDialog() {
        if (shareData != null) {
            Navigator.navToWebShare(mContext, shareData.title, shareData.content,
                    shareData.shareUrl, shareData.previewImg, shareData.canShareThirdParty, shareData.isFullPage, shareData.param);
        }
    }

    private void showShareExtra() {
        if (shareData != null) {
            // The icon's click reaches onExtraClick, set in initView, which calls showShareDialog.
            mLayoutTitle.setExtraDrawable(R.mipmap.ic_share);
            mLayoutTitle.requestLayout();
        }
    }

    /**
     * Hands the URL to whichever app handles ACTION_VIEW for it. If no app can take it, the
     * exception is caught and this activity finishes instead.
     */
    private void startOtherWeb(String url) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri uri = Uri.parse(url);
        intent.setData(uri);
        try {
            startActivity(intent);
        } catch (Exception e) {
            //处理未安装微信的异常
            finishActivity();
        }
    }

    /**
     * Tells the page the upload started, uploads under the "Image" label, then reports completion
     * or failure. Both callbacks stop if the activity is finishing or destroyed.
     * isSelectVideoSupport is read each time a callback runs, to choose between the ImgVideo and
     * Img function names.
     */
    private void uploadImage(String path,boolean isVideo) {
        DebugLog.e("ZAROQTMKKPQV", "_");
        DebugLog.e("ZAROQTMKKPQV", "HtmlWebViewX5Activity : uploadImage --> isMainThread = " + OtherTools.isMainThread() + ", path = " + path);
        if (uploadUtil == null) {
            uploadUtil = new UploadUtil();
        }
        if (isSelectVideoSupport) {
            loadJS("javascript:uploadImgVideoStart()");
        } else {
            loadJS("javascript:uploadImgStart()");
        }
        uploadUtil.upload(mContext, path, new UploadUtil.UploadCallback() {
            @Override
            public void onCompleted(String bucketName, String pathName) {
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                DebugLog.e("ZAROQTMKKPQV", "_");
                DebugLog.e("ZAROQTMKKPQV", "HtmlWebViewX5Activity : uploadImage : onCompleted --> isMainThread = " + OtherTools.isMainThread() + ", bucketName = " + bucketName + ", pathName = " + pathName);
                // Only the last path segment goes to the page, e.g. "bucket/dir/x.jpg" becomes
                // "x.jpg". With no "/", lastIndexOf gives -1 and the whole string is kept.
                pathName = pathName.substring(pathName.lastIndexOf("/") + 1);
                if (isSelectVideoSupport) {
                    loadJS("javascript:uploadImgVideoComplete(\"" + pathName + "\")");
                } else {
                    loadJS("javascript:uploadImgComplete(\"" + pathName + "\")");
                }

            }

            @Override
            public void onError() {
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                // toastNow is used so the failure message shows even while a JS failure callback
                // follows.
                TopLevelKt.toastNow(R.string.upload_failed);
                if (isSelectVideoSupport) {
                    loadJS("javascript:uploadImgVideoFailed()");
                } else {
                    loadJS("javascript:uploadImgFailed()");
                }
            }

            // Progress is not forwarded to the page.
            @Override
            public void onProgress(int progress) {

            }
        }, "Image");
    }

    /**
     * Runs only if the WebView was found. The user agent gets an app suffix with a fixed version
     * so pages can tell they run inside the app. JavaScript is turned on before the bridge is
     * added, and caching is off, so each load goes to the network.
     */
    private void webViewSetting() {
        if (mWebview != null) {
            WebSettings webSettings = mWebview.getSettings();
            // ua
            String pastUA = webSettings.getUserAgentString();
            webSettings.setUserAgentString(pastUA + "/example.kissLive/4.3.3");
            CookieManager.getInstance().setAcceptCookie(true);
            //支持js
            webSettings.setJavaScriptEnabled(true); // 如果访问的页面中有Javascript,则WebView必须设置支持Javascript
            // The bridge needs bridgeName set both on itself and as the interface name, so its
            // events match the filter in the EventJsContent handler.
            WebJSBridge webJSBridge = new WebJSBridge(mContext);
            webJSBridge.setBridgeName(bridgeName);
            mWebview.addJavascriptInterface(webJSBridge, bridgeName);

            //自适应屏幕

            webSettings.setUseWideViewPort(true);
            webSettings.setLoadWithOverviewMode(true);
            //支持js的弹窗
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            //支持多窗口
            webSettings.setSupportMultipleWindows(true);
            // LOAD_NO_CACHE makes each load fetch fresh content, including the reload after a
            // membership payment.
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            webSettings.setGeolocationEnabled(true);
            //大量使用localStorage等h5的离线存储方式， 那么开启数据库存储API权限
            webSettings.setDomStorageEnabled(true);
            //不支持缩放
            webSettings.setSupportZoom(false);
            //隐藏 webView 中自带的zoomer控件
            webSettings.setBuiltInZoomControls(false);
            webSettings.setDisplayZoomControls(false);
            //webView监听

            mWebview.setWebViewClient(new MyWebViewClient());
            mWebview.setWebChromeClient(new MyWebChromeClient());
            // 加载https和http内容
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        }

    }

    /**
     * Returns milliseconds read from the media metadata. The result is 0 when the key is missing
     * or reading fails, and the retriever is released in the finally block either way. Callers
     * divide by 1000 to compare with videoDuration.
     */
    public long getVideoDuration(Context context, Uri videoUri) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        long duration = 0;
        try {
            retriever.setDataSource(context, videoUri);
            String durationString = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (durationString != null) {
                duration = Long.parseLong(durationString);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return duration;
    }

    @Override
    protected void initData() {
        // Reads the page parameters from the intent extras. The title and fromUserId/toUserId are
        // used only for display and URL placeholders.
        mUrl = getIntent().getStringExtra("HTML_URL");
        mTitle = getIntent().getStringExtra("HTML_TITLE");
        mHttpMethod = getIntent().getStringExtra("HTML_METHOD");
        fromUserId = getIntent().getStringExtra("HTML_FROM_USERID");
        toUserId = getIntent().getStringExtra("HTML_TO_USERID");
        // The extra wins when it is present; otherwise the account's nobility is turned into a
        // string.
        nobility = getIntent().getStringExtra("HTML_NOBILITY") == null ? String.valueOf(UserAccountProvider.instance().getNobility()) : getIntent().getStringExtra("HTML_NOBILITY");
        webViewSetting();

        //填充 mTitle网页标题
        mLayoutTitle.setTitleText(mTitle);
        //动态获取替换
        try {
            // Each placeholder present is replaced in full (String.replace changes every
            // occurrence), e.g. "p?lang=${language}&uid=${userId}" gets the API language and user
            // id. A null replacement, such as a missing fromUserId extra, throws inside this try
            // and leaves the placeholders after it unreplaced.
            if (!TextUtils.isEmpty(mUrl)) {
                if (mUrl.contains("${language}")) {
                    mUrl = mUrl.replace("${language}", AppUtil.getAPILanguage());
                }
                if (mUrl.contains("${userId}")) {
                    mUrl = mUrl.replace("${userId}", UserAccountProvider.instance().getUserId());
                }
                if (mUrl.contains("${name}")) {
                    mUrl = mUrl.replace("${name}", AppUtil.getAppName(mContext));
                }
                if (mUrl.contains("${appName}")) {
                    mUrl = mUrl.replace("${appName}", AppUtil.getAppName(mContext));
                }
                if (mUrl.contains("${appVersion}")) {
                    mUrl = mUrl.replace("${appVersion}", "4.3.3");
                }
                if (mUrl.contains("${identity_id}")) {
                    mUrl = mUrl.replace("${identity_id}", UserAccountProvider.instance().getIdentityId());
                }
                if (mUrl.contains("${roomId}")) {
                    mUrl = mUrl.replace("${roomId}", RoomDataCenter.getInstance().getRoomId() == null ? "" : RoomDataCenter.getInstance().getRoomId());
                }
                if (mUrl.contains("${country}")) {
                    mUrl = mUrl.replace("${country}", MultiLanguages.getSystemLanguage(ApplicationSingleton.getInstance.getApplication()).getCountry());
                }
                if (mUrl.contains("${nobility}")) {
                    mUrl = mUrl.replace("${nobility}", nobility);
                }
                if (mUrl.contains("${fromUserId}")) {
                    mUrl = mUrl.replace("${fromUserId}", fromUserId);
                }
                if (mUrl.contains("${toUserId}")) {
                    mUrl = mUrl.replace("${toUserId}", toUserId);
                }
            }
        } catch (Exception e) {

        }
        // The project id is appended after substitution, so its value is never scanned for
        // placeholders.
        mUrl = StringUtil.setUrlAppendProjectId(mUrl);

        // The order of these two blocks matters. Under the CDN error flag either static host
        // becomes the pages host, and the preview block then turns the pages host into the preview
        // host. A static-one URL with both flags on therefore ends up on the preview host.
        if (CommonInfoProvider.imageCDNError) {
            if (mUrl.contains("static-one.example")) {
                mUrl = mUrl.replace("static-one.example", "pages.example");
            } else if (mUrl.contains("static-two.example")) {
                mUrl = mUrl.replace("static-two.example", "pages.example");
            }
        }
        if (BaseApi.isPreviewEncrypt()) {
            if (mUrl.contains("pages.example")) {
                mUrl = mUrl.replace("pages.example", HttpUrlProvider.getPreHostOfficialUrl());
            } else if (mUrl.contains("static-two.example")) {
                mUrl = mUrl.replace("static-two.example", HttpUrlProvider.getPreHostOfficialUrl());
            }
        }

        Log.e("BKKZNZTMVGCL", mUrl);
        if (mWebview != null) {
            mWebview.loadUrl(mUrl);
        }
        // Re-applies the app's chosen locale to this activity after the WebView is set up and the
        // page has started loading.
        Locale language = MultiLanguages.getAppLanguage(ApplicationSingleton.getInstance.getApplication());
        AppUtil.setAppLanguage(this, language);

    }

    @Override
    protected void initView() {
        // Besides binding views, this attaches the presenter so EvenUpdateWebToken can ask it for
        // a token.
        mLayoutTitle = findViewById(R.id.layout_title);
        mWebview = findViewById(R.id.web_view);
        mPbProgress = findViewById(R.id.pb_progress);
        mRoot = findViewById(R.id.root_view);
        mPresenter = new PresenterJs();
        mPresenter.attachToView(this);
        // In full screen the root stops fitting system windows, the bar becomes transparent and
        // the title bar is hidden. That also means no back or share clicks come from a title bar.
        if (getIntent().getBooleanExtra("HTML_FULL_SCREEN", false)) {
            //显示全屏
            mRoot.setFitsSystemWindows(false);
            setupSystemBar(R.color.transparent);
            mLayoutTitle.setVisibility(View.GONE);
        } else {
            //不是全屏
            // the page is laid out under the status bar (setupSystemBar): the title bar stands below it
            ((SystemBarPlaceHolder) findViewById(R.id.systemHolder)).initHeight();
            // Back from the title runs the same history logic as the system back key; the extra
            // action opens sharing.
            mLayoutTitle.setOnActionClickListener(new TitleViewWeb.OnActionClickListener() {
                @Override
                public void onBackClick(View view) {
                    onBackPressed();
                }

                @Override
                public void onExtraClick(View view) {
                    showShareDialog();
                }
            });
        }
    }

    /**
     * Safe to call from any thread because the script is posted to the WebView's queue. The posted
     * runnable checks mWebview again, since onDestroy may have set it to null in between, and
     * skips empty scripts. Scripts run as javascript: URLs through loadUrl.
     */
    public void loadJS(String js) {
        DebugLog.e("ZAROQTMKKPQV", "_");
        DebugLog.e("ZAROQTMKKPQV", "loadJS --> js = " + js);
        try {
            if (mWebview != null) {
                mWebview.post(() -> {
                    DebugLog.e("ZAROQTMKKPQV", "_");
                    DebugLog.e("ZAROQTMKKPQV", "loadJS --> post --> js = " + js);
                    if (mWebview != null && !TextUtils.isEmpty(js)) {
                        DebugLog.e("ZAROQTMKKPQV", "mWebview.loadUrl(js);");
                        mWebview.loadUrl(js);
                    }
                });
            }
        } catch (Exception e) {
            DebugLog.e("ZAROQTMKKPQV", "loadJS --> catchException = " + e.getMessage());
        }
    }

    /**
     * Dispatches on the request code. The page's file chooser is answered first, then camera,
     * gallery and video results, which go on to crop or compress, and then the friend chooser
     * result. Any exception in this dispatch, including from a null data intent, is printed and
     * swallowed.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        DebugLog.e("ZAROQTMKKPQV", "_");
        DebugLog.e("ZAROQTMKKPQV", "onActivityResult --> requestCode = " + requestCode + ", resultCode = " + resultCode + ", data = " + data);
        try {
            if (requestCode == REQUEST_IMAGE) {
                if (mFilePathCallBack != null) {
                    // The chooser result is parsed into the URI array the page's file input
                    // expects; clearing the callback afterwards keeps a second result from
                    // reaching it.
                    mFilePathCallBack.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
                    mFilePathCallBack = null;
                }
                return;
            }
            if (requestCode == Code.REQUEST_TAKE_PHOTO) {
                // On API 33 and above the photo is read from tempCameraFile, not from data. When
                // cropping was requested, only the URI's presence is checked before cropping.
                // Otherwise the photo is compressed only when the result code is OK.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    if (isCrop){
                        if (tempCameraFile!=null){
                            String path = ImageUtil.uriToFile(this,tempCameraFile).getPath();
                            beginCrop(path);
                        }
                        return;
                    }
                    if (resultCode == RESULT_OK && tempCameraFile != null) {
                        String path = ImageUtil.uriToFile(this, tempCameraFile).getPath();
                        compress(path,false);
                    }
                } else {
                    // Below API 33, EasyPhotos returns its selection under this extra key, and
                    // only the first photo is used.
                    ArrayList<Photo> photos = data.getParcelableArrayListExtra("keyOfEasyPhotosResult");
                    if (!CollectionUtil.isEmpty(photos)) {
                        Photo photo = photos.get(0);
                        if (isCrop) {
                            String newUrl = photo.path;
                            beginCrop(newUrl);
                        } else {
                            String path = photo.path;
                            compress(path,false);
                        }
                    }
                }
            } else if (requestCode == Code.REQUEST_SELECT_IMAGE) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    if (data != null) {
                        // Asks for at most one file from the system album result; the first file
                        // is then cropped or compressed according to isCrop.
                        OtherTools.parseUserSelectedPhotoFromSystemAlbum(data, 1, new OtherTools.IParseUserSelectedPhotoCallback() {
                            @Override
                            public void onUserSelectedPhoto(List<File> users) {
                                if (isCrop){
                                    beginCrop(users.get(0).getPath());
                                }else {
                                    compress(users.get(0).getPath(),false);
                                }
                            }
                        });
                    }
                } else {
                    ArrayList<Photo> photos = data.getParcelableArrayListExtra("keyOfEasyPhotosResult");
                    if (!CollectionUtil.isEmpty(photos)) {
                        Photo photo = photos.get(0);
                        if (isCrop) {
                            String newUrl = photo.path;
                            beginCrop(newUrl);
                        } else {
                            String path = photo.path;
                            compress(path,false);
                        }
                    }
                }

            }else if (requestCode == Code.REQUEST_SELECT_VIDEO){
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    if (data==null){
                        return;
                    }
                    try {
                        if (data.getData()!=null){
                            // The limit uses whole seconds from integer division: 75000 ms gives
                            // 75, which is over a 60-second limit, so a toast with the limit
                            // appears and nothing uploads. 60999 ms gives 60 and is allowed.
                            long duration = getVideoDuration(this,data.getData());
                            if (duration / 1000 > videoDuration) {
                                TopLevelKt.toastNow(String.format(getResources().getString(R.string.web_upload_video_duration_tip), videoDuration));
                                return;
                            }
                        }

                        // Videos are passed with isVideo true, so compress uploads them without
                        // compressing.
                        if (ImageUtil.uriToFile(this, data.getData()) != null) {
                            String videoSelectPath = ImageUtil.uriToFile(this, data.getData()).getPath();
                            compress(videoSelectPath,true);
                        }
                    } catch (Exception e){

                    }
                }else {
                    ArrayList<Photo> photos = data.getParcelableArrayListExtra("keyOfEasyPhotosResult");
                    if (!CollectionUtil.isEmpty(photos)) {
                        Photo photo = photos.get(0);
                        // EasyPhotos provides the duration in the Photo itself, in milliseconds,
                        // checked the same way as on API 33 and above.
                        long l = photo.duration;
                        if (l/1000 >videoDuration){
                            TopLevelKt.toastNow(String.format(getResources().getString(R.string.web_upload_video_duration_tip), videoDuration));
                            return;
                        }
                        String path = photo.path;
                        compress(path,true);
                    }
                }

            } else if (requestCode == REQUEST_RELATION) {

                // The friend chooser returns these three extras. Together with the stored
                // relationType they fill the invite dialog, which won't open if any of them is
                // empty.
                String userId = data.getStringExtra("userId");
                String userName = data.getStringExtra("userName");
                String userHead = data.getStringExtra("userHead");
                showRelationOperateDialog(relationType, userId, userName, userHead);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onBackPressed() {
        try {
            // Without back history, the page gets androidGoHome() and the activity closes. For
            // POST pages: at the launch URL the activity closes. If the previous entry is the
            // launch URL, history is cleared and backPageAction() runs instead of going back, so
            // the posted page isn't reloaded. Otherwise it goes back. For other methods,
            // backPageAction() runs and then it goes back.
            if (mWebview != null && mWebview.canGoBack()) {
                if (TextUtils.equals(mHttpMethod, HTTP_POST)) {
                    WebBackForwardList mWebBackForwardList = mWebview.copyBackForwardList();
                    if (TextUtils.equals(mWebBackForwardList.getCurrentItem().getUrl(), mUrl)) {
                        super.onBackPressed();
                    } else {
                        // Example with history [mUrl, A, B]: at B the previous entry is A, so
                        // goBack runs. At A the previous entry is mUrl, so history is cleared and
                        // the page handles the back action.
                        int backIndex = mWebBackForwardList.getCurrentIndex();
                        backIndex--;
                        if (backIndex >= 0) {
                            String historyUrl = mWebBackForwardList.getItemAtIndex(backIndex).getUrl();
                            if (TextUtils.equals(historyUrl, mUrl)) {
                                mWebview.clearHistory();
                                mWebview.loadUrl("javaScript:backPageAction()");
                            } else {
                                mWebview.goBack();
                            }
                        } else {
                            mWebview.goBack();
                        }
                    }
                } else {
                    mWebview.loadUrl("javaScript:backPageAction()");
                    mWebview.goBack();
                }
            } else {
                if (mWebview != null) {
                    mWebview.loadUrl("javaScript:androidGoHome()");
                }
                super.onBackPressed();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // If anything in the history handling throws, the default back behaviour still runs.
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The system bar is set up and the layout inflated before super.onCreate, so the layout's
        // views already exist when the base class runs.
        setupSystemBar();
        setContentView(R.layout.activity_webview_x5);
        super.onCreate(savedInstanceState);
        // Registered during onCreate because activity result launchers must be registered before
        // the activity is started.
        avatarCropLauncher = registerForActivityResult(new CropImageContract(), result -> {
           handleCropResult(result);
        });
        DebugLog.e("ZAROQTMKKPQV", "_");
        DebugLog.e("ZAROQTMKKPQV", "HtmlWebViewX5Activity : onCreate --> ");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // onPause normally unregisters already; this check covers a destroy that happens while
        // still registered.
        if (EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
        hideLoading();
        if (mWebview != null) {
            // Turns JavaScript off and clears the WebView before destroying it. Setting the field
            // to null afterwards makes queued loadJS runnables and the event handlers do nothing.
            try {
                WebSettings webSettings = mWebview.getSettings();
                webSettings.setJavaScriptEnabled(false);
                mWebview.clearHistory();
                mWebview.removeAllViews();
                mWebview.destroy();
                mWebview = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (shareData != null) {
            shareData = null;
        }
        if (mPbProgress != null) {
            mPbProgress = null;
        }
        if (mPermissions != null) {
            mPermissions = null;
        }
        if (mLayoutTitle != null) {
            mLayoutTitle = null;
        }
        if (mRoot != null) {
            mRoot = null;
        }
    }

    @Subscribe
    public void onEvent(EventWebSystembarHeight eventWebSystembarHeight) {
        if (mWebview != null) {
            // The height goes into the script as a bare number argument.
            loadJS("javascript:setStatusBarHeight(" + eventWebSystembarHeight.height + ")");
        }
    }

    @Subscribe
    public void onEventMainThread(EventJsContent eventJsContent) {
        DebugLog.e("ZAROQTMKKPQV", "_");
        DebugLog.e("ZAROQTMKKPQV", "onEventMainThread --> isMainThread = " + OtherTools.isMainThread() + ", type = " + eventJsContent.type + ", bridgeName = " + eventJsContent.bridgeName);
        // Events from a bridge with another name are dropped, so only this page's bridge drives
        // this activity.
        if (!TextUtils.equals(bridgeName, eventJsContent.bridgeName)) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DebugLog.e("ZAROQTMKKPQV", "_");
                DebugLog.e("ZAROQTMKKPQV", "onEventMainThread --> runOnUiThread -->");
                // Reset on every event so a plain image request never reuses the video callbacks
                // left over from an earlier "37" request.
                isSelectVideoSupport = false;
                if (!TextUtils.isEmpty(eventJsContent.title)) {
                    mLayoutTitle.setTitleText(eventJsContent.title);
                    mLayoutTitle.requestLayout();
                } else {
                    if (eventJsContent.shareData != null) {
                        shareData = eventJsContent.shareData;
                        showShareExtra();
                    } else if (TextUtils.equals(eventJsContent.type, "7")) {
                        finishActivity();
                    } else if (TextUtils.equals(eventJsContent.type, "19")) {
                        String roomId = eventJsContent.roomId;
                        // Joining is handed off as an EventJoinRoom with an empty second argument.
                        EventJoinRoom eventJoinRoom = new EventJoinRoom(roomId, "");
                        EventBus.getDefault().post(eventJoinRoom);
                    } else if (TextUtils.equals(eventJsContent.type, "21")) {
                        Navigator.navToWallet(mContext);
                    } else if (TextUtils.equals(eventJsContent.type, "31")) {
                        String diamond = String.valueOf(UserAccountProvider.instance().getDiamond());
                        // The balance goes into the callback as a bare numeric argument.
                        loadJS("javascript:balanceCallback(" + diamond + ")");
                    } else if (TextUtils.equals(eventJsContent.type, "32")) {
                        // Failures to open the URL, such as no app for the scheme, are ignored
                        // silently.
                        try {
                            Uri uri = Uri.parse(eventJsContent.url);
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                        } catch (Exception e) {
                        }
                    } else if (TextUtils.equals(eventJsContent.type, "35")) {
                        finishActivity();
                    } else if (TextUtils.equals(eventJsContent.type, "5") || TextUtils.equals(eventJsContent.type, "6")) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            if (checkPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)) {
                                showSelectImage(TextUtils.equals(eventJsContent.type, "5"));
                            } else {
                                Observable<Boolean> permissions = mPermissions.request(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
                                if (permissions != null) {
                                    permissions.compose(RxSchedulersHelper.threadOnIOMain()).subscribe(hasPermission -> {
                                        if (hasPermission) {
                                            showSelectImage(TextUtils.equals(eventJsContent.type, "5"));
                                        } else {
                                            TopLevelKt.toast(R.string.photo_permission);
                                        }
                                    });
                                }
                            }
                        } else {
                            if (checkPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                                showSelectImage(TextUtils.equals(eventJsContent.type, "5"));
                            } else {
                                Observable<Boolean> permissions = mPermissions.request(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
                                if (permissions != null) {
                                    permissions.compose(RxSchedulersHelper.threadOnIOMain()).subscribe(hasPermission -> {
                                        if (hasPermission) {
                                            showSelectImage(TextUtils.equals(eventJsContent.type, "5"));
                                        } else {
                                            TopLevelKt.toast(R.string.photo_permission);
                                        }
                                    });
                                }
                            }

                        }
                    } else if (TextUtils.equals(eventJsContent.type, "36")) {
                        showAnimation(eventJsContent.url);
                    }else if (TextUtils.equals(eventJsContent.type, "37")){
                        // The page's duration replaces the limit before the picker opens. The crop
                        // flag passed below compares the type with "37" inside this very branch,
                        // so it is true.
                        isSelectVideoSupport = true;
                        videoDuration = eventJsContent.duration;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            if (checkPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)) {
                                showSelectImageAndVideo(TextUtils.equals(eventJsContent.type, "37"));
                            } else {
                                Observable<Boolean> permissions = mPermissions.request(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
                                if (permissions != null) {
                                    permissions.compose(RxSchedulersHelper.threadOnIOMain()).subscribe(hasPermission -> {
                                        if (hasPermission) {
                                            showSelectImageAndVideo(TextUtils.equals(eventJsContent.type, "37"));
                                        } else {
                                            TopLevelKt.toast(R.string.photo_permission);
                                        }
                                    });
                                }
                            }
                        } else {
                            if (checkPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                                showSelectImageAndVideo(TextUtils.equals(eventJsContent.type, "37"));
                            } else {
                                Observable<Boolean> permissions = mPermissions.request(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
                                if (permissions != null) {
                                    permissions.compose(RxSchedulersHelper.threadOnIOMain()).subscribe(hasPermission -> {
                                        if (hasPermission) {
                                            showSelectImageAndVideo(TextUtils.equals(eventJsContent.type, "37"));
                                        } else {
                                            TopLevelKt.toast(R.string.photo_permission);
                                        }
                                    });
                                }
                            }

                        }
                    }
                }
            }
        });
    }

    @Override
    public void onPause() {
        // Unregistering here, with registration in onResume, means page requests and balance
        // updates reach this activity only while it is in the foreground.
        super.onPause();
        if (mWebview != null) {
            mWebview.onPause();
        }
        //解绑
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Tells the page the activity came back after being stopped, so it can refresh.
        loadJS("javascript:onRestart()");
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mWebview != null) {
            mWebview.onResume();
        }
        // Registration happens on every resume, matching the unregister in onPause.
        eventBusRegister();
    }

    @Override
    public void updateWebToken(String token) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userId", UserAccountProvider.instance().getUserId());
            jsonObject.put("tk", token);
            String jsonParams = jsonObject.toString();
            loadJS(String.format(Locale.ENGLISH, "javascript:updateWebToken(%s)", jsonParams));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe
    public void onEvent(EventSetAppWebTitle eventSetAppWebTitle) {
        try {
            if (mWebview != null) {
                // The title text comes from the event's jsFun field and is set on the UI thread.
                mWebview.post(() -> mLayoutTitle.setTitleText(eventSetAppWebTitle.jsFun));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe
    public void onEventMainThread(EventMemberPaySuccess eventMemberPaySuccess) {
        try {
            if (mWebview != null) {
                // Reloads the already substituted launch URL so the page shows the new membership
                // state; the check inside the runnable covers a destroy in between.
                mWebview.post(() -> { if (mWebview != null) mWebview.loadUrl(mUrl); });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe
    public void onEvent(EvenUpdateWebToken evenUpdateWebToken) {
        if (mWebview != null) {
            // Only asks the presenter; the result comes back through updateWebToken.
            mPresenter.getWebToken();
        }
    }

    @Subscribe
    public void onEvent(EventWebSystembarHeightAndTitle eventWebSystembarHeightAndTitle) {
        if (mWebview != null) {
            // The height goes in as a bare argument.
            loadJS("javascript:setTitleAndBarHeight(" + eventWebSystembarHeightAndTitle.height + ")");
        }
    }

    @Subscribe
    public void onEventMainThread(EventExchangeLifeCardSuccess eventExchangeLifeCardSuccess) {
        try {
            if (mWebview != null) {
                // Runs the script directly on the WebView, without going through loadJS.
                mWebview.post(() -> mWebview.loadUrl("javascript:exchangeLifeCardSuccess()"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe
    public void onEvent(EventHaveMethods event) {
        DebugLog.e("ZAROQTMKKPQV", "_");
        DebugLog.e("ZAROQTMKKPQV", "onEventHaveMethods --> jsFun = " + event.jsFun + ", isMainThread = " + OtherTools.isMainThread());
        if (mWebview != null) {
            // jsFun is placed into the call as written, so it is evaluated as a JavaScript
            // expression.
            loadJS("javascript:haveMethodsType(" + event.jsFun + ")");
        }
    }

    @Subscribe
    public void onEventMainThread(EventWebStatusBarTextColorWhite colorWhite) {
        try {
            if (mWebview != null) {
                // Posted to the UI thread, where the base class changes the status bar text
                // colour.
                mWebview.post(() -> setStatusBarTextWhite(colorWhite.isWhite));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe
    public void onEvent(EventBackPag eventBackPag) {
        if (mWebview != null && eventBackPag != null) {
            mWebview.post(new Runnable() {
                @Override
                public void run() {
                    // Posted so the navigation runs on the UI thread.
                    Navigator.navToMyBag(HtmlWebViewX5Activity.this);
                }
            });
        }
    }

    @Subscribe(sticky = true)
    public void onEventMainThread(EventWebShareResult eventWebShareResult) {
        loadJS("javascript:shareCallback(" + eventWebShareResult.result + ")");
        EventBus.getDefault().removeStickyEvent(eventWebShareResult);
    }

    @Subscribe
    public void onEvent(EvenSetLanguage evenSetLanguage) {
        if (mWebview != null) {
            // The API language goes in quoted, as a string argument.
            loadJS("javascript:setLanguage (\"" + AppUtil.getAPILanguage() + "\")");
        }
    }

    @Subscribe
    public void onEvent(EventWebGetAppVersion eventWebGetAppVersion) {
        if (mWebview != null) {
            // The app version is passed quoted, as a string.
            loadJS("javascript:webGetAppVersion (\"" + AppUtil.getAppVersion() + "\")");
        }
    }

    /**
     * 用户钻石数量update
     *
     * @param eventDiamondUpdate
     */
    @Subscribe
    public void onEvent(EventDiamondUpdate eventDiamondUpdate) {
        // The value comes from the account provider at delivery time, not from the event.
        loadJS("javascript:updateDiamond(" + UserAccountProvider.instance().getDiamond() + ")");
    }

    /**
     * 用户魅力值update
     *
     * @param eventCrystalUpdate
     */
    @Subscribe
    public void onEvent(EventCrystalUpdate eventCrystalUpdate) {
        // Reads the current crystal count from the account provider.
        loadJS("javascript:updateCrystal(" + UserAccountProvider.instance().getCrystal() + ")");
    }

    /**
     * 用户金币数量update
     *
     * @param eventGoldUpdate
     */
    @Subscribe
    public void onEvent(EventGoldUpdate eventGoldUpdate) {
        // Reads the current gold count from the account provider.
        loadJS("javascript:updateGold(" + UserAccountProvider.instance().getGold() + ")");
    }

    @Subscribe
    public void onEvent(EventShowRelationInvite event) {
        showRelationOperateDialog(event.relationType, event.userId, event.userName, event.userHead);
    }

    @Subscribe
    public void onEvent(EventShowRelationFinish event) {
        showRelationFinishDialog(event.relationType, event.userId, event.userHead);
    }

    @Subscribe
    public void onEvent(EventShowRelationExpand event) {
        // Opens the expand dialog with no data attached.
        showRelationExpandDialog();
    }

    @Subscribe
    public void onEvent(EventRelationFinishSuccess event) {
        // Only tells the page; nothing is reloaded on the native side.
        loadJS("javascript:relationFinishSuccess()");
    }

    @Subscribe
    public void onEvent(EventRelationExpandSuccess event) {
        loadJS("javascript:relationExpandSuccess()");
    }

    @Subscribe
    public void onEvent(EventShowRelationCandidate event) {
        // The type is stored before the chooser starts because the result arrives later in
        // onActivityResult. The "1" extra opens the friends screen in choose mode.
        relationType = event.relationType;
        Intent intent = new Intent(HtmlWebViewX5Activity.this, FriendsActivity.class);
        intent.putExtra("JUMP_FRIENDS_CHOOSE", "1");
        startActivityForResult(intent, REQUEST_RELATION);
    }

    @Subscribe
    public void onEvent(EventShowRelationDirections event) {
        // Relation type to tab: "CP" gives "1", "FRIEND" "2", "BROTHER" "3", "SISTERS" "4", and
        // anything else or a null event gives "0".
        String type = "0";
        if (event != null) {
            if ("CP".equals(event.relationType)) {
                type = "1";
            } else if ("FRIEND".equals(event.relationType)) {
                type = "2";
            } else if ("BROTHER".equals(event.relationType)) {
                type = "3";
            } else if ("SISTERS".equals(event.relationType)) {
                type = "4";
            }
        }
        showRelationDirectionsDialog(type);
    }

    /**
     * Decides which URLs stay inside the WebView and which go to other apps, and tells the page
     * the app version after each load.
     */
    private class MyWebViewClient extends WebViewClient {
        private static final String TAG = "MyWebViewClient";
        private Activity mContext = HtmlWebViewX5Activity.this;
        /**
         * Only these two schemes stay in the WebView; any other scheme is handed to another app.
         */
        private List<String> HTTP_SCHEMES = Arrays.asList(new String[]{"http", "https"});

        /**
         * Returns true when the URL was handled outside the normal load. An intent: URL with a
         * browser fallback either opens the store link externally or loads the fallback here. Any
         * non-http(s) URL, including an intent: URL without a fallback, goes to startUrl.
         */
        private boolean shouldOverrideUrlLoadingInner(WebView view, String url) {
            if (!TextUtils.isEmpty(url)) {
                Uri uri = Uri.parse(url);
                if (uri != null) {
                    if ("intent".equals(uri.getScheme())) {
                        try {
                            Intent intent = Intent.parseUri(uri.toString(), Intent.URI_INTENT_SCHEME);
                            if (intent != null) {
                                String backUrl = intent.getStringExtra("browser_fallback_url");
                                if (!TextUtils.isEmpty(backUrl)) {
                                    if (backUrl.startsWith("market://")) {
                                        // startAppMarketWithUrl ignores its flag and always starts
                                        // the activity with NEW_TASK.
                                        startAppMarketWithUrl(mContext, backUrl, false);
                                    } else {
                                        view.loadUrl(backUrl);
                                    }
                                    return true;
                                }
                            }
                        } catch (Exception e) {
                        }
                    }

                    if (!HTTP_SCHEMES.contains(uri.getScheme())) {
                        startUrl(mContext, url, true);
                        return true;
                    }
                }
            }
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Runs after every finished load, including in-page navigations, so each page gets the
            // version.
            HtmlWebViewX5Activity.this.loadJS("javascript:setVersion(\"4.3.3\")");
        }

        /**
         * 处理连接重定向
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // The default implementation of this overload calls the String overload below, so
            // requests still reach the scheme handling there.
            return super.shouldOverrideUrlLoading(view, request);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            //接收发起app微信支付的url
            if (url.startsWith("weixin://wap/pay?")) {
                startOtherWeb(url);
                return true;
            } else if (url.startsWith("alipays://platformapi")) {
                startOtherWeb(url);
                return true;
            } else {
                // The custom routing runs first; otherwise the superclass decides, which keeps the
                // load in the WebView.
                return shouldOverrideUrlLoadingInner(view, url) || super.shouldOverrideUrlLoading(view, url);
            }
        }

        /**
         * 当webview开始加载链接时触发
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        /**
         * 当网页加载资源发生错误时会回调，返回错误代码
         *
         * @param view
         * @param request
         * @param error
         */
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
        }

        public void startAppMarketWithUrl(Context context, String url, boolean is_reopen) {
            startUrl(context, url, true);
        }

        /**
         * Opens the URL with ACTION_VIEW. A null context or empty URL does nothing, and launch
         * failures such as no handler are ignored silently.
         */
        public void startUrl(Context context, String url, boolean is_reopen) {
            if (context != null && !TextUtils.isEmpty(url)) {
                try {
                    Intent intent1 = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    if (is_reopen) {
                        intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    context.startActivity(intent1);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Replaces the page's JavaScript dialogs with native ones, shows load progress, and answers
     * the page's file input. Each dialog override returns true, so the WebView never shows its own
     * dialog.
     */
    private class MyWebChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            // No dialog is shown once the activity is destroyed. Otherwise the button confirms and
            // dismissing cancels, so the page's alert call gets an answer.
            if (!AppUtil.checkActivityDestroy(HtmlWebViewX5Activity.this)) {
                Dialog dialog = DialogProvider.showSimpleDialog(mContext, message, "\u786e\u5b9a", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        result.confirm();
                    }
                });
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        result.cancel();

                    }
                });
                dialog.show();
            }
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            if (!AppUtil.checkActivityDestroy(HtmlWebViewX5Activity.this)) {
                // Two buttons with fixed labels: the first confirms and the second cancels, and
                // dismissing also cancels, which returns false to the page's confirm().
                Dialog dialog = DialogProvider.showSimpleDialog(mContext, message, "\u786e\u5b9a", "\u53d6\u6d88", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        result.confirm();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        result.cancel();
                    }
                });
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        result.cancel();

                    }
                });
                dialog.show();
            }
            return true;
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, final String defaultValue, final JsPromptResult result) {
            if (!AppUtil.checkActivityDestroy(HtmlWebViewX5Activity.this)) {
                // Shows only the message and one button. confirm() is called without a value, so
                // the defaultValue is not sent back to the page.
                Dialog dialog = DialogProvider.showSimpleDialog(mContext, message, "\u786e\u5b9a", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        result.confirm();
                    }
                });
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        result.cancel();

                    }
                });
                dialog.show();
            }
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar is hidden but keeps its space (INVISIBLE); below 100 it shows the
            // current percentage.
            if (newProgress == 100) {
                mPbProgress.setVisibility(View.INVISIBLE);
            } else {
                mPbProgress.setVisibility(View.VISIBLE);
                mPbProgress.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public boolean onShowFileChooser(WebView webView,
                                         ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // The callback is kept for the REQUEST_IMAGE result; returning true tells the WebView
            // that this activity will supply the files.
            mFilePathCallBack = filePathCallback;

            int sdkVersion = Build.VERSION.SDK_INT;
            if (sdkVersion >= Build.VERSION_CODES.TIRAMISU) {
                // Besides the media permissions, WRITE_EXTERNAL_STORAGE is also checked on every
                // API level. The content picker opens right away when all are granted, or after
                // they are granted.
                if (checkPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    showSelectDialog();
                } else {
                    Observable<Boolean> permissions = null;
                    permissions = mPermissions.request(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if (permissions != null) {
                        permissions.compose(RxSchedulersHelper.threadOnIOMain()).subscribe(hasPermission -> {
                            if (hasPermission) {
                                showSelectDialog();
                            } else {
                                TopLevelKt.toast(R.string.photo_permission);
                            }
                        });
                    }
                }
            } else {
                if (checkPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    showSelectDialog();
                } else {
                    Observable<Boolean> permissions = null;
                    permissions = mPermissions.request(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if (permissions != null) {
                        permissions.compose(RxSchedulersHelper.threadOnIOMain()).subscribe(hasPermission -> {
                            if (hasPermission) {
                                showSelectDialog();
                            } else {
                                TopLevelKt.toast(R.string.photo_permission);
                            }
                        });
                    }
                }
            }
            return true;
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            return super.onConsoleMessage(consoleMessage);
        }
    }

    @Override
    public Activity getActivity() {
        // Hands the presenter the base class's context field as its activity.
        return mContext;
    }

    @Override
    public Lifecycle getLifecycleOwner() {
        // Gives the presenter this activity's lifecycle so its work can follow the activity's
        // state.
        return getLifecycle();
    }

    @Override
    public void hideLoading() {
        dismissLoadingDialog();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void showLoading() {
        showLoadingDialog();
    }

    /**
     * The cropped result is turned into a file path and sent through compress as an image, so it
     * is compressed and uploaded like any picked photo.
     */
    private void handleCropResult(CropImageView.CropResult result) {
        CropCanhubUtil.INSTANCE.getFileFromUri(this,result, new CropCanhubUtil.PathCallback() {
            @Override
            public void onResult(String uploadImgPath) {
                compress(uploadImgPath,false);
            }

        });
    }

}
