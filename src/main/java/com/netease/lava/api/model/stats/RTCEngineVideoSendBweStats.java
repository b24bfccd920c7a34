/*
 * Holds one user's video send bandwidth figures: encoder targets, transmit and retransmit rates,
 * FEC, padding and RED rates, and the two GCC estimates. Instances are reused through a static
 * pool of at most two soft references. obtain hands out a cleared instance, new or cached, and
 * recycle returns it while there is room. All pool access runs under a single lock, so threads can
 * obtain and recycle at the same time.
 */
package com.netease.lava.api.model.stats;

import java.lang.ref.SoftReference;
import java.util.ArrayDeque;
import java.util.Locale;
import java.util.Queue;

public class RTCEngineVideoSendBweStats {
    private long userID;
    private int availableSendBandwidth;
    private int targetEncBitrate;
    private int actualEncBitrate;
    private int transmitBitrate;
    private int retransmitBitrate;
    /**
     * Besides userID, this is the only long field; reset and the %d format in toString handle it
     * like the int fields.
     */
    private long bucketDelay;
    private int fecBitrate;
    private int gccDelayBaseBandwidth;
    private int gccLossBaseBandwidth;
    private int paddingBitrate;
    private int redBitrate;

    private static final int MAX_CACHE_SIZE = 2;
    /**
     * The pool is created with capacity 2, but the limit is enforced only by the size check in
     * recycle.
     */
    private static Queue<SoftReference<RTCEngineVideoSendBweStats>> mPool = new ArrayDeque<>(MAX_CACHE_SIZE);
    private static final Object mPoolSync = new Object();

    private RTCEngineVideoSendBweStats() {
    }

    public static RTCEngineVideoSendBweStats obtain(){
        synchronized (mPoolSync) {
            RTCEngineVideoSendBweStats item = null;
            if (mPool.size() > 0) {
                // If the collector has cleared the reference, get returns null and the entry is
                // already removed, so an allocation follows.
                item = mPool.poll().get();
            }
            if (item == null) {
                item = new RTCEngineVideoSendBweStats();
            }
            // Clearing on obtain means no caller sees values left by a previous user, whatever
            // state the instance was in when it was recycled.
            item.reset();
            return item;
        }
    }

    public void recycle(){
        synchronized (mPoolSync) {
            // The size check and the add run under the same lock, so two threads cannot both push
            // past two entries.
            if (mPool.size() < MAX_CACHE_SIZE) {
                mPool.add(new SoftReference<>(this));
            }
        }
    }

    /**
     * Every field is zeroed here, including the ones that toString leaves out.
     */
    private void reset(){
        userID = 0L;
        availableSendBandwidth = 0;
        targetEncBitrate = 0;
        actualEncBitrate = 0;
        transmitBitrate = 0;
        retransmitBitrate = 0;
        fecBitrate = 0;
        bucketDelay = 0L;
        gccDelayBaseBandwidth = 0;
        gccLossBaseBandwidth = 0;
        paddingBitrate = 0;
        redBitrate = 0;
    }

    @Override
    public String toString() {
        // Prints six of the figures, one per line. userID, FEC, padding, RED and both GCC values
        // are left out.
        return String.format(Locale.CHINA,
                "availableSendBandwidth: %d\n" +
                        "targetEncBitrate: %d\n" +
                        "actualEncBitrate: %d\n" +
                        "transmitBitrate: %d\n" +
                        "retransmitBitrate: %d\n" +
                        "bucketDelay: %d",
                availableSendBandwidth,
                targetEncBitrate,
                actualEncBitrate,
                transmitBitrate,
                retransmitBitrate,
                bucketDelay
        );
    }

    public void setUserID(long userID) {
        this.userID = userID;
    }

    public void setAvailableSendBandwidth(int availableSendBandwidth) {
        this.availableSendBandwidth = availableSendBandwidth;
    }

    public void setTargetEncBitrate(int targetEncBitrate) {
        this.targetEncBitrate = targetEncBitrate;
    }

    public void setActualEncBitrate(int actualEncBitrate) {
        this.actualEncBitrate = actualEncBitrate;
    }

    public void setTransmitBitrate(int transmitBitrate) {
        this.transmitBitrate = transmitBitrate;
    }

    public void setRetransmitBitrate(int retransmitBitrate) {
        this.retransmitBitrate = retransmitBitrate;
    }

    public void setBucketDelay(long bucketDelay) {
        this.bucketDelay = bucketDelay;
    }

    public void setFecBitrate(int fecBitrate) {
        this.fecBitrate = fecBitrate;
    }

    public void setGccDelayBaseBandwidth(int gccDelayBaseBandwidth) {
        this.gccDelayBaseBandwidth = gccDelayBaseBandwidth;
    }

    public void setGccLossBaseBandwidth(int gccLossBaseBandwidth) {
        this.gccLossBaseBandwidth = gccLossBaseBandwidth;
    }

    public void setPaddingBitrate(int paddingBitrate) {
        this.paddingBitrate = paddingBitrate;
    }

    public void setRedBitrate(int redBitrate) {
        this.redBitrate = redBitrate;
    }

    public long getUserID() {
        return userID;
    }

    public int getAvailableSendBandwidth() {
        return availableSendBandwidth;
    }

    public int getTargetEncBitrate() {
        return targetEncBitrate;
    }

    public int getActualEncBitrate() {
        return actualEncBitrate;
    }

    public int getTransmitBitrate() {
        return transmitBitrate;
    }

    public int getRetransmitBitrate() {
        return retransmitBitrate;
    }

    public long getBucketDelay() {
        return bucketDelay;
    }

    public int getFecBitrate() {
        return fecBitrate;
    }

    public int getGccDelayBaseBandwidth() {
        return gccDelayBaseBandwidth;
    }

    public int getGccLossBaseBandwidth() {
        return gccLossBaseBandwidth;
    }

    public int getPaddingBitrate() {
        return paddingBitrate;
    }

    public int getRedBitrate() {
        return redBitrate;
    }
}
