/*
 * Maps a failure to an ApiException by checking its type in a fixed order. An ApiException passes
 * through as is. Connection, unknown-host and timeout errors get ERROR_NETWORK with the no-network
 * flag set. Gson parse errors get ERROR_PARSE, and everything else gets ERROR_UNKNOWN.
 */
package com.telvivo.architecture.rxjava;

import com.google.gson.JsonParseException;
import com.telvivo.architecture.retrofit.ApiException;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * Maps whatever reached a Retrofit onFailure to an ApiException with a message for the user.
 */
public class ExceptionHandle {
    public static final int ERROR_NETWORK = 1001;
    public static final int ERROR_PARSE = 1002;
    public static final int ERROR_UNKNOWN = 1003;

    public static ApiException handleException(Throwable t) {
        // Returned unchanged so that server codes such as TOKEN_INVALID survive the mapping.
        if (t instanceof ApiException) {
            return (ApiException) t;
        }
        if (t instanceof ConnectException || t instanceof UnknownHostException
                || t instanceof SocketTimeoutException) {
            return new ApiException(ERROR_NETWORK, "当前无网络", true);
        }
        if (t instanceof JsonParseException) {
            return new ApiException(ERROR_PARSE, "数据解析错误");
        }
        return new ApiException(ERROR_UNKNOWN, "请求失败");
    }
}
