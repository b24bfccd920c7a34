package com.jw2013.sharecat.http.response;

/**
 * The backend's answer: error code 0 on success, otherwise a positive code and its message.
 */
public class ServerResponse {
    private int errorCode;
    public String message;

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }
}
