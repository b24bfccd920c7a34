/*
 * Foreground service that turns a MediaProjection into a virtual display drawing onto a
 * SurfaceTextureHelper's texture. Binding puts it in the foreground with a notification and
 * returns a binder that gives direct access to this instance. The client must then call initialize
 * and then startCapture, which gets the projection from the permission result and creates the
 * display. changeCaptureFormat recreates the display at a new size on the helper's thread, and
 * stopCapture, also run from onUnbind, releases the display and stops the projection.
 */
package com.netease.lava.video.device.screencapture;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ServiceInfo;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.view.Surface;

import com.netease.lava.api.Trace;
import com.netease.lava.webrtc.CapturerObserver;
import com.netease.lava.webrtc.SurfaceTextureHelper;
import com.netease.lava.webrtc.ThreadUtils;

import javax.annotation.Nullable;

public class ScreenShareService  extends Service {

    /**
     * Presentation plus public flags, used by every virtual display created in
     * createVirtualDisplay.
     */
    private static final int DISPLAY_FLAGS =
            DisplayManager.VIRTUAL_DISPLAY_FLAG_PRESENTATION
            | DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC;
    MediaProjection mediaProjection;
    MediaProjectionManager mediaProjectionManager;
    VirtualDisplay virtualDisplay;
    Intent mediaProjectionPermissionResultData;
    SurfaceTextureHelper surfaceTextureHelper;
    Context applicationContext;
    CapturerObserver capturerObserver;
    MediaProjection.Callback mediaProjectionCallback;

    /**
     * Last requested size and density; createVirtualDisplay reads these fields rather than taking
     * arguments, so they must be set before it runs.
     */
    private int width;
    private int height;
    private int densityDpi;

    /**
     * Set only after a successful startCapture; stopCapture uses it to ignore stops that have no
     * matching start.
     */
    private boolean isCaptureStarted = false;
    private static final String CHANNEL_ID = "ScreenShareService";
    private static final String TAG = "ScreenShareService";
    private static final int NOTIFICATION_ID = 1;

    private ScreenShareService.ScreenShareBinder mScreenShareBinder = new ScreenShareService.ScreenShareBinder();
    private ScreenShareNotification screenShareNotification;

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        Trace.i(TAG, "onBind ");
        // The service enters the foreground before the binder is returned, so it is already
        // foreground when the client calls startCapture.
        startForeground();
        return mScreenShareBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Trace.i(TAG, "onUnbind");
        // Capture is stopped first so the display and projection are released before the
        // foreground state and notification are removed.
        stopCapture();
        stopForeground(true);
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        Trace.i(TAG, "onDestroy");
        super.onDestroy();
    }

    public static void bindService(Context context, ServiceConnection serviceConnection) {
        Intent intent = new Intent(context, ScreenShareService.class);
        context.bindService(intent, serviceConnection, BIND_AUTO_CREATE);
    }

    public static void unbindService(Context context, ServiceConnection serviceConnection) {
        context.unbindService(serviceConnection);
    }

    private void createNotificationChannel() {
        // Notification channels exist only from O on; below that the builder is used without a
        // channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;

            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_ID, importance);
            channel.setDescription(CHANNEL_ID);

            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    private void createNotification() {
        screenShareNotification = new ScreenShareNotification() {
            @Override
            public Notification getNotification() {
                // Tapping the notification opens the app's launch activity; FLAG_IMMUTABLE stops
                // other apps from filling in the PendingIntent.
                Intent notificationIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
                PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);

                Notification.Builder notificationBuilder = new Notification.Builder(getApplicationContext())
                        .setSmallIcon(getApplicationInfo().icon)
                        .setContentTitle(CHANNEL_ID)
                        .setContentIntent(pendingIntent)
                        .setContentText(CHANNEL_ID);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    notificationBuilder.setChannelId(CHANNEL_ID);

                return notificationBuilder.build();
            }
        };
    }

    private void startForeground() {
        createNotificationChannel();
        createNotification();
        // From Q on, the media projection service type is declared. If the platform rejects it
        // with IllegalArgumentException, the service falls back to the untyped call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Trace.i(TAG, "sdkVer:" + Build.VERSION.SDK_INT + " using FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION");
            try {
                startForeground(NOTIFICATION_ID, screenShareNotification.getNotification(),
                        ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                stopForeground(true);
                startForeground(NOTIFICATION_ID, screenShareNotification.getNotification());
            }
        }
        else {
            startForeground(NOTIFICATION_ID, screenShareNotification.getNotification());
        }
    }

    /**
     * Must run before startCapture, which dereferences applicationContext, the permission data and
     * surfaceTextureHelper.
     */
    public void initialize(Intent mediaProjectionPermissionResultData,
                      MediaProjection.Callback mediaProjectionCallback,
                      SurfaceTextureHelper surfaceTextureHelper,
                      Context applicationContext,
                      CapturerObserver capturerObserver)  {
        this.mediaProjectionPermissionResultData = mediaProjectionPermissionResultData;
        this.mediaProjectionCallback = mediaProjectionCallback;
        this.surfaceTextureHelper = surfaceTextureHelper;
        this.applicationContext = applicationContext;
        this.capturerObserver = capturerObserver;
    }



    /**
     * The arguments are stored before the try block because createVirtualDisplay, called inside
     * it, reads the fields.
     */
    public void startCapture(int width, int height, int densityDpi) {
        this.width = width;
        this.height = height;
        this.densityDpi = densityDpi;

        // Any failure while getting the projection or creating the display is logged and reported
        // to the observer as a failed start. isCaptureStarted stays false, so a later stopCapture
        // does nothing.
        try {
            this.mediaProjectionManager =
                    (MediaProjectionManager) applicationContext.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            this.mediaProjection = mediaProjectionManager.getMediaProjection(
                    Activity.RESULT_OK, mediaProjectionPermissionResultData);
            // Projection callbacks arrive on the helper's handler, the same thread that
            // changeCaptureFormat uses to rebuild the display.
            mediaProjection.registerCallback(mediaProjectionCallback, surfaceTextureHelper.getHandler());
            createVirtualDisplay();
        } catch (Exception e) {
            e.printStackTrace();
            this.capturerObserver.onCapturerStarted(false);
            return;
        }
        // The observer hears success only after the display exists, and only then is the started
        // flag set.
        this.capturerObserver.onCapturerStarted(true);
        isCaptureStarted = true;
    }

    public void changeCaptureFormat(final int width, final int height, final int densityDpi) {
        // Without a display, because capture never started or has already stopped, the new size is
        // neither stored nor applied.
        if (virtualDisplay == null) {
            Trace.i(TAG, "VirtualDisplay is null");
            return ;
        }

        this.width = width;
        this.height = height;
        this.densityDpi = densityDpi;
        // Recreate the virtual display with the new size on the capture thread.
        ThreadUtils.invokeAtFrontUninterruptibly(surfaceTextureHelper.getHandler(), new Runnable() {
            @Override
            public void run() {
                // The old display is released, then rebuilt from the updated fields. For example,
                // a change to 1280x720 sets the texture size to 1280x720 and creates a 1280x720
                // display.
                virtualDisplay.release();
                createVirtualDisplay();
            }
        });
    }

    public void stopCapture() {
        if (!isCaptureStarted) {
            Trace.w(TAG, "ScreenShare Capture is not started!");
            return;
        }
        // After this, a startCapture without a new initialize fails at getHandler, which is caught
        // there and reported to the observer as a failed start.
        surfaceTextureHelper = null;

        // The observer is told of the stop before the display and projection are torn down.
        if (this.capturerObserver != null) this.capturerObserver.onCapturerStopped();

        // Errors during release are only logged, so isCaptureStarted is still cleared below.
        try {
            if (virtualDisplay != null)  {
                virtualDisplay.release();
                virtualDisplay = null;
            }

            if (mediaProjection != null) {
                // The callback is unregistered before stop, so this service's stop does not reach
                // it.
                mediaProjection.unregisterCallback(mediaProjectionCallback);
                mediaProjection.stop();
                mediaProjection = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        isCaptureStarted = false;
    }

    private void createVirtualDisplay() {
        surfaceTextureHelper.setTextureSize(width, height);
        // The surface wraps the helper's SurfaceTexture, whose size was just set to match the
        // display; no display callback or handler is passed.
        virtualDisplay = mediaProjection.createVirtualDisplay("NERTC_ScreenCapture",
                width,height,densityDpi,DISPLAY_FLAGS,
                new Surface(surfaceTextureHelper.getSurfaceTexture()), null, null);
    }

    /**
     * Local binder: onServiceConnected casts to it to reach this instance directly.
     */
    public class ScreenShareBinder extends Binder {
        public ScreenShareService getService() {
            return ScreenShareService.this;
        }
    }
}
