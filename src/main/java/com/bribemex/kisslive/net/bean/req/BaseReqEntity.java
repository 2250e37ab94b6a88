/*
 * Builds the shared request header that the request types here extend, with the user id taken from
 * NetInfoProvider. Field initializers run on each construction, so channel, language, country,
 * query id and timestamp are read anew for every request, and DeviceInfo pairs a device identifier
 * with a maker_model string.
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
 * @ClassName BaseReqEntity
 * @Description 基础请求
 */
public class BaseReqEntity {

    public CommonInfo common = new CommonInfo();

    public static class CommonInfo {
        /**
         * The only field that differs from BaseReqEmptyUserIdEntity.CommonInfo, which starts it as
         * an empty string.
         */
        public String userId = NetInfoProvider.getUserId();
        public String appVersion = "4.3.3";
        public String deviceGroupId = "android";
        public String channelId = AppUtil.getAppChannel(null);
        public String systemVersion = "" + Build.VERSION.SDK_INT;
        public String projectId = AppUtil.getProjectId();
        public String language = AppUtil.getAPILanguage();
        public String country = MultiLanguages.getSystemLanguage(ApplicationSingleton.getInstance.getApplication()).getCountry();
        public long reqVersion = System.currentTimeMillis(); //发起请求时最新版本
        public DeviceInfo device = new DeviceInfo();
        public String queryId = NetInfoProvider.getQueryId();
    }

    public static class DeviceInfo {
        public String deviceId = SimpleUniqueIdentifierSingleton.getDeviceUniqueIdentifierString(AppApplication.mContext);
        /**
         * For example, maker M and model X1 give M_X1; code and name below copy deviceId and udid,
         * so they must stay declared after them.
         */
        public String udid = Build.MANUFACTURER + "_" + Build.MODEL;
        public String code = deviceId;
        public String name = udid;
    }

}
