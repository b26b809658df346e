/*
 * Stand-in for Alipay's client SDK class PayTask (no registry serves that SDK). It opens no
 * wallet: payV2 answers "6001" (the user left unpaid), unless a test's own call to
 * setAnswerPaid(true) makes it answer "9000" (paid).
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static boolean answerPaid;

    public PayTask(Activity activity) {
    }

    /** For tests only: what the next payments answer. */
    public static void setAnswerPaid(boolean paid) {
        answerPaid = paid;
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", answerPaid ? "9000" : "6001");
        result.put("memo", answerPaid ? "" : "用户中途取消");
        result.put("result", answerPaid ? orderInfo : "");
        return result;
    }
}
