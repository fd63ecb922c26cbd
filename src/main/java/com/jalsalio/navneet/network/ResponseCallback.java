package com.jalsalio.navneet.network;

/*Sending back response(callback) to Caller method */
public interface ResponseCallback<T> {
    /**
     * Receives the result code (102, 103 or 104), the body, and the constructor url.
     */
    void onComplete(int errorCode, T result, T url);
}
