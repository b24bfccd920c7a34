/*
 * Buffers statistics samples in a ring of three StatisticContainer slots and hands the current
 * slot's system, tx, rx and adm lists to StatisticEvent.commit. addStatisticBean appends to
 * whichever slot curIndex points at. A successful commit moves curIndex to the next slot in the
 * ring. A commit made before any tx sample arrives changes nothing, so later samples join the same
 * slot.
 */
package com.netease.lava.nertc.reporter.statistic;

import android.util.LongSparseArray;

import java.util.ArrayList;

/**
 * 负责统计数据本地管理，目前使用一个环形队列，缓存最新的数据
 */
public class StatisticManager {
    /**
     * 环形队列
     */
    private StatisticContainer[] containerPool =
      new StatisticContainer[3];

    /**
     * Index of the slot that receives new samples; it stays in 0..2 because commit wraps it modulo
     * the pool length.
     */
    private int curIndex = 0;

    public StatisticManager() {
        for (int i = 0; i < containerPool.length; i++) {
            containerPool[i] = new StatisticContainer();
        }
    }

    /**
     * Splits one bean into its four parts and appends each to the current slot, so the system, tx
     * and adm lists each grow by one entry per bean.
     */
    public void addStatisticBean(StatisticBean statisticBean) {
        addSystemInfo(statisticBean.getSystemInfo());
        addTxStats(statisticBean.getStatisticTx());
        addRxStats(statisticBean.getStatisticRxSparseArray());
        addAdmStats(statisticBean.getAdmStats());
    }

    public void commit() {
        // An empty tx list means nothing to send: the index is not moved, so the same slot keeps
        // collecting.
        if (containerPool[curIndex].mTxStatsList.isEmpty()) return;
        StatisticEvent.commit(containerPool[curIndex].mSystemInfoList,
                containerPool[curIndex].mTxStatsList,
                containerPool[curIndex].mRxStatsList,
                containerPool[curIndex].mAdmStatsList);
        // Advances the ring, e.g. curIndex 2 becomes (2 + 1) % 3 = 0 and the first slot receives
        // samples again.
        curIndex = (curIndex + 1) % containerPool.length;
    }

    private void addAdmStats(StatisticAdm statisticAdm) {
        containerPool[curIndex].mAdmStatsList.add(statisticAdm);
    }

    private void addSystemInfo(StatisticSystemInfo systemInfo) {
        containerPool[curIndex].mSystemInfoList.add(systemInfo);
    }

    private void addTxStats(StatisticTx statisticTx) {
        containerPool[curIndex].mTxStatsList.add(statisticTx);
    }

    private void addRxStats(LongSparseArray<StatisticRx> rxLongSparseArray) {
        // Rx samples are grouped per uid: each key of the incoming array gets its own list in the
        // slot, created the first time that uid is seen. After three beans that carry uid 7, the
        // list for 7 holds three samples in arrival order.
        LongSparseArray<ArrayList<StatisticRx>> tmpList = containerPool[curIndex].mRxStatsList;
        int len = rxLongSparseArray.size();
        for (int i = 0; i < len; i++) {
            long uid = rxLongSparseArray.keyAt(i);
            StatisticRx statisticRx = rxLongSparseArray.valueAt(i);
            ArrayList<StatisticRx> arrayList = tmpList.get(uid);
            if (arrayList == null)
                arrayList = new ArrayList<>();
            arrayList.add(statisticRx);
            // For a newly created list this stores it; for an existing one it puts back the same
            // reference.
            tmpList.put(uid, arrayList);
        }
    }



}
