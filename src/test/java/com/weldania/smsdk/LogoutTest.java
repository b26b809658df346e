/*
 * Drives the SDK's logout and back-key exit from the game screen after a password login made
 * through Flow. Results are checked in server request counts, shared prefs, the float ball, toasts
 * and the broker's client list. setUp starts the broker and registers player07, and every test
 * then logs in as that account. pressBack and adDialogs find the quit-ad dialog by counting the
 * AdLoginOutDialog instances Robolectric has shown, click presses a dialog view found by resource
 * name and drains the main looper, and waitLoggedOut polls PlatformManager until the session ends.
 */
package com.weldania.smsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;

import com.weldania.smsdk.activity.AutoLoginActivitySDK;
import com.weldania.smsdk.activity.OtherAvtivity;
import com.weldania.smsdk.activity.PermissionActivity;
import com.weldania.smsdk.activity.PhoneCodeLoginActivitySDK;
import com.weldania.smsdk.app.MResource;
import com.weldania.smsdk.app.PlatformManager;
import com.weldania.smsdk.myview.AdLoginOutDialog;
import com.weldania.smsdk.standin.StandInBroker;
import com.weldania.smsdk.standin.StandInServer;
import com.weldania.smsdk.utils.ActivityLifecycleMonitor;
import com.weldania.smsdk.utils.SdkContextUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/** Logout, exit with the quit ad and the MQTT link, from the game's screen after a real login. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest extends SdkTest {
    /**
     * Recording server from Flow; tests read request counts, submitted forms and per-account mids
     * from it.
     */
    private StandInServer server;

    @Before
    public void setUp() {
        server = Flow.server();
        // Started before any login, so clientIds reflects only the connections that login makes.
        StandInBroker.start();
        // Every test logs in with this account and password; midOf later gives its mid for payload
        // checks.
        server.registerUser("player07", "abc12345");
    }

    @Test
    public void logoutEndsSessionHidesBallAndClosesGame() {
        OtherAvtivity game = Flow.login("player07", "abc12345");
        FloatBallTest.waitForBall();
        // Flow.click presses the game's view whose resource name is logout.
        Flow.click(game, "logout");
        waitLoggedOut();
        // Exactly one logout request, so the click reached the server once and only once.
        assertEquals(1, server.requestCount("/login_out/index"));
        // The token is overwritten with an empty string rather than removed; with the null
        // default, a removed key would fail this check.
        assertEquals("", SdkContextUtils.getSharedPrefs().getString("app_jwt_string", null));
        // A null ball means the float ball view is no longer on screen.
        assertEquals(null, FloatBallTest.ball());
        // Finishing is awaited rather than asserted because it happens once the broadcast is
        // delivered, after the logout itself.
        Flow.waitFor("the LogoutSuccess broadcast", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return game.isFinishing();
            }
        });
        // The expected text is looked up by resource name through MResource, so the check follows
        // the string resource.
        assertTrue(ShadowToast.showedToast(MResource.getString(game, "x7_logout_success")));
    }

    @Test
    public void logoutStopsThePlayTimeReports() {
        OtherAvtivity game = Flow.login("player07", "abc12345");
        Flow.waitFor("the first play-time report", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.durationReports().size() == 1;
            }
        });
        // The first report's mid, guid and gid are joined with no separator into the prefs key for
        // this account's play time; for example mid 5, guid g1 and gid 9 give key 5g19.
        Map<String, String> report = server.durationReports().get(0);
        final String key = report.get("mid") + report.get("guid") + report.get("gid");
        Flow.click(game, "logout");
        waitLoggedOut();
        // Stopping the report timers saves the play time reached.
        Flow.waitFor("the heartbeat to stop", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A non-zero value under that key shows the timers stopped and stored the time
                // reached.
                return PlatformManager.getInstance().createPrefs().getInt(key, 0) != 0;
            }
        });

        // Still on the start screen, the game goes to the background and comes back 12 s later
        // (the saved time is made 12 s older).
        ActivityLifecycleMonitor monitor = ActivityLifecycleMonitor.getInstance();
        // Pausing, then idling the main looper for BACKGROUND_DELAY_MS, lets the monitor count the
        // app as backgrounded before the resume.
        monitor.onActivityPaused(game);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ActivityLifecycleMonitor.BACKGROUND_DELAY_MS));
        SharedPreferences prefs = PlatformManager.getInstance().createPrefs();
        // Subtracting 12 from the stored value ages it by 12 s; commit writes synchronously, so
        // the resume sees the change.
        prefs.edit().putInt(key, prefs.getInt(key, 0) - 12).commit();
        // The resume happens while logged out; the later check for exactly two reports proves no
        // report was sent here.
        monitor.onActivityResumed(game);

        // Another account logs in next: its first report comes at once, and none came in between.
        server.registerUser("player08", "abc12345");
        // Flow.launch opens the start screen, and its go button leads through PermissionActivity
        // to the auto-login screen.
        Flow.click(Flow.launch(), "go");
        Flow.next(PermissionActivity.class);
        // Kept as a controller so the screen can be destroyed once the account switch is pressed.
        ActivityController<AutoLoginActivitySDK> auto = Flow.open(AutoLoginActivitySDK.class,
                Flow.nextIntent(AutoLoginActivitySDK.class));
        Flow.click(auto.get(), "btn_switch_account");
        // Destroyed before the password screen opens so only one login screen is alive.
        auto.destroy();
        Flow.passwordLogin(Flow.next(PhoneCodeLoginActivitySDK.class), "player08", "abc12345");
        Flow.waitFor("the next login's first report", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.durationReports().size() == 2;
            }
        });
        // The second report carries player08's mid, so it is not a late report from player07.
        assertEquals(server.midOf("player08"), server.durationReports().get(1).get("mid"));
    }

    @Test
    public void mqttLinkOpensAtLoginAndClosesAtLogout() {
        OtherAvtivity game = Flow.login("player07", "abc12345");
        Flow.waitFor("the MQTT client", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // One connected client id once login has opened the MQTT link.
                return StandInBroker.clientIds().size() == 1;
            }
        });
        Flow.click(game, "logout");
        Flow.waitFor("the MQTT link to close", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The client list empties once logout has closed the link.
                return StandInBroker.clientIds().isEmpty();
            }
        });
    }

    @Test
    public void exitShowsQuitAdWhoseButtonsCancelReportAndLeave() {
        // Installed first so that the ad's jump has a market package to start.
        installMarket();
        final OtherAvtivity game = Flow.login("player07", "abc12345");
        // Kept to check that the market jump payload names this player.
        String mid = server.midOf("player07");

        Dialog ad = pressBack(game);
        // Tapping the ad image both reports the click and starts the market app.
        click(ad, "iv_ad_for_login_out");
        Flow.waitFor("the click report", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.requestCount("/quit_ad/set_click_log") == 1;
            }
        });
        // The ad id sent in the click report is the one the server served with the ad.
        assertEquals("7001", server.lastForm("/quit_ad/set_click_log").get("quit_ad_id"));
        Intent market = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.weldania.x7market", market.getComponent().getPackageName());
        // The jump data extra is JSON text that includes the player's mid as a quoted string
        // field.
        assertTrue(market.getStringExtra("x7sdkJumpDatas").contains("\"mid\":\"" + mid + "\""));

        // Cancel closes the dialog and shows a toast while the session stays open.
        click(ad, "tv_login_out_cancel");
        assertFalse(ad.isShowing());
        assertTrue(ShadowToast.showedToast(MResource.getString(game, "x7_logout_cancel")));
        assertTrue(PlatformManager.getInstance().isLoggedIn());

        // A second back press opens a fresh dialog, and its confirm button logs out.
        click(pressBack(game), "tv_login_out");
        waitLoggedOut();
        // One get_ad request per back press, but only the confirmed exit sent a logout.
        assertEquals(2, server.requestCount("/quit_ad/get_ad"));
        assertEquals(1, server.requestCount("/login_out/index"));
        Flow.waitFor("the game to close", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return game.isFinishing();
            }
        });
        assertTrue(ShadowToast.showedToast(MResource.getString(game, "x7_logout_success")));
    }

    @Test
    public void expiredSessionRefusesLogoutAndExitKeepsPlayerIn() {
        OtherAvtivity game = Flow.login("player07", "abc12345");
        FloatBallTest.waitForBall();
        // After this, the server refuses the session that the game holds.
        server.expireSessions();
        Flow.click(game, "logout");
        waitToast("登录已失效，请重新登录");
        // Resetting clears the first toast, so the next wait sees one raised by the back press and
        // not a leftover.
        ShadowToast.reset();

        game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waitToast("登录已失效，请重新登录");
        // The back press fetched the ad once, and both the click and the exit reached
        // /login_out/index; each was refused, so the player stays in.
        assertEquals(1, server.requestCount("/quit_ad/get_ad"));
        assertEquals(2, server.requestCount("/login_out/index"));
        assertTrue(PlatformManager.getInstance().isLoggedIn());
        assertFalse(game.isFinishing());
        assertNotNull(FloatBallTest.ball());
    }

    @Test
    public void offlineExitFailsButOfflineLogoutStillLogsOut() {
        OtherAvtivity game = Flow.login("player07", "abc12345");
        Application app = RuntimeEnvironment.getApplication();
        // A null active network makes the device look offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The exit path needs the network and fails with a toast, leaving the session open.
        waitToast(MResource.getString(game, "x7_logout_fail"));
        assertTrue(PlatformManager.getInstance().isLoggedIn());
        assertFalse(game.isFinishing());

        Flow.click(game, "logout");
        // Logout still ends the session locally, yet sends no logout request while offline.
        waitLoggedOut();
        assertEquals(0, server.requestCount("/login_out/index"));
    }

    @Test
    public void notLoggedInLogoutAndExitSendNothing() {
        OtherAvtivity game = Flow.login("player07", "abc12345");
        Flow.click(game, "logout");
        waitLoggedOut();
        // Requests made so far; nothing may be added once logged out.
        int sent = server.requests().size();

        Flow.click(game, "logout");
        game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Idling runs any work the second logout and the back press posted before the count is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(sent, server.requests().size());
        // No quit-ad dialog appeared, not even the one for the first logout, since logout by
        // button shows none.
        assertEquals(0, adDialogs().size());
    }

    /** The market app the ad jumps to, as installed on the phone. */
    private static void installMarket() {
        PackageInfo market = new PackageInfo();
        market.packageName = "com.weldania.x7market";
        // A package with only its name set is enough for the package manager to report the market
        // app as installed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(market);
    }

    private static Dialog pressBack(OtherAvtivity game) {
        // Shown dialogs stay in Robolectric's list after they close, so a new dialog is spotted by
        // the count growing by one.
        final int before = adDialogs().size();
        game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Flow.waitFor("the quit-ad dialog", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return adDialogs().size() == before + 1;
            }
        });
        // Index before picks the new dialog; for example, the second press in the exit test has
        // before 1 and takes element 1.
        Dialog ad = adDialogs().get(before);
        assertTrue(ad.isShowing());
        return ad;
    }

    private static List<Dialog> adDialogs() {
        List<Dialog> found = new ArrayList<Dialog>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Only quit-ad dialogs count; other dialogs shown by the SDK are ignored.
            if (d instanceof AdLoginOutDialog) {
                found.add(d);
            }
        }
        return found;
    }

    static void click(Dialog dialog, String idName) {
        // The view id is resolved by name through MResource against the dialog's own context.
        dialog.findViewById(MResource.getIdByName(dialog.getContext(), "id", idName)).performClick();
        // Idling runs the work the click posted to the main thread before the caller checks
        // results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitLoggedOut() {
        Flow.waitFor("logout", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Done once PlatformManager no longer reports a logged-in session.
                return !PlatformManager.getInstance().isLoggedIn();
            }
        });
    }

    private static void waitToast(final String text) {
        Flow.waitFor("toast " + text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // True once any toast with exactly this text has been shown since the last reset.
                return ShadowToast.showedToast(text);
            }
        });
    }
}
