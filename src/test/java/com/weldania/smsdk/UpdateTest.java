/*
 * Checks the update path behind FirstActivity's go button: the update-check request, the dialog
 * UpdateVersionService shows, the package download and the install intent. setUp gives every test
 * the server and a 50000-byte package served by UpdateRoutes, and each test sets the check's
 * answer with routes.setUpdate before calling openUpdateDialog or openUpdateCheck. The service is
 * started by hand from the intent the app queued, since Robolectric only records started services.
 * tap, text and buttonReads find dialog views by id name, and waits go through Flow.waitFor
 * because the download finishes later.
 */
package com.weldania.smsdk;

import static com.weldania.smsdk.Flow.click;
import static com.weldania.smsdk.Flow.next;
import static com.weldania.smsdk.Flow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.weldania.smsdk.activity.AutoLoginActivitySDK;
import com.weldania.smsdk.activity.FirstActivity;
import com.weldania.smsdk.activity.PermissionActivity;
import com.weldania.smsdk.app.MResource;
import com.weldania.smsdk.app.PlatformManager;
import com.weldania.smsdk.app.UpdateManager;
import com.weldania.smsdk.myview.UpdateDialog1SDK;
import com.weldania.smsdk.service.UpdateVersionService;
import com.weldania.smsdk.standin.StandInServer;
import com.weldania.smsdk.standin.UpdateRoutes;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;

/** The update check at login, the update dialog, the download service and the install. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest extends SdkTest {
    /**
     * Only its length matters: the saved file's size is compared with it.
     */
    private static final byte[] APK = new byte[50000];

    private StandInServer server;
    private UpdateRoutes routes;

    @Before
    public void setUp() {
        server = Flow.server();
        routes = UpdateRoutes.get();
        routes.setApk(APK);
    }

    @Test
    public void noUpdateOpensLogin() {
        openUpdateCheck();
        next(AutoLoginActivitySDK.class);
        // With no update on offer, the check is made once and the login opens directly.
        assertEquals(1, server.requestCount("/game_update/get_game_update"));
    }

    @Test
    public void forcedUpdateDownloadsWithProgressAndInstalls() {
        routes.setUpdate("1", "999", true, UpdateRoutes.APK_URL, "新版本");
        final Dialog dialog = openUpdateDialog();
        assertEquals("新版本", text(dialog, "content"));

        // must_ok is the forced update's only way on: it starts the download, and once its label
        // reads "安装" the same button installs.
        tap(dialog, "must_ok");
        waitFor("download", buttonReads(dialog, "安装"));
        // The progress text reaches 100% and the file on disk has exactly the served length.
        assertEquals("100%", text(dialog, "progress_content_tv"));
        File apk = new File(UpdateManager.getInstance().getUpdateInfo().savePath);
        assertEquals(APK.length, apk.length());

        tap(dialog, "must_ok");
        // The install is a VIEW of a content URI with the package MIME type, a new task and a read
        // grant, which the installer needs to open a file handed over from outside an activity.
        Intent install = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("content", install.getData().getScheme());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue((install.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void forcedUpdateWithoutNetworkOrWithFailedDownloadOffersToContinue() {
        routes.setUpdate("1", "999", true, StandInServer.ROOT + "/base/standin/missing.apk", "新版本");
        Dialog dialog = openUpdateDialog();

        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network the tap only shows the toast; the missing package is never
        // requested.
        shadowOf(cm).setActiveNetworkInfo(null);
        tap(dialog, "must_ok");
        assertEquals("无网络,请打开网络连接", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.requestCount("/base/standin/missing.apk"));

        // The saved NetworkInfo is put back so the second tap can download.
        shadowOf(cm).setActiveNetworkInfo(network);
        tap(dialog, "must_ok");
        // A failed fetch turns the button to "继续": one request was made and the saved file is
        // empty or absent.
        waitFor("failed download", buttonReads(dialog, "继续"));
        assertEquals(1, server.requestCount("/base/standin/missing.apk"));
        assertFalse(new File(UpdateManager.getInstance().getUpdateInfo().savePath).length() > 0);
    }

    @Test
    public void sdkUpdateComparesVersionPartsAsNumbers() {
        // The SDK is 5.2.2: 5.10.0 is newer, though it sorts before it as text.
        routes.setUpdate("2", "5.10.0", true, UpdateRoutes.APK_URL, "新版本");
        assertEquals("新版本", text(openUpdateDialog(), "content"));
    }

    @Test
    public void optionalUpdateAsksOnceADayAndGoesOnToLogin() {
        routes.setUpdate("1", "999", false, UpdateRoutes.APK_URL, "可选更新");
        Dialog dialog = openUpdateDialog();
        tap(dialog, "ok");
        // The optional "ok" goes straight on to login while the package keeps downloading, which
        // the next wait follows until the file is complete.
        next(AutoLoginActivitySDK.class);
        final File apk = new File(UpdateManager.getInstance().getUpdateInfo().savePath);
        waitFor("background download", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return apk.length() == APK.length;
            }
        });

        // The same day: no dialog, the login opens at once.
        PlatformManager.getInstance().loginInProgress = false;
        // Cleared so the next() calls below see only this pass's screens.
        shadowOf(app()).clearNextStartedActivities();
        openUpdateCheck();
        next(PermissionActivity.class);
        next(AutoLoginActivitySDK.class);
        int updateDialogs = 0;
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            updateDialogs += shown instanceof UpdateDialog1SDK ? 1 : 0;
        }
        // Across both passes one update dialog was shown, so the second check didn't ask again.
        assertEquals(1, updateDialogs);
    }

    @Test
    public void clearCacheDeletesTheKeptPackage() {
        routes.setUpdate("1", "999", true, UpdateRoutes.APK_URL, "新版本");
        Dialog dialog = openUpdateDialog();
        tap(dialog, "must_ok");
        waitFor("download", buttonReads(dialog, "安装"));
        File apk = new File(UpdateManager.getInstance().getUpdateInfo().savePath);
        assertTrue(apk.exists());

        PlatformManager.getInstance().loginInProgress = false;
        shadowOf(app()).clearNextStartedActivities();
        // A second check offers the update again over the kept package, and its clear button
        // deletes that file.
        Dialog again = openUpdateDialog();
        tap(again, "clear");
        assertEquals("清除安装包成功", ShadowToast.getTextOfLatestToast());
        assertFalse(apk.exists());
    }

    // ---- helpers ----

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** FirstActivity's go button up to the update check's answer. */
    private static void openUpdateCheck() {
        FirstActivity first = Flow.launch();
        click(first, "go");
        // Returns once the permission screen has started; what follows depends on the update
        // answer.
        next(PermissionActivity.class);
    }

    /** The update page with its dialog, the download service started as Android starts it. */
    private static Dialog openUpdateDialog() {
        openUpdateCheck();
        // Passing two permission screens before the update service is queued, one in
        // openUpdateCheck and one here.
        next(PermissionActivity.class);
        Intent service = shadowOf(app()).getNextStartedService();
        assertNotNull(service);
        // Flags 0 and start id 1, as the first start of the service.
        Robolectric.buildService(UpdateVersionService.class, service).create().startCommand(0, 1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static void tap(Dialog dialog, String id) {
        dialog.findViewById(MResource.getIdByName(dialog.getContext(), "id", id)).performClick();
        // Idles the main looper so work the click posted, such as toasts and label changes, is
        // done before the caller checks.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static String text(Dialog dialog, String id) {
        return ((TextView) dialog.findViewById(MResource.getIdByName(dialog.getContext(), "id", id))).getText().toString();
    }

    private static Callable<Boolean> buttonReads(final Dialog dialog, final String label) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Trimmed because the label may carry padding around the text.
                return label.equals(text(dialog, "must_ok").trim());
            }
        };
    }
}
