/*
 * Callback contract with one handler per request outcome: success with a typed response body, API
 * error, no network, or invalid token.
 */
package com.telvivo.architecture;

import com.telvivo.architecture.retrofit.ApiException;
import com.telvivo.architecture.retrofit.ApiResponseBody;

public interface MCallBack<T> {
    void onSuccess(ApiResponseBody<T> response);

    void onError(ApiException ex);

    void onNoNetwork();

    void onTokenInvalid();
}
