/*
 * Turns any throwable from network code into a MyAppException tagged with an Error category,
 * logging its message on the way. The checks run in order and the first matching type decides the
 * category, so callers get one exception type whatever failed.
 */
package com.bribemex.kisslive.api.network;

import android.net.ParseException;

import com.google.gson.JsonParseException;
import com.google.gson.stream.MalformedJsonException;

import com.orhanobut.logger.Logger;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

import org.apache.http.conn.ConnectTimeoutException;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONException;

import retrofit2.HttpException;

public final class ExceptionHandle {

    /**
     * The private constructor makes this the only instance; handleException is static and needs
     * none.
     */
    @NotNull
    public static final ExceptionHandle INSTANCE = new ExceptionHandle();

    @NotNull
    public static MyAppException handleException(@Nullable Throwable e) {
        // Only a non-null message is logged, so a throwable without one produces no log line.
        String message = null;
        if (e != null) {
            message = e.getMessage();
            if (message != null) {
                Logger.d(message);
            }
        }

        // Worked case: a SocketTimeoutException passes the HTTP, parse, connect and SSL checks and
        // becomes TIMEOUT_ERROR; UnknownHostException is also filed as TIMEOUT_ERROR, not
        // NETWORK_ERROR. A MyAppException is returned unchanged instead of being wrapped again,
        // and null or any unlisted type yields UNKNOWN, with null kept as the cause.
        return e != null ? (e instanceof HttpException ? new MyAppException(Error.NETWORK_ERROR, e) :
                (e instanceof JsonParseException || e instanceof JSONException || e instanceof ParseException || e instanceof MalformedJsonException)
                        ? new MyAppException(Error.PARSE_ERROR, e) :
                        (e instanceof ConnectException ? new MyAppException(Error.NETWORK_ERROR, e) :
                                (e instanceof SSLException ? new MyAppException(Error.SSL_ERROR, e) :
                                        (e instanceof ConnectTimeoutException ? new MyAppException(Error.TIMEOUT_ERROR, e) :
                                                (e instanceof SocketTimeoutException ? new MyAppException(Error.TIMEOUT_ERROR, e) :
                                                        (e instanceof UnknownHostException ? new MyAppException(Error.TIMEOUT_ERROR, e) :
                                                                (e instanceof MyAppException ? (MyAppException) e :
                                                                        new MyAppException(Error.UNKNOWN, e))))))))
                : new MyAppException(Error.UNKNOWN, e);
    }

    private ExceptionHandle() {
    }

}
