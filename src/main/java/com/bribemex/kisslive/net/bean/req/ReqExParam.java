/*
 * Standalone holder of one identityId, set either directly or through its setter.
 */
package com.bribemex.kisslive.net.bean.req;

public class ReqExParam {

    public String identityId;

    public void setIdentityId(String identityId) {
        this.identityId = identityId;
    }
}
