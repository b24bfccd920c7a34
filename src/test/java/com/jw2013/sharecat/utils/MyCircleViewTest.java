/*
 * Checks with Robolectric that a touch-down dispatched to MyCircleView moves its centerX and
 * centerY exactly to the touch point.
 */
package com.jw2013.sharecat.utils;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyCircleViewTest {

    @Test
    public void circleMovesToTheTouch() {
        MyCircleView view = new MyCircleView(RuntimeEnvironment.getApplication(), null);
        long now = SystemClock.uptimeMillis();
        // Down time equals event time and meta state is 0; the view is never laid out before the
        // touch.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 40f, 60f, 0));
        assertEquals(40f, view.centerX, 0f);
        assertEquals(60f, view.centerY, 0f);
    }
}
