package com.jw2013.sharecat;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jw2013.sharecat.stub.StandInServer;

import java.util.function.BooleanSupplier;

/** Starts the stand-in server and waits for work that other threads hand to the main thread. */
public final class TestSupport {

    public static StandInServer server() {
        try {
            return StandInServer.start();
        } catch (Exception e) {
            throw new AssertionError("stand-in server did not start", e);
        }
    }

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting for " + what);
    }
}
