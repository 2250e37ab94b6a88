/*
 * Builds the shared request header with an empty user id. Each new request creates a fresh
 * CommonInfo, whose initializers read the channel, project, language, country, query id and
 * current time at that moment, and a fresh DeviceInfo taken from the device.
 */
package com.bribemex.kisslive.net.bean.req;

import android.os.Build;

import cn.dranovel.other.utils.ApplicationSingleton;

import com.bribemex.kisslive.app.AppApplication;
import com.bribemex.kisslive.net.NetInfoProvider;
import com.bribemex.kisslive.util.AppUtil;
import cn.dranovel.other.android_device_unique_identifier.SimpleUniqueIdentifierSingleton;
import com.hjq.language.MultiLanguages;

/**
 * @ClassName BaseReqEmptyUserIdEntity
 * @Description 基础请求
 */
public class BaseReqEmptyUserIdEntity {

    public CommonInfo common = new CommonInfo();

    public static class CommonInfo {
        public String userId = "";
        public String appVersion = "4.3.3";
        public String deviceGroupId = "android";
        public String channelId = AppUtil.getAppChannel(null);
        public String systemVersion = "" + Build.VERSION.SDK_INT;
        public String projectId = AppUtil.getProjectId();
        public String language = AppUtil.getAPILanguage();
        public String country = MultiLanguages.getSystemLanguage(ApplicationSingleton.getInstance.getApplication()).getCountry();
        /**
         * Captured when the object is constructed, so a request built early and sent later carries
         * its construction time, not its send time.
         */
        public long reqVersion = System.currentTimeMillis(); //发起请求时最新版本
        public DeviceInfo device = new DeviceInfo();
        public String queryId = NetInfoProvider.getQueryId();
    }

    public static class DeviceInfo {
        public String deviceId = SimpleUniqueIdentifierSingleton.getDeviceUniqueIdentifierString(AppApplication.mContext);
        public String udid = Build.MANUFACTURER + "_" + Build.MODEL;
        /**
         * Relies on deviceId being initialized on the line above; declared before it, this would
         * copy null.
         */
        public String code = deviceId;
        public String name = udid;
    }

}
