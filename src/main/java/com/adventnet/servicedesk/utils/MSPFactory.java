package com.adventnet.servicedesk.utils;

/**
 * Hands out the helpers of the MSP and SCP editions (accounts, renamed placeholders). The code
 * reaches them only behind ServiceDeskUtil's licence checks.
 */
public class MSPFactory {

    private static final MSPDeskUtil mspDeskUtil = new MSPDeskUtil();

    private static final AccountUtil accountUtil = new AccountUtil();

    public static MSPDeskUtil getMSPDeskUtil() {
        return mspDeskUtil;
    }

    public static AccountUtil getAccountUtil() throws Exception {
        return accountUtil;
    }
}
