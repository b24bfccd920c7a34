/*
 * Stand-in for the CodeInstall SDK (install attribution), which no registry here serves. It keeps
 * no server: an install has no data (null) unless a test or run hands some in with setInstall.
 */
package com.project.codeinstallsdk;

import android.content.Context;

import com.project.codeinstallsdk.inter.ReceiptCallBack;
import com.project.codeinstallsdk.model.Transfer;

public class CodeInstall {
    private static Transfer install;

    public static void init(Context context) {
    }

    public static void getInstall(ReceiptCallBack callBack) {
        callBack.onResponse(install);
    }

    public static void setInstall(Transfer transfer) {
        install = transfer;
    }
}
