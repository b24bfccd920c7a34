/*
 * Holds app-wide constants: integer keys that tag EventMessage posts on EventBus, credentials for
 * the WeChat, JG, Umeng and OSS services, and the HTTP, WebSocket and storage endpoints. In this
 * document, FINISH_LOGIN_KEY is posted after a successful login and UPDATE_TIME_KEY after a
 * session ends.
 */
package com.jw2013.sharecat.utils;

public class Config {
    /*微信支付*/
    public static final int WX_PAY_KEY = 106;
    public static final int SERVICBACK = 108;
    public static final int FLIPWH = 109;

    /**
     * Unlike its neighbours this field is not final, so it can be reassigned at runtime.
     */
    public static String WX_CODE = "YOUR_WX_APP_ID";
    public static final String WX_SECRET = "YOUR_WX_APP_SECRET";

    public static final long JG_APPID = 0L;

    public static final String JG_APPSIGN = "YOUR_JG_APP_SIGN";

    public static final String YM_APPKEY = "YOUR_UMENG_APP_KEY";

    public static final String START_KEY = "YOUR_START_KEY";

    // The app's backend, its drawing relay and object storage; here the stand-in server.
    public static final String BASE_URL = "http://127.0.0.1:8090/";
    public static final String SOCKET_URL = "ws://127.0.0.1:8091/";
    public static final String OSS_ENDPOINT = "http://127.0.0.1:8090";
    public static final String OSS_BUCKET = "sharecat";
    public static final String OSS_ACCESS_KEY_ID = "YOUR_OSS_ACCESS_KEY_ID";
    public static final String OSS_ACCESS_KEY_SECRET = "YOUR_OSS_ACCESS_KEY_SECRET";

    //退出登录
    public static final int LOGOUT_KEY = 100;
    public static final int UPDATE_TIME_KEY = 101;

    //登录成功后返回的key
    public static final int FINISH_LOGIN_KEY = 105;

    /**
     * A compile-time constant that other code can branch on to select development behaviour.
     */
    public static final boolean IS_DEV = true;

}
