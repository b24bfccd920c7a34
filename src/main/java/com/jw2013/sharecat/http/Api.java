/*
 * Declares the four backend calls that Retrofit turns into HTTP requests, each returning a Call
 * that the caller enqueues or executes, with bodies and replies converted by the Gson converter
 * HttpRequester adds.
 */
package com.jw2013.sharecat.http;

import com.jw2013.sharecat.http.request.FeedBackRequest;
import com.jw2013.sharecat.http.request.LoginRequest;
import com.jw2013.sharecat.http.request.SmsCodeRequest;
import com.jw2013.sharecat.http.response.LoginResponse;
import com.jw2013.sharecat.http.response.OrdersListResponse;
import com.jw2013.sharecat.http.response.ServerResponse;
import com.jw2013.sharecat.http.response.SmsCodeResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

/**
 * The app's backend. Requests that need the user carry the stored token (HttpRequester).
 */
public interface Api {

    @POST("sms")
    Call<SmsCodeResponse> getSms(@Body SmsCodeRequest request);

    @POST("login")
    Call<LoginResponse> login(@Body LoginRequest request);

    /**
     * Sends no body, so the request names the user only through the token header.
     */
    @GET("orders")
    Call<OrdersListResponse> getOrdersList();

    @POST("feedback")
    Call<ServerResponse> feedBack(@Body FeedBackRequest request);
}
