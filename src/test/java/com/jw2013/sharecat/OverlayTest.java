/*
 * Robolectric tests of the floating drawing overlay. A screen's start button asks for a foreground
 * service, which the test builds from the recorded intent. A connectivity broadcast makes the app
 * join the WebSocket relay, and the helper client sends stroke frames through it. The app posts
 * each frame as an EventMessage on the default EventBus, where onFrame counts it, so send can wait
 * for delivery and then idle the main looper. setUp and tearDown share the service controller,
 * helper and frame counter, destroying the service and closing the helper after each test.
 */
package com.jw2013.sharecat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;

import com.jw2013.sharecat.stub.StandInServer;
import com.jw2013.sharecat.utils.Config;
import com.jw2013.sharecat.utils.DrawableImageView;
import com.jw2013.sharecat.utils.EventMessage;
import com.jw2013.sharecat.utils.Utils;
import com.jw2013.sharecat.utils.WebSocketUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class OverlayTest {
    private Application app;
    private StandInServer server;
    private WebSocketClient helper;
    private ServiceController<? extends Service> service;
    /**
     * Atomic because onFrame runs on whichever thread posts, which for relayed frames need not be
     * the test thread.
     */
    private final AtomicInteger frames = new AtomicInteger();

    /** Counts the frames that the app's socket posts, as they are posted. */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onFrame(EventMessage message) {
        frames.incrementAndGet();
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = TestSupport.server();
        // The helper only sends; its empty callbacks ignore whatever the relay forwards to it from
        // the app.
        helper = new WebSocketClient(URI.create(Config.SOCKET_URL)) {
            @Override
            public void onOpen(ServerHandshake handshake) {
            }

            @Override
            public void onMessage(String message) {
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
            }

            @Override
            public void onError(Exception ex) {
            }
        };
        // The helper counts as one relay client, which is why connect waits for two.
        assertTrue(helper.connectBlocking());
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() throws Exception {
        EventBus.getDefault().unregister(this);
        // Null when a test destroyed the service itself or none was started.
        if (service != null) {
            service.destroy();
        }
        helper.closeBlocking();
    }

    /** Presses the screen's start button and creates the service that it asks for. */
    private <T extends Service> Activity startService(Class<? extends Activity> screen, Class<T> serviceClass) {
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        // Robolectric records the start request instead of running the service, so the test
        // fetches that intent and builds the service from it; create only runs onCreate, so the
        // foreground notification checked next must come from there.
        activity.findViewById(R.id.start_float).performClick();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(serviceClass.getName(), started.getComponent().getClassName());
        service = Robolectric.buildService(serviceClass, started).create();
        Notification shown = shadowOf(service.get()).getLastForegroundNotification();
        assertNotNull("the system refuses a foreground notification without an icon", shown.getSmallIcon());
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // A missing channel gives null and fails here; a channel of IMPORTANCE_NONE would hide the
        // notification.
        assertTrue(notifications.getNotificationChannel(shown.getChannelId()).getImportance()
                > NotificationManager.IMPORTANCE_NONE);
        return activity;
    }

    /** The connectivity broadcast opens the app's socket; the helper then joins it at the relay. */
    private void connect() {
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, wifi));
        // The helper is already connected, so a second relay client means the app's socket has
        // joined.
        TestSupport.waitFor("the app's socket at the relay", () -> server.relayClients() >= 2);
    }

    @Test
    public void aLostConnectionOpensTheWifiSettings() {
        NetworkInfo lost = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, lost));
        // Idling runs the broadcast receiver; the activity it started is read back from the
        // application's shadow.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
    }

    /** Sends a frame through the relay and waits until the app has handled it. */
    private void send(int type, String action, String x, String y, String color) {
        int before = frames.get();
        // For send(13, BEGIN, "100", "200", "1") the frame is {"type":13,"action":"<BEGIN's
        // value>","p_x":"100","p_y":"200",...,"color_type":"1"}; every field but type is a string,
        // and the viewport is always 320 by 470.
        helper.send("{\"type\":" + type + ",\"action\":\"" + action + "\",\"p_x\":\"" + x + "\",\"p_y\":\"" + y
                + "\",\"v_width\":\"320\",\"v_hieght\":\"470\",\"color_type\":\"" + color + "\"}");
        // The relay forwards the frame to the app, whose EventBus post raises the count; idling
        // afterwards runs any work the handling queued on the main looper.
        TestSupport.waitFor("the frame", () -> frames.get() > before);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The windows holding a drawing board (the screens' own windows are there too). */
    private List<View> overlays() {
        ShadowWindowManagerImpl windowManager = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        List<View> overlays = new ArrayList<>();
        for (View view : windowManager.getViews()) {
            if (view.findViewById(R.id.image_captured) != null) {
                overlays.add(view);
            }
        }
        return overlays;
    }

    private DrawableImageView board() {
        // Fails with IndexOutOfBoundsException when no overlay is showing.
        return overlays().get(0).findViewById(R.id.image_captured);
    }

    private void idleFor(long millis) {
        // Advancing the looper's clock runs delayed posts due within that time, so the timing
        // checks need no real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void strokesFromTheRelayAreDrawnOnTheOverlayUntilStop() {
        Activity screen = startService(com.jw2013.sharecat.share.view.StartSharedActivity.class,
                com.jw2013.sharecat.share.service.FxService.class);
        connect();

        send(13, WebSocketUtils.BEGIN, "100", "200", "1");
        send(13, WebSocketUtils.MOVE, "120", "220", "1");
        assertEquals(1, overlays().size());
        // BEGIN and MOVE give two pen entries, and color_type 1 selects colorBrush01.
        assertEquals(2, board().getPenList().size());
        assertEquals(app.getColor(R.color.colorBrush01), board().getBrushColor());

        send(13, WebSocketUtils.END, "120", "220", "1");
        // Between 1000 and 1300 ms after END one pen entry is removed, while the type-13 overlay
        // itself stays.
        idleFor(1000);
        assertEquals("the pen stays a moment", 2, board().getPenList().size());
        idleFor(300);
        assertEquals(1, board().getPenList().size());
        assertEquals("the overlay stays", 1, overlays().size());

        screen.findViewById(R.id.stop_float).performClick();
        // Stopping is only recorded, so the test destroys the service itself and clears the field
        // so tearDown does not destroy it twice.
        Intent stopped = shadowOf(app).getNextStoppedService();
        assertEquals(com.jw2013.sharecat.share.service.FxService.class.getName(), stopped.getComponent().getClassName());
        service.destroy();
        service = null;
        assertTrue(overlays().isEmpty());
    }

    @Test
    public void rotationResizesTheOverlay() {
        startService(com.jw2013.sharecat.share.view.StartSharedActivity.class,
                com.jw2013.sharecat.share.service.FxService.class);
        // Posted straight on the bus, without a connection; the width is read without idling, so
        // the overlay must be added during the post.
        EventBus.getDefault().post(new EventMessage(13, "{\"action\":\"BEGIN\",\"p_x\":\"10\",\"p_y\":\"10\","
                + "\"v_width\":\"320\",\"v_hieght\":\"470\",\"color_type\":\"2\"}"));
        int portraitWidth = overlays().get(0).getLayoutParams().width;

        // The qualifier switches to a landscape display, and the application is handed the new
        // configuration as the system would on rotation.
        RuntimeEnvironment.setQualifiers("+land");
        app.onConfigurationChanged(app.getResources().getConfiguration());
        shadowOf(Looper.getMainLooper()).idle();

        int landscapeWidth = app.getResources().getDisplayMetrics().widthPixels;
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) overlays().get(0).getLayoutParams();
        // Guards that the display really changed, since equal widths would prove nothing.
        assertTrue(landscapeWidth != portraitWidth);
        // The overlay should be the full landscape width minus the status bar height, and the full
        // height.
        assertEquals(landscapeWidth - Utils.getStatusBarHeight(app), params.width);
        assertEquals(app.getResources().getDisplayMetrics().heightPixels, params.height);
    }

    @Test
    public void otherVersionDrawsType11AndRemovesTheOverlayASecondAfterEnd() {
        // The share and utils packages have their own StartSharedActivity and FxService, which
        // handle type 11 frames.
        startService(com.jw2013.sharecat.share.StartSharedActivity.class, com.jw2013.sharecat.utils.FxService.class);
        connect();

        // A non-numeric p_x and a missing p_x are both posted; neither may add an overlay.
        EventBus.getDefault().post(new EventMessage(11, "{\"action\":\"BEGIN\",\"p_x\":\"abc\",\"p_y\":\"1\","
                + "\"v_width\":\"320\",\"v_hieght\":\"470\",\"color_type\":\"1\"}"));
        EventBus.getDefault().post(new EventMessage(11, "{\"action\":\"BEGIN\",\"p_y\":\"1\","
                + "\"v_width\":\"320\",\"v_hieght\":\"470\",\"color_type\":\"1\"}"));
        assertTrue("malformed frames are ignored", overlays().isEmpty());

        send(11, WebSocketUtils.BEGIN, "100", "200", "4");
        send(11, WebSocketUtils.MOVE, "110", "210", "4");
        assertEquals(1, overlays().size());
        assertEquals(2, board().getPenList().size());
        // color_type 4 selects colorBrush04.
        assertEquals(app.getColor(R.color.colorBrush04), board().getBrushColor());

        send(11, WebSocketUtils.END, "110", "210", "4");
        // For type 11 the whole overlay goes between 900 and 1100 ms after END, unlike type 13.
        idleFor(900);
        assertEquals(1, overlays().size());
        idleFor(200);
        assertTrue(overlays().isEmpty());
    }
}
