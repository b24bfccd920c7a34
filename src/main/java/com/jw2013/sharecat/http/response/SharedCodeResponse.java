package com.jw2013.sharecat.http.response;

/**
 * The install data's pbData: the user who shared the app.
 */
public class SharedCodeResponse {
    private String share_user_id;

    public String getShare_user_id() {
        return share_user_id;
    }
}
