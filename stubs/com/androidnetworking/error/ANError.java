// Stand-in for Fast Android Networking's error (see AndroidNetworking): errorCode is the HTTP
// status, 0 when no answer came.
package com.androidnetworking.error;

public class ANError extends Exception {

    private final int errorCode;

    public ANError(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
