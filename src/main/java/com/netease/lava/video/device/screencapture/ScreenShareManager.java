/*
 * Holds the projection permission result, projection callback, texture helper, context and
 * observer, and passes them to ScreenShareService once binding succeeds. startService builds a
 * ServiceConnection whose connect callback takes the service from its binder, initializes it with
 * these fields and starts capture at the requested size. The disconnect callback stops capture and
 * drops the reference. changeCaptureFormat forwards to the bound service, and stopService unbinds
 * with the stored connection.
 */
package com.netease.lava.video.device.screencapture;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.projection.MediaProjection;
import android.os.IBinder;

import com.netease.lava.api.Trace;
import com.netease.lava.webrtc.CapturerObserver;
import com.netease.lava.webrtc.SurfaceTextureHelper;

public class ScreenShareManager {

    /**
     * These values are not used by the manager itself; they are handed to the service in
     * onServiceConnected.
     */
    Intent mediaProjectionPermissionResultData;
    SurfaceTextureHelper surfaceTextureHelper;
    Context applicationContext;
    CapturerObserver capturerObserver;
    MediaProjection.Callback mediaProjectionCallback;

    /**
     * Null until onServiceConnected runs, which happens asynchronously after startService returns;
     * it is cleared again in onServiceDisconnected.
     */
    public ScreenShareService mScreenShareService;

    private final String TAG = "ScreenShareManager";

    public  ServiceConnection mServiceConnection;

    public ScreenShareManager(Intent mediaProjectionPermissionResultData,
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
     * width, height and densityDpi are captured by the anonymous connection and applied only when
     * the service connects, not during this call.
     */
    public void startService(int width, int height, int densityDpi) {
        mServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // A binder of any other type is ignored, which leaves mScreenShareService null and
                // capture unstarted.
                if (service instanceof ScreenShareService.ScreenShareBinder) {
                    mScreenShareService = ((ScreenShareService.ScreenShareBinder) service).getService();
                    mScreenShareService.initialize(mediaProjectionPermissionResultData,
                            mediaProjectionCallback,
                            surfaceTextureHelper,
                            applicationContext,
                            capturerObserver);
                    mScreenShareService.startCapture(width, height, densityDpi);
                    Trace.i(TAG, "onServiceConnect");
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // The null check skips the stop when the connection never produced a service.
                if (mScreenShareService != null) {
                    mScreenShareService.stopCapture();
                    mScreenShareService = null;
                    Trace.i(TAG, "onServiceDisconnected");
                }
            }
        };

        // Binding uses the stored application context, and stopService later needs a context to
        // unbind the same connection.
        ScreenShareService.bindService(applicationContext, mServiceConnection);
    }

    /**
     * When the last client unbinds, the service's onUnbind stops capture and leaves the
     * foreground; this method only calls unbind and leaves both fields as they are.
     */
    public void stopService(Context context) {
        if (mServiceConnection != null)
            ScreenShareService.unbindService(context, mServiceConnection);

    }

    public void changeCaptureFormat(int width, int height, int densityDpi) {
        // A call made before the service connects is logged and dropped, not queued for later.
        if (mScreenShareService == null) {
            Trace.e(TAG, "ScreenShareService not created");
            return;
        }

        mScreenShareService.changeCaptureFormat(width, height, densityDpi);
    }
}
