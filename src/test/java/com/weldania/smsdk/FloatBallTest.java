/*
 * Checks the floating ball that a full login puts into a window on a 1080x1920 pixel screen
 * (360x640 dp at xxhdpi, so 3 pixels per dp). setUp resets the server, starts StandInBroker and
 * registers "player07" before any test logs in. Touches are sent straight to the ball's
 * dispatchTouchEvent through press and drag, and the main looper is idled after each event. ball()
 * finds the ball's root view among the window manager's views, and badge, shownCount and
 * shownImage read the left or right hint views. Several tests first go through
 * lookThroughTheCentre so the centre's own badges are seen before broadcasts from the chat app,
 * the customer-service app or the broker are checked.
 */
package com.weldania.smsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.weldania.smsdk.activity.AutoLoginActivitySDK;
import com.weldania.smsdk.activity.ChooseSmallAccountLoginActSDK;
import com.weldania.smsdk.activity.OtherAvtivity;
import com.weldania.smsdk.activity.PermissionActivity;
import com.weldania.smsdk.activity.UserCentreActivitySDK;
import com.weldania.smsdk.app.MResource;
import com.weldania.smsdk.app.SMPlatformManager;
import com.weldania.smsdk.myview.SuspensionHintDialog;
import com.weldania.smsdk.myview.X7HideDialog;
import com.weldania.smsdk.standin.StandInBroker;
import com.weldania.smsdk.standin.StandInServer;
import com.weldania.smsdk.standin.UpdateRoutes;
import com.weldania.smsdk.utils.SdkContextUtils;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.concurrent.Callable;

/** The floating ball after a real login, on a 1080x1920 phone: drag, hide, tap, badges. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class FloatBallTest extends SdkTest {
    private StandInServer server;

    @Before
    public void setUp() {
        server = Flow.server();
        // The broker is started here so it is already up when the login runs.
        StandInBroker.start();
        server.registerUser("player07", "abc12345");
    }

    @Test
    public void ballShownAfterLoginSnapsToEdgeAndTapOpensUserCentre() {
        OtherAvtivity game = Flow.login("player07", "abc12345");
        final View ball = waitForBall();
        // After a drag to (700,300) the ball snaps to an edge, either the top (y 0) or the right
        // (x plus width reaching 1080).
        drag(ball, 60, 960, 700, 300);
        WindowManager.LayoutParams at = (WindowManager.LayoutParams) ball.getLayoutParams();
        assertTrue("snapped to an edge: " + at.x + "," + at.y,
                at.y == 0 || at.x + ball.getMeasuredWidth() == 1080);
        // With a badge showing, the ball keeps its own size and a drop on the right docks right.
        Flow.waitFor("the login's badge", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shownImage(ball) != null;
            }
        });
        // A drop at x 1000, on the right half, docks the 186-pixel ball at x 894, so that 894 +
        // 186 = 1080.
        drag(ball, 60, 960, 1000, 350);
        assertEquals(186, ball.getMeasuredWidth());
        assertEquals(1080, at.x + ball.getMeasuredWidth());

        // Down, move and up all at (900,100) act as a tap; the started activity is only read from
        // the queue, not created.
        drag(ball, 900, 100, 900, 100);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(UserCentreActivitySDK.class.getName(), started.getComponent().getClassName());

        // hintFloat removes the ball's window, and showFloatView needs a looper pass before the
        // ball is attached again.
        SMPlatformManager.getInstance().hintFloat();
        assertNull(ball());
        SMPlatformManager.getInstance().showFloatView(game);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(ball());
    }

    @Test
    public void dragToCentreAsksFirstCancelKeepsBallConfirmHidesIt() {
        Flow.login("player07", "abc12345");
        View ball = waitForBall();
        // The events are sent one by one so the dialog can be checked between the move and the
        // release.
        press(ball, MotionEvent.ACTION_DOWN, 60, 960);
        // x 540 is the horizontal centre of the 1080-pixel screen; while the finger is still down
        // there, X7HideDialog shows.
        press(ball, MotionEvent.ACTION_MOVE, 540, 960);
        assertTrue(shown(X7HideDialog.class).isShowing());
        // Releasing at the centre closes the hide dialog and opens a SuspensionHintDialog that
        // asks first.
        press(ball, MotionEvent.ACTION_UP, 540, 960);
        assertFalse(shown(X7HideDialog.class).isShowing());
        Dialog ask = shown(SuspensionHintDialog.class);
        // Cancelling returns the ball to the left edge (x 0) and keeps it in its window.
        LogoutTest.click(ask, "tv_suspension_cancel");
        assertEquals(0, ((WindowManager.LayoutParams) ball.getLayoutParams()).x);
        assertNotNull(ball());

        drag(ball, 60, 960, 540, 960);
        // The second drop opens a new dialog instance, compared by identity, rather than reusing
        // the first one.
        assertTrue(ask != shown(SuspensionHintDialog.class));
        ask = shown(SuspensionHintDialog.class);
        LogoutTest.click(ask, "tv_suspension_sure");
        assertNull(ball());
        // Confirming removes the ball and saves isShowSuspension as false; the default here is
        // true, so a missing key fails the check.
        assertFalse(SdkContextUtils.getSharedPrefs().getBoolean("isShowSuspension", true));
    }

    @Test
    public void badgesReachTheNewBallAfterLogoutAndLoginAgain() {
        OtherAvtivity game = Flow.login("player07", "abc12345");
        waitForBall();
        Flow.click(game, "logout");
        LogoutTest.waitLoggedOut();

        // Again from the game's start: the saved account logs in by itself after a pause.
        Flow.click(Flow.launch(), "go");
        Flow.next(PermissionActivity.class);
        Flow.next(AutoLoginActivitySDK.class);
        // The automatic login starts after a pause, so each poll advances the clock by 500 ms
        // until an activity start is queued.
        Flow.waitFor("the automatic login", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
            }
        });
        ListView list = (ListView) Flow.view(Flow.next(ChooseSmallAccountLoginActSDK.class), "small_account_list");
        // Choosing the first small account leads to the game and a new ball.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Flow.next(OtherAvtivity.class);
        final View ball = waitForBall();
        Flow.waitFor("a badge on the new ball", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The badge may sit on either side, depending on where the new ball docks.
                return badge(ball, "iv_message_hint_left").getVisibility() == View.VISIBLE
                        || badge(ball, "iv_message_hint_right").getVisibility() == View.VISIBLE;
            }
        });
    }

    /** Once the centre's own badges are seen, the chat app's count, mute and announcement show on the ball. */
    @Test
    public void chatAppsBroadcastsSetTheBallsBadge() {
        // The group id is set before login so the SDK joins group chat "777".
        UpdateRoutes.get().setGroup("777");
        OtherAvtivity game = Flow.login("player07", "abc12345");
        View ball = waitForBall();
        PlatformExtrasTest.waitForGroupChat("777");
        // The ball is looked up again after the centre, because showFloatView may put a different
        // view in the window.
        ball = lookThroughTheCentre(game, ball);
        assertNull(shownCount(ball));
        assertNull(shownImage(ball));

        String team = game.getPackageName() + "$777$";
        PlatformExtrasTest.chatApp(team + "unReadMessage", "X7SDK_sdkMode_unReadAmount", "5");
        assertEquals("5", shownCount(ball).getText().toString());
        // A mute signal hides the unread count that was shown.
        PlatformExtrasTest.chatApp(team + "teamMute", "X7SDK_sdkMode_IsMute", "1");
        assertNull(shownCount(ball));
        // An announcement signal shows the hint picture.
        PlatformExtrasTest.chatApp(team + "teamAnnouncement", "X7SDK_sdkMode_newAnnouncement", "今晚八点团战");
        assertNotNull(shownImage(ball));
    }

    @Test
    public void tapWithUnreadCustomerMessagesOpensCustomerService() {
        OtherAvtivity game = Flow.login("player07", "abc12345");
        View ball = waitForBall();
        // An empty id waits for the login's group-chat step when the account has no group.
        PlatformExtrasTest.waitForGroupChat("");
        ball = lookThroughTheCentre(game, ball);
        assertNull(shownImage(ball));
        // What the customer-service app broadcasts.
        Intent qiyu = new Intent(game.getPackageName() + ".com.weldania.x7qiyuapp").putExtra("infoReadCount", 2);
        game.sendBroadcast(qiyu);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(shownImage(ball));

        // With unread customer messages, a tap starts an ACTION_VIEW intent to the contact URL,
        // which includes the player's mid, instead of opening the centre.
        drag(ball, 900, 100, 900, 100);
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, service.getAction());
        String url = service.getDataString();
        assertTrue(url, url.startsWith(StandInServer.ROOT + "/qiyu/contact?serviceData=") && url.contains(server.midOf("player07")));
    }

    @Test
    public void chatAppsBackToBallSignalMakesTheNextTapOpenTheGroupChatOnce() {
        UpdateRoutes.get().setGroup("777");
        server.registerPhone("0912345678", "abc12345");
        OtherAvtivity game = Flow.login("0912345678", "abc12345");
        View ball = waitForBall();
        PlatformExtrasTest.waitForGroupChat("777");
        // The chat package is installed so its activity can be started.
        PlatformExtrasTest.installPackage("com.netease.nim.uikit");
        PlatformExtrasTest.chatApp(game.getPackageName() + "$777$jumpToFloatView", "X7SDK_sdkMode_isJumpToFloatView", "1");
        // The first tap after the signal opens the chat app's SDKModeFirstAct, and the second tap
        // opens the centre again, so the signal is used only once.
        drag(ball, 900, 100, 900, 100);
        Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.netease.nim.uikit.yunxin.activity.SDKModeFirstAct", chat.getComponent().getClassName());
        drag(ball, 900, 100, 900, 100);
        Flow.next(UserCentreActivitySDK.class);
    }

    @Test
    public void memberPushOnTheBrokerShowsTheBallsBadge() throws Exception {
        OtherAvtivity game = Flow.login("player07", "abc12345");
        PlatformExtrasTest.waitForGroupChat("");
        final View ball = lookThroughTheCentre(game, waitForBall());
        assertNull(shownImage(ball));
        // The client connects to the broker's host and port, with client id "standin-push" and
        // in-memory persistence.
        final MqttClient push = new MqttClient("tcp://" + StandInServer.HOST + ":" + StandInBroker.PORT,
                "standin-push", new MemoryPersistence());
        push.connect();
        // The topic is per member, ending in the player's mid.
        final String topic = "smsdk/member/" + server.midOf("player07");
        try {
            // Sent until the SDK's link, subscribed right after it connects, takes it.
            Flow.waitFor("the pushed badge", new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    // The message is published again on each poll (QoS 1, not retained, so the
                    // broker keeps no copy for later subscribers); a copy sent before the SDK
                    // subscribes would be lost.
                    push.publish(topic, "{\"errorno\":0,\"errormsg\":\"\",\"msgtype\":\"1\",\"body\":{\"user_news_time\":\"1700000009\"}}"
                            .getBytes("UTF-8"), 1, false);
                    shadowOf(Looper.getMainLooper()).idle();
                    return shownImage(ball) != null;
                }
            });
        } finally {
            // Runs even when the wait times out, so the client is always disconnected and closed.
            push.disconnect();
            push.close();
        }
    }

    /** A tap opens the centre on messages, its gift and voucher tabs are looked at, and the game is back. */
    private static View lookThroughTheCentre(OtherAvtivity game, View ball) {
        // A tap at (900,100) opens the centre, and the gift and voucher tabs are then clicked in
        // turn.
        drag(ball, 900, 100, 900, 100);
        UserCentreActivitySDK centre = Flow.next(UserCentreActivitySDK.class);
        Flow.click(centre, "rb_main_gift");
        Flow.click(centre, "rb_main_voucher");
        SMPlatformManager.getInstance().showFloatView(game);
        shadowOf(Looper.getMainLooper()).idle();
        return ball();
    }

    /** The ball's unread count on the side that shows, or null. */
    private static TextView shownCount(View ball) {
        // The left side is checked first; the first visible count is returned.
        for (String side : new String[]{"tv_newMessage_hint_left", "tv_newMessage_hint_right"}) {
            if (badge(ball, side).getVisibility() == View.VISIBLE) {
                return (TextView) badge(ball, side);
            }
        }
        return null;
    }

    /** The ball's hint picture on the side that shows, or null. */
    private static View shownImage(View ball) {
        for (String side : new String[]{"iv_message_hint_left", "iv_message_hint_right"}) {
            if (badge(ball, side).getVisibility() == View.VISIBLE) {
                return badge(ball, side);
            }
        }
        return null;
    }

    /** The ball in the window, once the 1 s delay after login has passed. */
    static View waitForBall() {
        // Idling for 1100 ms covers the 1 s delay, and each poll then advances the clock by a
        // further 200 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        Flow.waitFor("the floating ball", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
                return ball() != null;
            }
        });
        return ball();
    }

    /** The floating ball among the views in windows (the newest: earlier tests' stay listed), or null. */
    static View ball() {
        Context app = RuntimeEnvironment.getApplication();
        ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        int id = MResource.getIdByName(app, "id", "iv_float_ball");
        View found = null;
        // Every matching view is scanned and the last attached one is kept, so views left over
        // from earlier tests and no longer attached do not match.
        for (View v : wm.getViews()) {
            if (v.findViewById(id) != null && v.isAttachedToWindow()) {
                found = v;
            }
        }
        return found;
    }

    /** The last dialog of this kind shown (loading spinners of requests come and go between). */
    private static Dialog shown(Class<? extends Dialog> type) {
        Dialog found = null;
        // Loading dialogs are skipped by type; the last dialog of the asked kind wins, and a
        // missing one fails with the class's simple name.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(d)) {
                found = d;
            }
        }
        assertNotNull(type.getSimpleName(), found);
        return found;
    }

    private static View badge(View ball, String idName) {
        return ball.findViewById(MResource.getIdByName(ball.getContext(), "id", idName));
    }

    /**
     * The move and the release both use the target point, so equal start and end points make a
     * tap.
     */
    private static void drag(View ball, int fromX, int fromY, int toX, int toY) {
        press(ball, MotionEvent.ACTION_DOWN, fromX, fromY);
        press(ball, MotionEvent.ACTION_MOVE, toX, toY);
        press(ball, MotionEvent.ACTION_UP, toX, toY);
    }

    private static void press(View ball, int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, with meta state 0; the event is recycled after
        // dispatch and the looper is idled so that any work it posts runs.
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        ball.dispatchTouchEvent(e);
        e.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
