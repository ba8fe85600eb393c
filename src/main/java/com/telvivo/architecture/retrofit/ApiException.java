package com.telvivo.architecture.retrofit;

import java.io.IOException;

/**
 * A failed request reduced to a message, a code and two flags: no network, and a token that the
 * server no longer accepts.
 */
public class ApiException extends IOException {
    public static final int TOKEN_INVALID = 60003;

    private final int errorCode;
    private final boolean noNetwork;

    public ApiException(int errorCode, String message) {
        this(errorCode, message, false);
    }

    public ApiException(int errorCode, String message, boolean noNetwork) {
        super(message);
        this.errorCode = errorCode;
        this.noNetwork = noNetwork;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /**
     * True when the request could not reach the server, i.e. there is no network.
     */
    public boolean isNoNetwork() {
        return noNetwork;
    }

    public boolean isTokenInvalid() {
        return errorCode == TOKEN_INVALID;
    }
}
