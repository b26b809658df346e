/*
 * Starts FirstActivity through Flow and checks SDK initialisation. The first test checks the app
 * key that ends up in its tv text view. The second checks that SMPlatformManager.init with an
 * empty key shows a toast and calls neither listener method.
 */
package com.weldania.smsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.weldania.smsdk.abstrat.SMInitListener;
import com.weldania.smsdk.activity.FirstActivity;
import com.weldania.smsdk.app.MResource;
import com.weldania.smsdk.app.SMPlatformManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The start: FirstActivity initialises the SDK with its app key. */
@RunWith(RobolectricTestRunner.class)
public class InitTest extends SdkTest {

    @Test
    public void firstActivityInitShowsAppKey() {
        FirstActivity activity = Flow.open(FirstActivity.class, null).get();
        // The init result is posted to the main looper, so it has to run before tv holds the key.
        shadowOf(Looper.getMainLooper()).idle();
        TextView tv = activity.findViewById(MResource.getIdByName(activity, "id", "tv"));
        assertEquals("YOUR_APP_KEY", tv.getText().toString());
    }

    @Test
    public void emptyAppKeyIsRefusedWithToast() {
        FirstActivity activity = Flow.open(FirstActivity.class, null).get();
        // A one-element array, so the anonymous listener can record a call that the test reads
        // afterwards.
        final boolean[] called = new boolean[1];
        SMPlatformManager.getInstance().init(activity, "", new SMInitListener() {
            @Override
            public void onSuccess() {
                called[0] = true;
            }

            @Override
            public void onFail(String errorMsg) {
                called[0] = true;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("初始化接口调用失败：appkey为空", ShadowToast.getTextOfLatestToast());
        // Both onSuccess and onFail set the flag, so false means no listener method was called at
        // all.
        assertTrue("no listener call for a refused init", !called[0]);
    }
}
