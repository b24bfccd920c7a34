/*
 * Turns buffered samples of system, send, receive and audio-device statistics into one heartbeat
 * report and passes it to the plugin reporting path. commit wraps the four collections in a new
 * event and hands it to PluginManager.reportEvent. extraJson later fills the content object: each
 * section is mostly a set of column arrays with one value per sample, under "rx", "tx", "sys",
 * "adm" and "interval_6". It then clears the collections. The event holds the caller's collections
 * themselves, so clearing empties them for the caller too. Each builder catches and logs its own
 * exceptions, so a failing section ends up empty or partial while the others are still written.
 */
package com.netease.lava.nertc.reporter.statistic;

import android.util.Log;
import android.util.LongSparseArray;

import com.netease.lava.api.Trace;
import com.netease.lava.api.model.stats.RTCEngineVideoSendSimulcastStats;
import com.netease.lava.nertc.plugin.PluginManager;
import com.netease.yunxin.report.sdk.event.AbsHeartbeatEvent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Heartbeat event whose payload comes only from the four collections captured at construction.
 * Nothing is computed until extraJson runs.
 */
public class StatisticEvent extends AbsHeartbeatEvent {

    private static final String TAG = "StatisticEvent";

    /**
     * Per-sample system readings. Their order is kept as the index order of every array under
     * "sys".
     */
    private ArrayList<StatisticSystemInfo> systemInfoList;
    /**
     * Per-sample send statistics. The full list feeds "tx", and only every third entry feeds
     * interval_6's "tx".
     */
    private ArrayList<StatisticTx> txStatsList;
    /**
     * Receive statistics keyed by uid, each value a list of samples. The builders read index i
     * from every uid's list, so entries at the same index are reported together. Every list must
     * be at least as long as the list stored at position 0.
     */
    private LongSparseArray<ArrayList<StatisticRx>> rxStatsList;
    /**
     * Per-sample audio-device statistics. Record and playout parts are read separately and either
     * may be null.
     */
    private ArrayList<StatisticAdm> admStatsList;

    /**
     * Only public entry point: builds the event around the given collections and reports it in one
     * step. The collections are not copied, so the caller should not refill them expecting the
     * report to keep the old contents.
     */
    public static void commit(ArrayList<StatisticSystemInfo> systemInfoList, ArrayList<StatisticTx> txStatsList,
                              LongSparseArray<ArrayList<StatisticRx>> rxStatsList, ArrayList<StatisticAdm> admStatsList) {
        PluginManager.reportEvent(new StatisticEvent(systemInfoList, txStatsList, rxStatsList, admStatsList));
    }

    /**
     * Private, so every event is created through commit. The fields simply alias the arguments.
     */
    private StatisticEvent(ArrayList<StatisticSystemInfo> systemInfoList, ArrayList<StatisticTx> txStatsList,
                           LongSparseArray<ArrayList<StatisticRx>> rxStatsList, ArrayList<StatisticAdm> admStatsList) {
        this.systemInfoList = systemInfoList;
        this.txStatsList = txStatsList;
        this.rxStatsList = rxStatsList;
        this.admStatsList = admStatsList;
    }

    /**
     * Builds every section first and clears the collections only at the end. Clearing any earlier
     * would leave later sections with nothing to read. Each builder swallows its own exceptions,
     * so the only JSONException that can escape comes from the put calls on content and interval_6
     * here.
     */
    @Override
    public void extraJson(JSONObject content) throws JSONException {
        JSONObject sysJsonObject = new JSONObject();
        JSONObject admJsonObject = new JSONObject();
        JSONArray txJsonArray = new JSONArray();
        JSONArray rxJsonArray = new JSONArray();
        // The four builders only read the collections, so their relative order does not change the
        // output. They must all run before the clears further down.
        buildRxJson(rxJsonArray);
        buildTxJson(txJsonArray);
        buildSysJson(sysJsonObject);
        buildAdmJson(admJsonObject);
        content.put("rx", rxJsonArray);
        content.put("tx", txJsonArray);
        content.put("sys", sysJsonObject);
        content.put("adm", admJsonObject);
        // interval_6 holds a thinned-out view of the same data: build6sTxJson and build6sRxJson
        // keep only sample indexes 2, 5, 8 and so on.
        JSONObject interval_6 = new JSONObject();
        JSONArray interval6sTxJsonArray = new JSONArray();
        build6sTxJson(interval6sTxJsonArray);
        JSONArray interval6sRxJsonArray = new JSONArray();
        build6sRxJson(interval6sRxJsonArray);
        interval_6.put("rx", interval6sRxJsonArray);
        interval_6.put("tx", interval6sTxJsonArray);
        content.put("interval_6", interval_6);

        // These clears empty the lists owned by whoever called commit. Because of the null checks
        // a missing collection is skipped here, though the builders above will already have hit
        // and logged a NullPointerException for it. Calling extraJson a second time would find
        // every collection empty.
        if (systemInfoList != null) {
            systemInfoList.clear();
        }
        if (txStatsList != null) {
            txStatsList.clear();
        }
        if (rxStatsList != null) {
            rxStatsList.clear();
        }
        if (admStatsList != null) {
            admStatsList.clear();
        }
    }

    /**
     * Writes five parallel arrays into sysJson, with one element per system sample in list order.
     */
    private void buildSysJson(JSONObject sysJson) {
        try {
            JSONArray cpuTotal = new JSONArray();
            JSONArray cpuIdle = new JSONArray();
            JSONArray memTotal = new JSONArray();
            JSONArray memWork = new JSONArray();
            JSONArray memLoad = new JSONArray();
            // A null systemInfoList throws here. The exception is caught below and sysJson stays
            // empty, because the keys are only put after the loop.
            for (StatisticSystemInfo systemInfo : systemInfoList) {
                cpuTotal.put(systemInfo.cpuTotalUsage);
                // The cpu_idle column is filled from cpuAppUsage and the mem_total column from
                // appMaxPhys. The JSON keys and field names differ, so go by this mapping when
                // changing either side.
                cpuIdle.put(systemInfo.cpuAppUsage);
                memTotal.put(systemInfo.appMaxPhys);
                memWork.put(systemInfo.appMemoryUsage);
                memLoad.put(systemInfo.appMemoryLoad);
            }
            // Puts happen only after the loop finishes, so a failure mid-loop leaves sysJson with
            // no keys at all rather than with partial columns.
            sysJson.put("cpu_total", cpuTotal);
            sysJson.put("cpu_idle", cpuIdle);
            sysJson.put("mem_total", memTotal);
            sysJson.put("mem_workingSet", memWork);
            sysJson.put("mem_load", memLoad);
        } catch (Exception e) {
            Trace.e(TAG, "buildSysJson error: " + Log.getStackTraceString(e));
            e.printStackTrace();
        }
    }

    /**
     * Writes twelve arrays into admJson: six from record-side device stats (a_r_*) and six from
     * playout-side stats (a_p_*).
     */
    private void buildAdmJson(JSONObject admJson) {
        try {
            JSONArray recordCallbacks = new JSONArray();
            JSONArray recordSamples = new JSONArray();
            JSONArray recordRateInPercent = new JSONArray();
            JSONArray recordCallbackIntervalTime = new JSONArray();
            JSONArray recordHwCallbacks = new JSONArray();
            JSONArray recordHandlerTime = new JSONArray();

            JSONArray playOutCallbacks = new JSONArray();
            JSONArray playOutSamples = new JSONArray();
            JSONArray playOutRateInPercent = new JSONArray();
            JSONArray playOutCallbackIntervalTime = new JSONArray();
            JSONArray playOutHwCallbacks = new JSONArray();
            JSONArray playOutHandlerTime = new JSONArray();
            // Record and playout arrays are filled independently. For example, with three samples
            // where the second has no playout stats, the a_r_* arrays get three entries and the
            // a_p_* arrays get two. Playout index 1 then holds the third sample, so the two groups
            // do not align by index.
            for (StatisticAdm statisticAdm : admStatsList) {
                // A null part adds nothing to its six arrays, rather than adding a placeholder as
                // the tx and rx builders do.
                if (statisticAdm.recordAudioDeviceStats!=null) {
                    recordCallbacks.put(statisticAdm.recordAudioDeviceStats.callbacks);
                    recordSamples.put(statisticAdm.recordAudioDeviceStats.samples);
                    recordRateInPercent.put(statisticAdm.recordAudioDeviceStats.rateInPercent);
                    recordCallbackIntervalTime.put(statisticAdm.recordAudioDeviceStats.callbackIntervalTime);
                    recordHwCallbacks.put(statisticAdm.recordAudioDeviceStats.hwCallbacks);
                    recordHandlerTime.put(statisticAdm.recordAudioDeviceStats.handlerTime);
                }
                if (statisticAdm.playAudioDeviceStats!=null) {
                    playOutCallbacks.put(statisticAdm.playAudioDeviceStats.callbacks);
                    playOutSamples.put(statisticAdm.playAudioDeviceStats.samples);
                    playOutRateInPercent.put(statisticAdm.playAudioDeviceStats.rateInPercent);
                    playOutCallbackIntervalTime.put(statisticAdm.playAudioDeviceStats.callbackIntervalTime);
                    playOutHwCallbacks.put(statisticAdm.playAudioDeviceStats.hwCallbacks);
                    playOutHandlerTime.put(statisticAdm.playAudioDeviceStats.handlerTime);
                }
            }

            // All keys are put after the loop, so an exception inside it leaves admJson empty.
            admJson.put("a_r_cs", recordCallbacks);
            admJson.put("a_r_ss", recordSamples);
            admJson.put("a_r_rp", recordRateInPercent);
            admJson.put("a_r_cbit", recordCallbackIntervalTime);
            admJson.put("a_r_hwcs", recordHwCallbacks);
            admJson.put("a_r_hdt", recordHandlerTime);
            admJson.put("a_p_cs", playOutCallbacks);
            admJson.put("a_p_ss", playOutSamples);
            admJson.put("a_p_rp", playOutRateInPercent);
            admJson.put("a_p_cbit", playOutCallbackIntervalTime);
            admJson.put("a_p_hwcs", playOutHwCallbacks);
            admJson.put("a_p_hdt", playOutHandlerTime);
        } catch (Exception e) {
            Trace.e(TAG, "buildAdmJson error: " + Log.getStackTraceString(e));
            e.printStackTrace();
        }
    }

    /**
     * Appends exactly one JSONObject to txJsonArray, with a column per metric and one entry per
     * send sample. Most columns therefore have the same length as txStatsList. The optional
     * v_simulcast column may be shorter.
     */
    private void buildTxJson(JSONArray txJsonArray) {
        try {
            JSONArray videoPacketLostRate = new JSONArray();
            JSONArray videoEncMs = new JSONArray();
            JSONArray videoFps = new JSONArray();
            JSONArray videoPlis = new JSONArray();
            JSONArray videoRtt = new JSONArray();
            JSONArray videoBW = new JSONArray();
            JSONArray videoTarKbps = new JSONArray();
            JSONArray videoRelKbps = new JSONArray();
            JSONArray videoTranKbps = new JSONArray();
            JSONArray videoReTransKbps = new JSONArray();
            JSONArray videoDelay = new JSONArray();

            JSONArray v_fec_kbps = new JSONArray();
            JSONArray v_gcc_delay_bw = new JSONArray();
            JSONArray v_gcc_loss_bw = new JSONArray();
            JSONArray v_pad_kbps = new JSONArray();

            JSONArray v_kfec_rate = new JSONArray();
            JSONArray v_dfec_rate = new JSONArray();
            JSONArray v_hash_hit = new JSONArray();
            JSONArray v_cross_hit = new JSONArray();
            JSONArray v_fps_cpu = new JSONArray();
            JSONArray v_fps_qp = new JSONArray();
            JSONArray v_res_cpu = new JSONArray();
            JSONArray v_res_qp = new JSONArray();
            // Left null until a sample with simulcast layers appears, so the v_simulcast key is
            // omitted when no sample has any.
            JSONArray videoSimulcast = null;

            JSONArray audioPacketLostRate = new JSONArray();
            JSONArray audioVolume = new JSONArray();
            JSONArray audioRtt = new JSONArray();

            JSONArray audioAecDelay = new JSONArray();
            JSONArray audioApmOutLevel = new JSONArray();

            JSONArray a_aec_delay = new JSONArray();
            JSONArray a_nearin_lv = new JSONArray();
            JSONArray audioTxKbps = new JSONArray();
            JSONArray audioReTxKbps = new JSONArray();

            JSONArray audioRedBitrate = new JSONArray();
            JSONArray audioRedLayers = new JSONArray();
            JSONArray audioAecDtd = new JSONArray();

            // A null txStatsList throws here. The exception is caught, and txJsonArray stays empty
            // because txJson is only appended at the end.
            for (StatisticTx statisticTx : txStatsList) {
                // A missing video part is replaced by a freshly constructed VideoTxStats so that
                // every video column still gets one entry for this sample. This keeps index k of
                // every column referring to the same sample.
                StatisticTx.VideoTxStats videoTxStats = null;
                if (statisticTx.videoTxStats != null) {
                    videoTxStats = statisticTx.videoTxStats;
                } else {
                    videoTxStats = new StatisticTx.VideoTxStats();
                }
                videoPacketLostRate.put(videoTxStats.packetsLostRate);
                videoEncMs.put(videoTxStats.averageEncodingTimeMs);
                videoFps.put(videoTxStats.framerate);
                videoPlis.put(videoTxStats.plisReceived);
                videoRtt.put(videoTxStats.rtt);
                videoBW.put(videoTxStats.availableSendBandwidth);
                videoTarKbps.put(videoTxStats.targetEncBitrate);
                videoRelKbps.put(videoTxStats.actualEncBitrate);
                videoTranKbps.put(videoTxStats.transmitBitrate);
                videoReTransKbps.put(videoTxStats.retransmitBitrate);
                videoDelay.put(videoTxStats.bucketDelay);

                v_fec_kbps.put(videoTxStats.fecBitrate);
                v_gcc_delay_bw.put(videoTxStats.gccDelayBaseBandwidth);
                v_gcc_loss_bw.put(videoTxStats.gccLossBaseBandwidth);
                v_pad_kbps.put(videoTxStats.paddingBitrate);

                v_kfec_rate.put(videoTxStats.kFECRate);
                v_dfec_rate.put(videoTxStats.dFECRate);
                v_hash_hit.put(videoTxStats.hashHint);
                v_cross_hit.put(videoTxStats.crossHint);
                v_fps_cpu.put(videoTxStats.fpsCPU);
                v_fps_qp.put(videoTxStats.fpsQP);
                v_res_cpu.put(videoTxStats.resCPU);
                v_res_qp.put(videoTxStats.resQP);
                // Only samples that have layers add an entry here. With four samples of which only
                // the first and third carry layers, v_simulcast has two entries while the other
                // columns have four.
                if (videoTxStats.simulcastStats != null && videoTxStats.simulcastStats.size() > 0) {
                    if (videoSimulcast == null) {
                        videoSimulcast = new JSONArray();
                    }
                    // One JSONObject per layer, in the order the list returns them, wrapped as
                    // {"layers": [...]} for this sample.
                    JSONArray layers = new JSONArray();
                    for (RTCEngineVideoSendSimulcastStats simulcastStats : videoTxStats.simulcastStats) {
                        JSONObject layerObject = new JSONObject();
                        layerObject.put("lv", simulcastStats.getLevel());
                        layerObject.put("b_s", simulcastStats.getLayerBytesSent());
                        layerObject.put("enc_qp", simulcastStats.getLayerQpMax());
                        layerObject.put("enc_tar_kbps", simulcastStats.getLayerTargetEncodeBitrate());
                        // Resolution is written as a string built from width and height, e.g.
                        // width 1280 and height 720 give "1280x720".
                        layerObject.put("res", simulcastStats.getLayerWidth() + "x" + simulcastStats.getLayerHeight());
                        layerObject.put("enc_avg_frame_qp", simulcastStats.getLayerAvgFrameQP());
                        layerObject.put("bit_tar_frame", simulcastStats.getLayerFrameTargetBit());
                        layerObject.put("bit_act_frame", simulcastStats.getLayerFrameTotalBit());
                        layerObject.put("enc_avg_block_qp", simulcastStats.getLayerEncodeAvgBlockQp());
                        layerObject.put("enc_lp_count", simulcastStats.getLayerEncodeNumSmallPCount());
                        layerObject.put("enc_complexity", simulcastStats.getLayerEncodeComplexity());
                        layerObject.put("enc_avg_low_qp", simulcastStats.getLayerEncAvgLineQp());
                        layers.put(layerObject);
                    }
                    JSONObject jsonLayer = new JSONObject();
                    jsonLayer.put("layers", layers);
                    videoSimulcast.put(jsonLayer);
                }

                // Same default substitution as for video, so each audio column also keeps one
                // entry per sample.
                StatisticTx.AudioTxStats audioTxStats = null;
                if (statisticTx.audioTxStats != null) {
                    audioTxStats = statisticTx.audioTxStats;
                } else {
                    audioTxStats = new StatisticTx.AudioTxStats();
                }
                audioPacketLostRate.put(audioTxStats.packetsLostRate);
                audioVolume.put(audioTxStats.inputLevel);
                audioRtt.put(audioTxStats.rtt);
                audioAecDelay.put(audioTxStats.apmAecDelayMs);
                audioApmOutLevel.put(audioTxStats.apmOutLevel);
                a_aec_delay.put(audioTxStats.aecDelayAvg);
                a_nearin_lv.put(audioTxStats.nearInLevel);
                audioTxKbps.put(audioTxStats.transmitBitrate);
                audioReTxKbps.put(audioTxStats.retransmitBitrate);
                audioRedBitrate.put(audioTxStats.redBitrate);
                audioRedLayers.put(audioTxStats.redLayers);
                audioAecDtd.put(audioTxStats.aecDtd);
            }

            // Assembled only after every sample is processed. An exception anywhere above means
            // nothing is appended for "tx".
            JSONObject txJson = new JSONObject();
            txJson.put("v_p_lost_r", videoPacketLostRate);
            txJson.put("v_enc_ms", videoEncMs);
            txJson.put("v_fps", videoFps);
            txJson.put("v_plis", videoPlis);
            txJson.put("v_rtt", videoRtt);
            txJson.put("v_bw_kbps", videoBW);
            txJson.put("v_tar_kbps", videoTarKbps);
            txJson.put("v_rel_kbps", videoRelKbps);
            txJson.put("v_tx_kbps", videoTranKbps);
            txJson.put("v_retx_kbps", videoReTransKbps);
            txJson.put("v_delay", videoDelay);

            txJson.put("v_fec_kbps", v_fec_kbps);
            txJson.put("v_gcc_delay_bw", v_gcc_delay_bw);
            txJson.put("v_gcc_loss_bw", v_gcc_loss_bw);
            txJson.put("v_pad_kbps", v_pad_kbps);

            txJson.put("v_kfec_rate", v_kfec_rate);
            txJson.put("v_dfec_rate", v_dfec_rate);
            txJson.put("v_hash_hit", v_hash_hit);
            txJson.put("v_cross_hit", v_cross_hit);
            txJson.put("v_fps_cpu", v_fps_cpu);
            txJson.put("v_fps_qp", v_fps_qp);
            txJson.put("v_res_cpu", v_res_cpu);
            txJson.put("v_res_qp", v_res_qp);
            // Added only when at least one sample contributed layers.
            if (videoSimulcast != null) {
                txJson.put("v_simulcast", videoSimulcast);
            }
            txJson.put("a_p_lost_r", audioPacketLostRate);
            txJson.put("a_cap_volume", audioVolume);
            txJson.put("a_rtt", audioRtt);
            txJson.put("a_tx_kbps", audioTxKbps);
            txJson.put("a_retx_kbps", audioReTxKbps);

            txJson.put("apm_aec_delay", audioAecDelay);
            txJson.put("apm_out_vol", audioApmOutLevel);

            txJson.put("a_aec_delay", a_aec_delay);
            txJson.put("a_nearin_lv", a_nearin_lv);
            txJson.put("a_red_kbps", audioRedBitrate);
            txJson.put("a_aec_dtd", audioAecDtd);

            // The result is always a one-element array when the build succeeds.
            txJsonArray.put(txJson);
        } catch (Exception e) {
            Trace.e(TAG, "buildTxJson error: " + Log.getStackTraceString(e));
            e.printStackTrace();
        }
    }

    /**
     * Transposes the receive data. For each sample index it appends one JSONObject whose columns
     * run across uids instead of across time. For example, uids 10 and 20 with three samples each
     * produce three objects, each with "uid" [10, 20] and two-element metric columns.
     */
    private void buildRxJson(JSONArray rxJsonArray) {
        try {
            // The sample count is taken from the list at position 0 of rxStatsList. A null
            // rxStatsList throws here and is caught, leaving rxJsonArray empty.
            ArrayList<StatisticRx> arrayList = rxStatsList.valueAt(0);
            if (arrayList != null) {
                int len = arrayList.size();

                // Outer loop over sample indexes. Each pass creates fresh column arrays, so no
                // values carry over between objects.
                for (int i = 0; i < len; i++) {
                    JSONArray uidArray = new JSONArray();

                    JSONArray videoPackLostRate = new JSONArray();
                    JSONArray videoBps = new JSONArray();
                    JSONArray videoFps = new JSONArray();
                    JSONArray videoPlis = new JSONArray();
                    JSONArray videoStuck = new JSONArray();
                    JSONArray videoDeMs = new JSONArray();
                    JSONArray videoDelay = new JSONArray();
                    JSONArray videoBW = new JSONArray();
                    JSONArray v_rx_tkbps = new JSONArray();
                    JSONArray v_rx_kbps = new JSONArray();
                    JSONArray v_retx_kbps = new JSONArray();
                    JSONArray v_fec_kbps = new JSONArray();
                    JSONArray v_re_lost_r = new JSONArray();
                    JSONArray v_fec_rep = new JSONArray();
                    JSONArray v_rtx_rep = new JSONArray();
                    JSONArray v_stuck_l_c = new JSONArray();
                    JSONArray v_stuck_h_c = new JSONArray();
                    JSONArray v_stuck_l_t = new JSONArray();
                    JSONArray v_stuck_h_t = new JSONArray();
                    JSONArray v_recv_fps = new JSONArray();
                    JSONArray v_d_rtt = new JSONArray();
                    JSONArray v_tar_delay = new JSONArray();
                    JSONArray v_tar_jitter_delay = new JSONArray();
                    JSONArray v_min_rtx_delay = new JSONArray();
                    JSONArray v_sync_delay = new JSONArray();

                    JSONArray audioPackLostRate = new JSONArray();
                    JSONArray audioVolume = new JSONArray();
                    JSONArray audioDecNormal = new JSONArray();
                    JSONArray audioDecPLC = new JSONArray();
                    JSONArray audioDecPLCCNG = new JSONArray();
                    JSONArray audioStuck = new JSONArray();
                    JSONArray audioDelay = new JSONArray();
                    JSONArray audioBps = new JSONArray();
                    JSONArray audioTarDelay = new JSONArray();
                    JSONArray audioDecLostR = new JSONArray();

                    JSONArray a_d_rtt = new JSONArray();
                    JSONArray a_act_jitter_delay = new JSONArray();
                    JSONArray a_tar_jitter_delay = new JSONArray();
                    JSONArray a_min_rtx_delay = new JSONArray();
                    JSONArray a_sync_delay = new JSONArray();
                    JSONArray a_fec_rep = new JSONArray();
                    JSONArray a_red_rep = new JSONArray();
                    JSONArray a_rtx_rep = new JSONArray();

                    JSONArray a_dtx_rate = new JSONArray();
                    JSONArray a_tar_peak_delay = new JSONArray();
                    JSONArray a_max_iat = new JSONArray();
                    JSONArray a_play_diff_time = new JSONArray();
                    JSONArray a_rx_kbps = new JSONArray();
                    JSONArray a_red_kbps = new JSONArray();
                    JSONArray a_retx_kbps = new JSONArray();
                    JSONArray a_rx_tkbps = new JSONArray();

                    // Inner loop over uids in the LongSparseArray's index order, which is
                    // ascending key order. The uid column and every metric column line up by this
                    // index.
                    int ulen = rxStatsList.size();
                    for (int j = 0; j < ulen; j++) {
                        long uid = rxStatsList.keyAt(j);

                        ArrayList<StatisticRx> statisticRxList = rxStatsList.valueAt(j);

                        // Throws IndexOutOfBoundsException if this uid has fewer samples than the
                        // first list. The catch below then stops the whole build, keeping only the
                        // objects already appended for earlier indexes.
                        StatisticRx statisticRx = statisticRxList.get(i);
                        // A missing video part is replaced by a default VideoRxStats so the uid
                        // still gets an entry in every video column and stays aligned with the uid
                        // column.
                        StatisticRx.VideoRxStats videoRxStats = null;
                        if (statisticRx.videoRxStats != null) {
                            videoRxStats = statisticRx.videoRxStats;
                        } else {
                            videoRxStats = new StatisticRx.VideoRxStats();
                        }

                        uidArray.put(uid);
                        // Bytes per second are multiplied by 8 to report bits per second, e.g.
                        // 1500 bytes/s is written as 12000.
                        videoBps.put(videoRxStats.bytesRecvPerSec * 8);
                        videoPackLostRate.put(videoRxStats.packetsLostRate);
                        videoFps.put(videoRxStats.framerate);
                        videoPlis.put(videoRxStats.plisSent);
                        videoStuck.put(videoRxStats.stuckDurationMs);
                        videoBW.put(videoRxStats.availableReceiveBandwidth);
                        videoDeMs.put(videoRxStats.averageDecodingTimeMs);
                        videoDelay.put(videoRxStats.currentDelayMs);

                        v_rx_tkbps.put(videoRxStats.transmitBitrate);
                        v_rx_kbps.put(videoRxStats.mediaBitrate);
                        v_retx_kbps.put(videoRxStats.retransmitBitrate);
                        v_fec_kbps.put(videoRxStats.fecBitrate);
                        v_re_lost_r.put(videoRxStats.remainLostRate);
                        v_fec_rep.put(videoRxStats.fecRapairRate);
                        v_rtx_rep.put(videoRxStats.retransRepairRate);
                        v_stuck_l_c.put(videoRxStats.stuckLowCount);
                        v_stuck_h_c.put(videoRxStats.stuckHighCount);
                        v_stuck_l_t.put(videoRxStats.stuckLowDurationMs);
                        v_stuck_h_t.put(videoRxStats.stuckHighDurationMs);
                        v_recv_fps.put(videoRxStats.recvFrameRate);

                        v_d_rtt.put(videoRxStats.rtt);
                        v_tar_delay.put(videoRxStats.targetDelay);
                        v_tar_jitter_delay.put(videoRxStats.targetJitterDelay);
                        v_min_rtx_delay.put(videoRxStats.minRtxDelay);
                        v_sync_delay.put(videoRxStats.syncDelay);

                        // Same default substitution for audio, keeping the audio columns the same
                        // length as the uid column.
                        StatisticRx.AudioRxStats audioRxStats = null;
                        if (statisticRx.audioRxStats != null) {
                            audioRxStats = statisticRx.audioRxStats;
                        } else {
                            audioRxStats = new StatisticRx.AudioRxStats();
                        }

                        // Same conversion as for video: bytes per second times 8 gives bits per
                        // second.
                        audioBps.put(audioRxStats.bytesRecvPerSec * 8);
                        audioPackLostRate.put(audioRxStats.packetsLostRate);
                        audioVolume.put(audioRxStats.outputLevel);
                        audioDecNormal.put(audioRxStats.decodingNormal);
                        audioDecPLC.put(audioRxStats.decodingPLC);
                        audioDecPLCCNG.put(audioRxStats.decodingPLCCNG);
                        audioStuck.put(audioRxStats.stuckDurationMs);
                        audioDelay.put(audioRxStats.currentDelayMs);
                        audioTarDelay.put(audioRxStats.targetDelayMs);
                        audioDecLostR.put(audioRxStats.packetsPlayLostRate);

                        a_d_rtt.put(audioRxStats.rtt);
                        a_act_jitter_delay.put(audioRxStats.actualJitterDelay);
                        a_tar_jitter_delay.put(audioRxStats.targetJitterDelay);
                        a_min_rtx_delay.put(audioRxStats.minRtxDelay);
                        a_sync_delay.put(audioRxStats.syncDelay);
                        a_fec_rep.put(audioRxStats.audioFecRepairRate);
                        a_red_rep.put(audioRxStats.redRepairRat);
                        a_rtx_rep.put(audioRxStats.reTransmitRepairRate);

                        a_dtx_rate.put(audioRxStats.audioDtxRate);
                        a_tar_peak_delay.put(audioRxStats.maxJitterPeakDelayMs);
                        a_max_iat.put(audioRxStats.maxIatPackets);
                        a_play_diff_time.put(audioRxStats.audioPlayDiffTime);
                        a_rx_kbps.put(audioRxStats.transmitMediaBitrate);
                        a_red_kbps.put(audioRxStats.audioRedBitrate);
                        a_retx_kbps.put(audioRxStats.retransmitBitrate);
                        a_rx_tkbps.put(audioRxStats.transmitBitrate);
                    }
                    // One object per sample index, built only after all uids have been read for
                    // that index.
                    JSONObject onceJson = new JSONObject();
                    onceJson.put("uid", uidArray);
                    onceJson.put("v_bps", videoBps);
                    onceJson.put("v_stuck", videoStuck);
                    onceJson.put("v_p_lost_r", videoPackLostRate);
                    onceJson.put("v_dec_ms", videoDeMs);
                    onceJson.put("v_delay", videoDelay);
                    onceJson.put("v_fps", videoFps);
                    onceJson.put("v_plis", videoPlis);
                    onceJson.put("v_bw_kbps", videoBW);
                    onceJson.put("v_rx_tkbps", v_rx_tkbps);
                    onceJson.put("v_rx_kbps", v_rx_kbps);
                    onceJson.put("v_retx_kbps", v_retx_kbps);
                    onceJson.put("v_fec_kbps", v_fec_kbps);

                    onceJson.put("v_re_lost_r", v_re_lost_r);
                    onceJson.put("v_fec_rep", v_fec_rep);
                    onceJson.put("v_rtx_rep", v_rtx_rep);
                    onceJson.put("v_stuck_l_c", v_stuck_l_c);
                    onceJson.put("v_stuck_h_c", v_stuck_h_c);
                    onceJson.put("v_stuck_l_t", v_stuck_l_t);
                    onceJson.put("v_stuck_h_t", v_stuck_h_t);
                    onceJson.put("v_recv_fps", v_recv_fps);

                    onceJson.put("v_d_rtt", v_d_rtt);
                    onceJson.put("v_tar_delay", v_tar_delay);
                    onceJson.put("v_tar_jitter_delay", v_tar_jitter_delay);
                    onceJson.put("v_min_rtx_delay", v_min_rtx_delay);
                    onceJson.put("v_sync_delay", v_sync_delay);

                    onceJson.put("a_p_lost_r", audioPackLostRate);
                    onceJson.put("a_stuck", audioStuck);
                    onceJson.put("a_delay", audioDelay);
                    onceJson.put("a_p_volume", audioVolume);
                    onceJson.put("a_d_nor", audioDecNormal);
                    onceJson.put("a_d_plc", audioDecPLC);
                    onceJson.put("a_d_plccng", audioDecPLCCNG);
                    onceJson.put("a_bps", audioBps);
                    onceJson.put("a_tar_delay", audioTarDelay);
                    onceJson.put("a_dec_lost_r", audioDecLostR);

                    onceJson.put("a_d_rtt", a_d_rtt);
                    onceJson.put("a_act_jitter_delay", a_act_jitter_delay);
                    onceJson.put("a_tar_jitter_delay", a_tar_jitter_delay);
                    onceJson.put("a_min_rtx_delay", a_min_rtx_delay);
                    onceJson.put("a_sync_delay", a_sync_delay);
                    onceJson.put("a_fec_rep", a_fec_rep);
                    onceJson.put("a_red_rep", a_red_rep);
                    onceJson.put("a_rtx_rep", a_rtx_rep);

                    onceJson.put("a_dtx_rate", a_dtx_rate);
                    onceJson.put("a_tar_peak_delay", a_tar_peak_delay);
                    onceJson.put("a_max_iat", a_max_iat);
                    onceJson.put("a_play_diff_time", a_play_diff_time);
                    onceJson.put("a_rx_kbps", a_rx_kbps);
                    onceJson.put("a_red_kbps", a_red_kbps);
                    onceJson.put("a_retx_kbps", a_retx_kbps);
                    onceJson.put("a_rx_tkbps", a_rx_tkbps);
                    // Appended at the end of each pass, so an exception in a later index still
                    // keeps the objects for earlier ones.
                    rxJsonArray.put(onceJson);
                }
            }
        } catch (Exception e) {
            Trace.e(TAG, "buildRxJson error: " + Log.getStackTraceString(e));
            e.printStackTrace();
        }
    }

    /**
     * Appends one JSONObject holding frame-drop columns and the RED layer column, sampled from
     * every third send entry only.
     */
    private void build6sTxJson(JSONArray txJsonArray) {
        try {
            JSONObject txJson = new JSONObject();
            JSONArray v_fps_drop_cap = new JSONArray();
            JSONArray v_fps_drop_encque = new JSONArray();
            JSONArray v_fps_drop_enc = new JSONArray();
            JSONArray v_fps_drop_rate = new JSONArray();
            JSONArray audioRedLayers = new JSONArray();

            // A null txStatsList throws here. The exception is caught, and nothing is appended.
            int len = txStatsList.size();

            for (int i = 0; i < len; i++) {
                // Keeps indexes 2, 5, 8 and so on. For example, seven samples yield entries from
                // indexes 2 and 5, so each column has two values. Fewer than three samples give
                // empty columns, but the object is still appended.
                if (i % 3 == 2) {

                    // Missing parts are replaced by default-constructed stats so all five columns
                    // stay the same length.
                    StatisticTx.VideoTxStats videoTxStats = null;
                    if (txStatsList.get(i).videoTxStats != null) {
                        videoTxStats = txStatsList.get(i).videoTxStats;
                    } else {
                        videoTxStats = new StatisticTx.VideoTxStats();
                    }
                    v_fps_drop_cap.put(videoTxStats.fpsDropCap);
                    v_fps_drop_encque.put(videoTxStats.fpsDropEncQue);
                    v_fps_drop_enc.put(videoTxStats.fpsDropEnc);
                    v_fps_drop_rate.put(videoTxStats.fpsDropRate);

                    StatisticTx.AudioTxStats audioTxStats = null;
                    if (txStatsList.get(i).audioTxStats != null) {
                        audioTxStats = txStatsList.get(i).audioTxStats;
                    } else {
                        audioTxStats = new StatisticTx.AudioTxStats();
                    }

                    audioRedLayers.put(audioTxStats.redLayers);
                }
            }

            txJson.put("a_red_layers", audioRedLayers);
            txJson.put("v_fps_drop_cap", v_fps_drop_cap);
            txJson.put("v_fps_drop_encque", v_fps_drop_encque);
            txJson.put("v_fps_drop_enc", v_fps_drop_enc);
            txJson.put("v_fps_drop_rate", v_fps_drop_rate);

            // Reached only if the loop and every put succeeded. Otherwise txJsonArray stays empty.
            txJsonArray.put(txJson);
        } catch (Exception e) {
            Trace.e(TAG, "build6sTxJson error: " + Log.getStackTraceString(e));
            e.printStackTrace();
        }
    }

    /**
     * Receive-side counterpart for interval_6. For each kept sample index it appends one object
     * with the uid column and two render frame-rate columns, read across all uids.
     */
    private void build6sRxJson(JSONArray rxJsonArray) {
        try {
            // The sample count again comes from the list at position 0. When that list is null,
            // the method returns with rxJsonArray left empty.
            ArrayList<StatisticRx> arrayList = rxStatsList.valueAt(0);
            if (arrayList == null) {
                return;
            }

            int len = arrayList.size();
            for (int i = 0; i < len; i++) {
                // Same thinning as build6sTxJson: only indexes 2, 5, 8 and so on produce an
                // object, so ten samples give three objects.
                if (i % 3 == 2) {
                    JSONArray uidArray = new JSONArray();
                    JSONArray v_to_rend_fps = new JSONArray();
                    JSONArray v_rend_fps = new JSONArray();
                    int ulen = rxStatsList.size();
                    for (int j = 0; j < ulen; j++) {
                        long uid = rxStatsList.keyAt(j);

                        ArrayList<StatisticRx> statisticRxList = rxStatsList.valueAt(j);

                        // Assumes each uid's list has an entry at this index. A shorter list
                        // throws, and the catch keeps only the objects appended for earlier kept
                        // indexes.
                        StatisticRx statisticRx = statisticRxList.get(i);
                        // A default VideoRxStats stands in for a missing video part so the uid
                        // still has a value in both frame-rate columns.
                        StatisticRx.VideoRxStats videoRxStats = null;
                        if (statisticRx.videoRxStats != null) {
                            videoRxStats = statisticRx.videoRxStats;
                        } else {
                            videoRxStats = new StatisticRx.VideoRxStats();
                        }
                        uidArray.put(uid);

                        v_to_rend_fps.put(videoRxStats.toRenderFrameRate);
                        v_rend_fps.put(videoRxStats.renderFrameRate);
                    }
                    JSONObject onceJson = new JSONObject();
                    onceJson.put("uid", uidArray);

                    onceJson.put("v_to_rend_fps", v_to_rend_fps);
                    onceJson.put("v_rend_fps", v_rend_fps);
                    // Appended per kept index, after every uid has been read for that index.
                    rxJsonArray.put(onceJson);
                }
            }
        } catch (Exception e) {
            Trace.e(TAG, "buildRxJson error: " + Log.getStackTraceString(e));
            e.printStackTrace();
        }
    }

}
