// Stand-in for the app's REST backend: a business error, sent as status 1 with its code in common.reset.
package com.bribemex.kisslive.stub.server;

final class ApiError extends RuntimeException {
    final String reset;

    ApiError(String reset, String desc) {
        super(desc);
        this.reset = reset;
    }
}
