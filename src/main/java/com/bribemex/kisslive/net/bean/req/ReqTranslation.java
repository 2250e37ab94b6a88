/*
 * Carries the text to translate and the target language string.
 */
package com.bribemex.kisslive.net.bean.req;

public class ReqTranslation extends BaseReqEntity {
    public Option options = new Option();

    public class Option {
        public String text;
        public String targetLanguage;
    }
}
