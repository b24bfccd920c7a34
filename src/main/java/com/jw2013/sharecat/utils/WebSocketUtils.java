package com.jw2013.sharecat.utils;

import android.util.Log;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URI;

/**
 * Holds the one socket to the drawing relay. Each text frame is posted on EventBus as an
 * EventMessage whose type is the frame's "type" field.
 */
public class WebSocketUtils {
    private static final String TAG = "WebSocketUtils";
    public static final String BEGIN = "BEGIN";
    public static final String MOVE = "MOVE";
    public static final String END = "END";

    private static WebSocketUtils instance;
    private JWebSocketClient client;

    public static synchronized WebSocketUtils getInstance() {
        if (instance == null) {
            instance = new WebSocketUtils();
        }
        return instance;
    }

    /**
     * Connects unless a connection is open or under way.
     */
    public synchronized void openSocket() {
        if (client != null && !client.isClosing() && !client.isClosed()) {
            return;
        }
        client = new JWebSocketClient(URI.create(Config.SOCKET_URL)) {
            @Override
            public void onMessage(String message) {
                super.onMessage(message);
                try {
                    int type = new JSONObject(message).getInt("type");
                    EventBus.getDefault().post(new EventMessage(type, message));
                } catch (JSONException e) {
                    Log.e(TAG, "frame without a type: " + message);
                }
            }
        };
        client.connect();
    }
}
