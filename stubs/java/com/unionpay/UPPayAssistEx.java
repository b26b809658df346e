/*
 * Stand-in for UnionPay's client SDK class UPPayAssistEx (no registry serves that SDK). There
 * is no UnionPay app here: startPay, as the real control does, hands its answer back to the
 * calling activity's onActivityResult with the extra "pay_result": "cancel" (no payment
 * happens), unless a test's own call to setAnswerPaid(true) makes it answer "success".
 */
package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;

public class UPPayAssistEx {
    private static boolean answerPaid;

    /** For tests only: what the next payments answer. */
    public static void setAnswerPaid(boolean paid) {
        answerPaid = paid;
    }

    public static int startPay(Context context, String spId, String sysProvider, String tn, String mode) {
        if (context instanceof Activity) {
            final Activity activity = (Activity) context;
            final Intent data = new Intent().putExtra("pay_result", answerPaid ? "success" : "cancel");
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    try {
                        Method result = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                        result.setAccessible(true);
                        result.invoke(activity, 10, Activity.RESULT_OK, data);
                    } catch (Exception e) {
                        throw new IllegalStateException(e);
                    }
                }
            });
        }
        return 0;
    }
}
