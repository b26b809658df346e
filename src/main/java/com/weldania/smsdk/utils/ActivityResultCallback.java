/*
 * Interface through which a caller receives a result code together with the Activity it belongs
 * to.
 */
package com.weldania.smsdk.utils;

import android.app.Activity;

public interface ActivityResultCallback {
    void onResult(int resultCode,Activity activity);
}
