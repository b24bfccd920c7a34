/*
 * getInstance builds the client once, on first use, and get hands the same Api to every caller, so
 * all requests share one OkHttp client.
 */
package com.jw2013.sharecat.http;

import android.os.Handler;
import android.os.Looper;

import com.jw2013.sharecat.db.SharedPreferencesUtils;
import com.jw2013.sharecat.utils.Config;

import java.io.IOException;
import java.util.concurrent.Executor;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the one Api client. Every request carries the stored user token in the "token" header,
 * and callbacks run on the main thread, where the screens show their toasts.
 */
public class HttpRequester {
    private static final String TOKEN_HEADER = "token";
    private static HttpRequester instance;
    private final Api api;

    private HttpRequester() {
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public okhttp3.Response intercept(Chain chain) throws IOException {
                        // The token is read at each request, not when the client is built, so a
                        // token stored after login applies to the next call.
                        Request request = chain.request().newBuilder()
                                .header(TOKEN_HEADER, SharedPreferencesUtils.getUserToken())
                                .build();
                        return chain.proceed(request);
                    }
                })
                .build();
        // Retrofit runs Call callbacks through this executor; posting each one to the main looper
        // lets callers touch views directly.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        api = new Retrofit.Builder()
                .baseUrl(Config.BASE_URL)
                .client(client)
                .callbackExecutor(new Executor() {
                    @Override
                    public void execute(Runnable command) {
                        mainHandler.post(command);
                    }
                })
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(Api.class);
    }

    /**
     * Synchronized so that two threads arriving first at once cannot build two clients.
     */
    public static synchronized HttpRequester getInstance() {
        if (instance == null) {
            instance = new HttpRequester();
        }
        return instance;
    }

    public Api get() {
        return api;
    }
}
