// Stand-in for the app's REST backend: the business codes the app checks in common.reset.
package com.bribemex.kisslive.stub.server;

final class Codes {
    static final String SUCCESS = "21000";
    static final String FAILED = "21001";
    static final String USER_NOT_EXIST = "21135";
    static final String TOKEN_ERROR = "30001";
    static final String INVITE_EXPIRED = "31602";
    static final String BALANCE_NOT_ENOUGH = "32340";
    static final String ACCOUNT_CANCELLED = "32999";

    private Codes() {
    }

    static ApiError fail(String desc) {
        return new ApiError(FAILED, desc);
    }
}
