/*
 * Sends usage analytics and session bookkeeping through a lazily created singleton. App opens and
 * WeChat shares become Umeng events keyed by the stored user id. Session starts go to the
 * startShared endpoint. addEndConversation reports the session length to Umeng, then calls
 * endSession and caches the returned remaining time and eligibility before posting UPDATE_TIME_KEY
 * on EventBus.
 */
package com.jw2013.sharecat.utils;

import android.util.Log;

import com.jw2013.sharecat.base.MyApplication;
import com.jw2013.sharecat.db.SharedPreferencesUtils;
import com.jw2013.sharecat.http.Api;
import com.jw2013.sharecat.http.HttpRequester;
import com.jw2013.sharecat.http.request.EndSessionRequest;
import com.jw2013.sharecat.http.request.StartSharedRequest;
import com.jw2013.sharecat.http.response.GetSharedTimeResponse;
import com.jw2013.sharecat.http.response.SmsCodeResponse;
import com.jw2013.sharecat.http.response.StartSharedResponse;
import com.umeng.analytics.MobclickAgent;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StatisticalUtils {

    private static StatisticalUtils statisticalUtils;
    private static final String APP_OPEN = "APP_OPEN";
    private static final String WECHAT_SCREENSHARE_SHARE ="WECHAT_SCREENSHARE_SHARE";
    private static final String SCREENSHARE_SESSION ="SCREENSHARE_SESSION";


    private StatisticalUtils() {
    }

    /**
     * Synchronized so that concurrent first calls cannot create two instances.
     */
    public static synchronized StatisticalUtils getInstance() {
        if (statisticalUtils == null) {
            statisticalUtils = new StatisticalUtils();
        }

        return statisticalUtils;
    }

    public void addStartApp() {
        Map<String,  Object> params = new HashMap<>();
        params.put("user_id", SharedPreferencesUtils.getUserId());
        MobclickAgent.onEventObject(MyApplication.getContext(), APP_OPEN, params);
    }

    public void addShareWX() {
        Map<String,  Object> params = new HashMap<>();
        params.put("user_id", SharedPreferencesUtils.getUserId());
        MobclickAgent.onEventObject(MyApplication.getContext(), WECHAT_SCREENSHARE_SHARE, params);
    }

    public void startConversation(String senderId, String recipientId, String converId) {

        StartSharedRequest startSharedRequest = new StartSharedRequest();
        startSharedRequest.senderId = senderId;
        startSharedRequest.recipientId = recipientId;
        startSharedRequest.conversationId = converId;
        Api mApi = HttpRequester.getInstance().get();
        Call<StartSharedResponse> startSharedResponseCall = mApi.startShared(startSharedRequest);
        startSharedResponseCall.enqueue(new Callback<StartSharedResponse>() {
            @Override
            public void onResponse(Call<StartSharedResponse> call, Response<StartSharedResponse> response) {
                if (null == response || null == response.body()) {
                    return;
                }

                // A 403 returns quietly before the generic check; other non-zero codes log
                // failure, and a null or 0 code logs success.
                if (null != response.body().getErrorCode() && 403 == response.body().getErrorCode()) {
                    return;
                }
                if (null != response.body().getErrorCode() && 0 != response.body().getErrorCode()) {
                    Log.d("TAG", "失败");
                } else {
                    Log.d("TAG", "成功");
                }

            }

            @Override
            public void onFailure(Call<StartSharedResponse> call, Throwable t) {
                Log.d("TAG", String.valueOf(t.getMessage()));
            }
        });
    }

    /**
     * Fires the request and ignores both the result and any failure.
     */
    public void callStatistical() {
        Api mApi = HttpRequester.getInstance().get();
        Call<SmsCodeResponse> callStatistical =  mApi.callStatistical();
        callStatistical.enqueue(new Callback<SmsCodeResponse>() {
            @Override
            public void onResponse(Call<SmsCodeResponse> call, Response<SmsCodeResponse> response) {

            }

            @Override
            public void onFailure(Call<SmsCodeResponse> call, Throwable t) {

            }
        });
    }

    public void addEndConversation(long time, String converId) {
        String  phoneNumber = SharedPreferencesUtils.getPhoneNumber();
        String resultTime = formatLongToTimeStr(time);
        Map<String,Object> params = new HashMap<String, Object>();
        // The "user_id" parameter of this event carries the stored phone number, unlike the other
        // events, which use the stored user id.
        params.put("user_id", phoneNumber);
        params.put("duration", resultTime);
        MobclickAgent.onEventObject(MyApplication.getContext(), SCREENSHARE_SESSION, params);

        EndSessionRequest request = new EndSessionRequest();
        request.setConversationId(converId);
        Api mApi = HttpRequester.getInstance().get();
        Call<GetSharedTimeResponse> call =  mApi.endSession(request);
        call.enqueue(new Callback<GetSharedTimeResponse>() {
            @Override
            public void onResponse(Call<GetSharedTimeResponse> call, Response<GetSharedTimeResponse> response) {
                // Only a successful, non-empty response updates the cached time and eligibility,
                // so listeners to UPDATE_TIME_KEY get the new value after it is stored.
                if (response.isSuccessful() && null != response.body()) {
                    boolean isCanUse =  response.body().getEligibleForSession();
                    String useTime =   response.body().getDurationMessage();
                    SharedPreferencesUtils.setUseTime(useTime);
                    SharedPreferencesUtils.setIsCanUse(isCanUse);
                    EventMessage eventMessage = new EventMessage(Config.UPDATE_TIME_KEY, "" + useTime);
                    EventBus.getDefault().post(eventMessage);
                }
            }

            @Override
            public void onFailure(Call<GetSharedTimeResponse> call, Throwable t) {
                if (null != t) {
                    Log.d("test", String.valueOf(t.getMessage()));
                }
            }
        });
    }

    private String formatLongToTimeStr( long time) {
        SimpleDateFormat sdf= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Formatting both instants and parsing them back drops the milliseconds, so the difference
        // is a whole number of seconds.
        String nowStr =   sdf.format(System.currentTimeMillis());
        String startStr =   sdf.format(time);
        Date now = null;
        Date start = null;
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            now=df.parse(nowStr);
            start=df.parse(startStr);
            long elapsed = now.getTime() - start.getTime();
            // Worked example: 3,725 s elapsed gives day 0, hour 1, min 2, s 5, so "1:2:5". Days
            // are dropped from the result: 90,000 s gives "1:0:0". Values are not zero-padded.
            long day = elapsed / (24 * 60 * 60 * 1000);
            long hour = (elapsed / (60 * 60 * 1000) - day * 24);
            long min = ((elapsed / (60 * 1000)) - day * 24 * 60 - hour * 60);
            long s = (elapsed / 1000 - day * 24 * 60 * 60 - hour * 60 * 60 - min * 60);
            return hour + ":" + min + ":" + s;
        } catch (Exception e) {
        }
        // Reached only when parsing throws, in which case the duration sent to Umeng is null.
        return null;
    }

}
