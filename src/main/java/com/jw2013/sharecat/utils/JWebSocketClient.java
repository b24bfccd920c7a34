package com.jw2013.sharecat.utils;

import android.content.Context;
import android.util.Log;

import java.net.URI;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.handshake.ServerHandshake;

/**
 * WebSocket client built on Draft_6455. Every callback only logs under tag "test"; WebSocketUtils
 * overrides onMessage to post received messages on EventBus.
 */
public class JWebSocketClient extends WebSocketClient {
    Context context ;
    /**
     * 使用 Draft_6455 构造
     *
     * @param  serverUri (ws|wss)://(domain)(:(port))(/(路径))
     */
    public JWebSocketClient(URI serverUri) {
        super(serverUri, new Draft_6455());
    }

    @Override
    public void onOpen(ServerHandshake handshakedata) {
        Log.d("test", "SocketonOpen");
    }

    @Override
    public void onMessage(String message) {
        Log.d("test", "Socketmessage:"+message);
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {

        Log.d("test", "SocketonClose");
    }

    @Override
    public void onError(Exception ex) {
        Log.d("test", "SocketonError");
    }
}
