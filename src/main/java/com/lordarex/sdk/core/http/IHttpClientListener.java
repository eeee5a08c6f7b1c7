package com.lordarex.sdk.core.http;

public interface IHttpClientListener {
    /** No answer: the request could not be sent, or the server did not answer 200. */
    void onFail();

    void onSuccess(String response);
}
