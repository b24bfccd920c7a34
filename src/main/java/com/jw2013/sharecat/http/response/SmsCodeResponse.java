package com.jw2013.sharecat.http.response;

/**
 * The answer to an SMS code request; the code itself goes to the phone.
 */
public class SmsCodeResponse extends ServerResponse {
}
