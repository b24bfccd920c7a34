/*
 * Carries one user's available video receive bandwidth and uses the same pooling as the other
 * stats classes here. obtain returns a cached or new instance with its fields zeroed, and recycle
 * queues it again while fewer than two are held. The static lock serialises pool access across
 * threads.
 */
package com.netease.lava.api.model.stats;

import java.lang.ref.SoftReference;
import java.util.ArrayDeque;
import java.util.Locale;
import java.util.Queue;

public class RTCEngineVideoRecvBweStats {
    private long userID;
    private int availableReceiveBandwidth;

    private static final int MAX_CACHE_SIZE = 2;
    private static Queue<SoftReference<RTCEngineVideoRecvBweStats>> mPool = new ArrayDeque<>(MAX_CACHE_SIZE);
    private static final Object mPoolSync = new Object();

    private RTCEngineVideoRecvBweStats() {
    }

    public static RTCEngineVideoRecvBweStats obtain(){
        synchronized (mPoolSync) {
            RTCEngineVideoRecvBweStats item = null;
            if (mPool.size() > 0) {
                // A soft reference cleared by the collector returns null here, so a new instance
                // is made below.
                item = mPool.poll().get();
            }
            if (item == null) {
                item = new RTCEngineVideoRecvBweStats();
            }
            item.reset();
            return item;
        }
    }

    public void recycle(){
        synchronized (mPoolSync) {
            // Calling recycle twice on one instance would queue it twice, and two later obtain
            // calls could then share it. So an instance must not be touched after recycle.
            if (mPool.size() < MAX_CACHE_SIZE) {
                mPool.add(new SoftReference<>(this));
            }
        }
    }

    private void reset(){
        userID = 0L;
        availableReceiveBandwidth = 0;
    }

    @Override
    public String toString() {
        // userID is not printed.
        return String.format(Locale.CHINA, "availableReceiveBandwidth: %d",
                availableReceiveBandwidth
        );
    }

    public void setUserID(long userID) {
        this.userID = userID;
    }

    public void setAvailableReceiveBandwidth(int availableReceiveBandwidth) {
        this.availableReceiveBandwidth = availableReceiveBandwidth;
    }

    public long getUserID() {
        return userID;
    }

    public int getAvailableReceiveBandwidth() {
        return availableReceiveBandwidth;
    }
}
