package com.telvivo.architecture.retrofit;

/**
 * The server's reply envelope: code 1 means success, any other code carries a message and no
 * result. ApiUtils' converter turns a failed envelope into an ApiException.
 */
public class ApiResponseBody<T> {
    public static final int SUCCESS = 1;

    private int code;
    private String message;
    private T result;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getResult() {
        return result;
    }
}
