package com.jw2013.sharecat.http.oss;

/**
 * The end of an upload: the object's key, or what went wrong.
 */
public interface OSSRequestCallback {
    void onSuccess(String key);

    void onFailure(Exception e);
}
