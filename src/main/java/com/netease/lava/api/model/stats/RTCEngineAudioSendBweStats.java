/*
 * Holds one user's audio send bitrates and reuses instances through a small static pool. obtain
 * takes a cached instance or makes a new one and clears it; recycle offers the instance back. The
 * pool holds at most two soft references under one lock, so the garbage collector may drop cached
 * items when memory runs low.
 */
package com.netease.lava.api.model.stats;

import java.lang.ref.SoftReference;
import java.util.ArrayDeque;
import java.util.Locale;
import java.util.Queue;

public class RTCEngineAudioSendBweStats {
    private long userID;
    private int transmitBitrate;
    private int retransmitBitrate;
    private int redBitrate;

    private static final int MAX_CACHE_SIZE = 2;
    /**
     * Soft references let idle instances be freed; a cleared one yields null, and obtain then
     * allocates.
     */
    private static Queue<SoftReference<RTCEngineAudioSendBweStats>> mPool = new ArrayDeque<>(MAX_CACHE_SIZE);
    private static final Object mPoolSync = new Object();

    private RTCEngineAudioSendBweStats() {
    }

    public static RTCEngineAudioSendBweStats obtain(){
        synchronized (mPoolSync) {
            RTCEngineAudioSendBweStats item = null;
            if (mPool.size() > 0) {
                // poll removes the entry even when its referent is gone, so a cleared entry is
                // thrown away, not kept.
                item = mPool.poll().get();
            }
            if (item == null) {
                item = new RTCEngineAudioSendBweStats();
            }
            // Fields are cleared on obtain rather than on recycle, so a recycled instance keeps
            // its old values until it is handed out again.
            item.reset();
            return item;
        }
    }

    public void recycle(){
        synchronized (mPoolSync) {
            // An instance should be recycled once and not used afterwards. With two entries
            // already queued, it is simply not cached.
            if (mPool.size() < MAX_CACHE_SIZE) {
                mPool.add(new SoftReference<>(this));
            }
        }
    }

    private void reset(){
        userID = 0L;
        transmitBitrate = 0;
        retransmitBitrate = 0;
        redBitrate = 0;
    }

    @Override
    public String toString() {
        // Prints only the two bitrates. Locale.CHINA fixes how the numbers are formatted.
        return String.format(Locale.CHINA, "transmitBitrate: %d\nretransmitBitrate: %d",
                transmitBitrate,
                retransmitBitrate
        );
    }

    public void setUserID(long userID) {
        this.userID = userID;
    }

    public void setTransmitBitrate(int transmitBitrate) {
        this.transmitBitrate = transmitBitrate;
    }

    public void setRetransmitBitrate(int retransmitBitrate) {
        this.retransmitBitrate = retransmitBitrate;
    }

    public void setRedBitrate(int redBitrate) {
        this.redBitrate = redBitrate;
    }

    public long getUserID() {
        return userID;
    }

    public int getTransmitBitrate() {
        return transmitBitrate;
    }

    public int getRetransmitBitrate() {
        return retransmitBitrate;
    }

    public int getRedBitrate() {
        return redBitrate;
    }
}
