/*
 * Robolectric tests of the app's start. One resolves the package's launch intent, checks that it
 * opens StartSharedActivity, and checks that both float buttons are visible. The other checks that
 * the lava stats objects taken from their pools come back with zeroed fields after recycle, for
 * video send, audio send and video receive.
 */
package com.jw2013.sharecat;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.jw2013.sharecat.share.view.StartSharedActivity;
import com.netease.lava.api.model.stats.RTCEngineAudioSendBweStats;
import com.netease.lava.api.model.stats.RTCEngineVideoRecvBweStats;
import com.netease.lava.api.model.stats.RTCEngineVideoSendBweStats;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /** What the README's start command runs: the launcher, with the stand-in server up. */
    @Test
    public void launcherComesUpWithItsTwoButtons() {
        TestSupport.server();
        Application app = RuntimeEnvironment.getApplication();
        // The launcher activity is read from the manifest through the package manager rather than
        // named directly, so a change of launcher fails here.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(StartSharedActivity.class.getName(), launch.getComponent().getClassName());

        StartSharedActivity activity = Robolectric.buildActivity(StartSharedActivity.class, launch).setup().get();
        Button start = activity.findViewById(R.id.start_float);
        Button stop = activity.findViewById(R.id.stop_float);
        assertEquals(View.VISIBLE, start.getVisibility());
        assertEquals(View.VISIBLE, stop.getVisibility());
        // Prints the screen and button labels so that a run shows what came up.
        System.out.println("app came up: " + activity.getLocalClassName()
                + " with buttons [" + start.getText() + "] [" + stop.getText() + "]");
    }

    @Test
    public void recycledStatsComeBackZeroed() {
        // Each stats object is filled, recycled and obtained again; the values read afterwards
        // must be 0, so recycle has to clear every field set here.
        RTCEngineVideoSendBweStats videoSend = RTCEngineVideoSendBweStats.obtain();
        videoSend.setAvailableSendBandwidth(900);
        videoSend.setBucketDelay(40L);
        videoSend.recycle();
        RTCEngineVideoSendBweStats videoSendAgain = RTCEngineVideoSendBweStats.obtain();
        assertEquals(0, videoSendAgain.getAvailableSendBandwidth());
        assertEquals(0L, videoSendAgain.getBucketDelay());

        RTCEngineAudioSendBweStats audio = RTCEngineAudioSendBweStats.obtain();
        audio.setTransmitBitrate(64);
        audio.recycle();
        assertEquals(0, RTCEngineAudioSendBweStats.obtain().getTransmitBitrate());

        RTCEngineVideoRecvBweStats videoRecv = RTCEngineVideoRecvBweStats.obtain();
        videoRecv.setAvailableReceiveBandwidth(1200);
        videoRecv.recycle();
        assertEquals(0, RTCEngineVideoRecvBweStats.obtain().getAvailableReceiveBandwidth());
    }
}
