/*
 * Login configuration: a display flag, login types, a country, SMS and email countdowns, a captcha
 * URL, an upload type and an email pattern.
 */
package com.bribemex.kisslive.net.bean.resp;

import com.bribemex.kisslive.net.bean.entity.LoginTypeEntity;

import java.util.List;
import java.util.Map;

public class RespLoginConfig {

    /**
     * 是否显示登录按钮和隐私按钮
     */
    public String isDisplay;

    public List<LoginTypeEntity> loginTypeConfig;

    public String countryId;

    /**
     * Countdowns per String key, held as boxed Long, so a missing key gives null.
     */
    public Map<String,Long> sendSmsCountDown;

    public long sendEmailCountDown;

    public String googleReCaptchaUrl;

    public int fileUploadType;

    /**
     * 邮箱推荐正则
     */
    public String recommendEmail;

}
