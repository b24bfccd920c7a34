package com.jw2013.sharecat.http.request;

/**
 * Login with an SMS code, with the install's channel and sharer and the app store's channel.
 */
public class LoginRequest {
    public String code;
    public String phoneNumber;
    public String shareUserId;
    public String channelNo;
    public String appStoreNo;
    public String senderId;
}
