/*
 * Stand-in for UnionPay's client SDK class UPPayAssistEx (no registry serves that SDK). There
 * is no UnionPay app here: startPay keeps the order number and returns, and no payment happens.
 */
package com.unionpay;

import android.content.Context;

public class UPPayAssistEx {
    private static String lastTn;

    public static int startPay(Context context, String spId, String sysProvider, String tn, String mode) {
        lastTn = tn;
        return 0;
    }

    /** The order number of the last startPay, for tests. */
    public static String getLastTn() {
        return lastTn;
    }
}
