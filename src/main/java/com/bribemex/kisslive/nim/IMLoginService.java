/*
 * Logs the NetEase IM SDK in with an account and token, returning early when that account is
 * already logged in or logging in. On success it posts a login event, caches and saves the
 * credentials, and applies the notification settings. On failure or exception it schedules a
 * retry, except for a few listed error codes. The shared CommonInfoProvider credential fields are
 * written before every attempt, so a retry that is still waiting can tell whether its credentials
 * are still the current ones.
 */
package com.bribemex.kisslive.nim;

import android.text.TextUtils;

import cn.dranovel.simple_network_engine.other.DebugLog;

import com.bribemex.kisslive.app.CommonInfoProvider;
import com.bribemex.kisslive.engine.provider.UserAccountProvider;
import com.bribemex.kisslive.eventbus.EventNIMLoginSuccess;
import com.bribemex.kisslive.im.NIMToolsKt;
import com.bribemex.kisslive.nim.cache.IMCache;
import com.bribemex.kisslive.nim.cache.IMLoginInfo;
import com.bribemex.kisslive.nim.cache.IMUserConfig;
import com.bribemex.kisslive.util.ThreadManager;
import com.bribemex.kisslive.util.TopLevelKt;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;

import org.greenrobot.eventbus.EventBus;

public class IMLoginService {
    public IMLoginService() {
    }

    private static final String TAG = "IMLoginService";


    private static boolean isFirst = true;

    public static void doIMLogin(final String account, final String token){
        // These fields are written first, before any early return, so a pending retry for older
        // credentials sees a mismatch and stops.
        CommonInfoProvider.cacheNIMId = account;
        CommonInfoProvider.cacheNIMPwd = token;
        StatusCode status = NIMClient.getStatus();
        if (TextUtils.equals(IMCache.getAccount(), account)){//已经登录过了，避免重复登录
            // Only an active or in-progress session for the same account is skipped; any other
            // status, such as offline or kicked, logs in again.
            if (status.getValue() == StatusCode.LOGINED.getValue() ||
                    status.getValue() == StatusCode.LOGINING.getValue()){
                return;
            }
        }



        // 执行登录
        NIMClient.getService(AuthService.class).login(new LoginInfo(account, token))
                .setCallback(new RequestCallback<LoginInfo>() {
            @Override
            public void onSuccess(LoginInfo param) {
                EventBus.getDefault().post(new EventNIMLoginSuccess());
                IMCache.setAccount(param.getAccount());
                IMLoginInfo.saveUserAccount(param.getAccount());
                IMLoginInfo.saveUserToken(param.getToken());

                // 初始化消息提醒
                if (IMUserConfig.getStatusConfig() == null) {
                    IMUserConfig.setStatusConfig(IMCache.getNotificationConfig());
                }
                NIMClient.updateStatusBarNotificationConfig(IMUserConfig.getStatusConfig());
                NIMClient.toggleNotification(IMUserConfig.getNotificationToggle());

            }

            @Override
            public void onFailed(int code) {
                DebugLog.showDebugToast("【云信】登录失败, code = "+code+", 原因 = "+ NIMToolsKt.getNIMSDKErrorCodeDesc(code));
                // Only these four codes end the attempt; every other failure code, and every
                // exception below, schedules another try.
                if (code == 301 || code == 302 || code == 419 || code == 422) {
                    // 这些错误码不再重试
                }else {
                    retry(account, token);
                }
            }

            @Override
            public void onException(Throwable exception) {
                DebugLog.showDebugToast("【云信】登录失败, exception = "+(exception == null ? "" : exception.getMessage()));
                retry(account, token);
            }
        });
    }

    private static void showRetryToast(){
        TopLevelKt.toast("IM尝试重新登录");
    }

    /**
     * Waits 3 seconds on the single-thread pool, so queued retries run one after another. Because
     * doIMLogin can call retry again, failures repeat about every 3 seconds until login succeeds,
     * a stop code arrives, the user logs out, or new credentials replace these.
     */
    private static void retry(final String account, final String token){
        ThreadManager.getSinglePool().execute(() -> {
            try {
                Thread.sleep(3*1000);
                // Only retry while a user is logged in and these credentials are still the
                // current ones.
                if (!TextUtils.isEmpty(UserAccountProvider.instance().getUserId())
                        && TextUtils.equals(CommonInfoProvider.cacheNIMId, account)
                        && TextUtils.equals(CommonInfoProvider.cacheNIMPwd, token)) {
                    doIMLogin(account, token);
                }
            } catch (InterruptedException e) {
                // An interrupted wait drops this retry without scheduling another.
                e.printStackTrace();
            }
        });
    }
}
