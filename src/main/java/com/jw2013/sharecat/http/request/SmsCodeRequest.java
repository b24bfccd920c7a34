package com.jw2013.sharecat.http.request;

/**
 * Asks the backend to text a login code to the phone number.
 */
public class SmsCodeRequest {
    public String phoneNumber;
}
