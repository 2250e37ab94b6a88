/*
 * Deletes one avatar background, identified by its id string, which starts null.
 */
package com.bribemex.kisslive.net.bean.req;

/**
 * @ClassName ReqDeleteBackground
 * @Description 删除头像背景
 *
 */
public class ReqDeleteBackground extends BaseReqEntity {

    public Option options = new Option();

    public class Option {
        public String id;
    }
}
