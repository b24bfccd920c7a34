/*
 * Stand-in for the CodeInstall SDK's install data (see CodeInstall): the channel number and the
 * pbData text that the sharing link carried.
 */
package com.project.codeinstallsdk.model;

public class Transfer {
    private final String channelNo;
    private final String pbData;

    public Transfer(String channelNo, String pbData) {
        this.channelNo = channelNo;
        this.pbData = pbData;
    }

    public String getChannelNo() {
        return channelNo;
    }

    public String getPbData() {
        return pbData;
    }
}
