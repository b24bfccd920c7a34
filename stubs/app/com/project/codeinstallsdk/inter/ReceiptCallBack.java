/*
 * Stand-in for the CodeInstall SDK's install-data callback (see CodeInstall).
 */
package com.project.codeinstallsdk.inter;

import com.project.codeinstallsdk.model.Transfer;

public interface ReceiptCallBack {
    void onResponse(Transfer transfer);
}
