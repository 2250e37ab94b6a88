/*
 * Adds no fields; it is a bare BaseReqEmptyUserIdEntity subtype.
 */
package com.bribemex.kisslive.net.bean.req;

public class ReqSensitive extends BaseReqEmptyUserIdEntity {
}
