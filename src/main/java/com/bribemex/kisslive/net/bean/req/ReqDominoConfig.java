/*
 * Asks for domino configuration for one gameTableType, the only option.
 */
package com.bribemex.kisslive.net.bean.req;

/**
 * @ClassName ReqDominoConfig
 *
 */
public class ReqDominoConfig extends BaseReqEntity {

    public Option options = new Option();

    public class Option {
        public String gameTableType;

    }
}
