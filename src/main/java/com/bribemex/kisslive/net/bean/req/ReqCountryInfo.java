package com.bribemex.kisslive.net.bean.req;

/**
 * @ClassName ReqCountryInfo
 * @Description 获取国家信息
 *
 */
public class ReqCountryInfo extends BaseReqEntity {

    public Option options = new Option();

    public class Option {
        /**
         * The type values are passed as plain strings.
         */
        public String type; //HOMETOWN_TYPE 国家城市信息:GAME_STH_TYPE 房间时长:PHPTO_TYPE 用户照片:AUDIO_TYPE用户音频:
    }
}
