/*
 * Holds mute settings: a list of integer durations, an int popup timeout, and a map from string
 * keys to LanguageContent. Each LanguageContent has a confirm popup and a get-out popup made of
 * image and text strings.
 */
package com.bribemex.kisslive.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class RoomTimeOutEntity implements Serializable {

    //禁言时长
    public List<Integer> timeOutList;
    //确认弹窗启动时间
    public int confirmPopupTimeOut;

    /**
     * Looking up a key that is absent returns null, so there is no popup text for that key.
     */
    public Map<String, LanguageContent> languageInfo;

    /**
     * Inner rather than static, so it and its nested popup classes hold a reference to the
     * enclosing object, and serialization carries that object along.
     */
    public class LanguageContent implements Serializable {

        public ConfirmPopupEntity confirmPopup;
        public GetOutInfoEntity getOutInfo;

        public class ConfirmPopupEntity implements Serializable {
            /**
             * 图片url
             */
            public String img;
            /**
             * 正文内容
             */
            public String textContent;
            /**
             * 确认按钮文案
             */
            public String confirm;
            /**
             * 底部提示文案
             */
            public String bottomText;
        }


        public class GetOutInfoEntity implements Serializable {

            /**
             * 封禁弹窗图片
             */
            public String img;
            /**
             * 封禁文案
             */
            public String textContent;
            /**
             * 确认按钮文案
             */
            public String confirm;
            /**
             * 取消按钮文案
             */
            public String cancel;

        }
    }


}
