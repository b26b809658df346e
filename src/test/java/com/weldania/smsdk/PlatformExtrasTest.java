/*
 * Drives the SDK in Robolectric against the StandInServer that Flow hands out, covering play-time
 * reporting after login, removal of a queued TaskExecutor task, the speed-ball preference,
 * Facebook login through a plug-in app, and the group-chat entry in the user centre. The other
 * apps (the Facebook plug-in and the chat app) are played by the helpers, which send their
 * broadcasts or install their package names into the shadow PackageManager. Steps that finish
 * asynchronously are polled with Flow.waitFor, or the main looper is idled, before the asserts
 * read the server's recorded forms, shared preferences, toasts or started intents.
 */
package com.weldania.smsdk;

import static com.weldania.smsdk.Flow.click;
import static com.weldania.smsdk.Flow.next;
import static com.weldania.smsdk.Flow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;

import com.weldania.smsdk.activity.AutoLoginActivitySDK;
import com.weldania.smsdk.activity.ChooseSmallAccountLoginActSDK;
import com.weldania.smsdk.activity.FirstActivity;
import com.weldania.smsdk.activity.ForgetPasswordActivitySDK;
import com.weldania.smsdk.activity.OtherAvtivity;
import com.weldania.smsdk.activity.PermissionActivity;
import com.weldania.smsdk.activity.PhoneCodeLoginActivitySDK;
import com.weldania.smsdk.activity.UserCentreActivitySDK;
import com.weldania.smsdk.activity.UsernameRegisterActivitySDK;
import com.weldania.smsdk.app.MResource;
import com.weldania.smsdk.db.UserLoginManager;
import com.weldania.smsdk.manager.TaskExecutor;
import com.weldania.smsdk.standin.StandInServer;
import com.weldania.smsdk.standin.UpdateRoutes;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

/** Play-time heartbeat, customer service and group chat, Facebook login, speed ball. */
@RunWith(RobolectricTestRunner.class)
public class PlatformExtrasTest extends SdkTest {
    /**
     * Filled before each test; tests register accounts on it and read back the form fields the SDK
     * posted to each path.
     */
    private StandInServer server;

    @Before
    public void setUp() {
        server = Flow.server();
    }

    @Test
    public void heartbeatReportsPlayTimeWithTheLoggedInIds() {
        server.registerUser("player01", "abc12345");
        Flow.login("player01", "abc12345");
        // The report goes out asynchronously after login, so this polls until the path has been
        // requested at least once before reading its form.
        waitFor("duration report", requested("/game_collection/game_duration_report"));
        Map<String, String> report = server.lastForm("/game_collection/game_duration_report");
        // The report must carry the registered account's mid and the same guid and gid the SDK
        // sent when the small account was chosen, which ties the heartbeat to the logged-in
        // identity.
        assertEquals(server.midOf("player01"), report.get("mid"));
        assertEquals(server.lastForm("/smallaccount/smallaccount_choose").get("guid"), report.get("guid"));
        assertEquals(server.lastForm("/smallaccount/smallaccount_choose").get("gid"), report.get("gid"));
    }

    @Test
    public void taskTakenBackBeforeItStartsNeverRuns() throws Exception {
        // The test assumes an executor built with these arguments runs one task at a time, so the
        // second task stays queued while the first one blocks.
        TaskExecutor executor = new TaskExecutor(1, 1, 60);
        final CountDownLatch running = new CountDownLatch(1);
        final CountDownLatch release = new CountDownLatch(1);
        // A one-element array because the anonymous Runnable can only capture a final local; the
        // reference is final while its slot can still be set.
        final boolean[] ran = new boolean[1];
        executor.submit(new Runnable() {
            @Override
            public void run() {
                running.countDown();
                try {
                    release.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        });
        Runnable queued = new Runnable() {
            @Override
            public void run() {
                ran[0] = true;
            }
        };
        executor.submit(queued);
        // Waiting until the blocker is actually running makes sure queued sits behind it instead
        // of racing to start.
        running.await();
        assertTrue(executor.removeTask(queued));
        // Releasing the blocker and then waiting on an empty task's future drains the worker: with
        // one thread, queued would have run before that task if removal had not taken it out.
        release.countDown();
        executor.submit(new Runnable() {
            @Override
            public void run() {
            }
        }).get();
        assertFalse(ran[0]);
    }

    @Test
    public void speedBallStaysOffWithoutItsNativeLibraries() {
        Flow.launch();
        // The default of true means this passes only if launching wrote false for the key; a
        // missing key would fail the assert.
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE)
                .getBoolean("is_show_speed_ball", true));
    }

    @Test
    public void facebookLoginThroughThePluginLogsIn() {
        PhoneCodeLoginActivitySDK codeLogin = openInternationalLogin();
        click(codeLogin, "x7_facebook_login");
        // getNextStartedActivity pops the next intent from the shadow's queue of started
        // activities, here the plug-in's login screen.
        Intent plugin = shadowOf(app()).getNextStartedActivity();
        assertEquals("com.weldania.facebook.FaceBookLoginActivity", plugin.getComponent().getClassName());

        // The plug-in's answer arrives as a broadcast, sent by answerFacebook with id 10001.
        answerFacebook("10001");
        ChooseSmallAccountLoginActSDK choose = next(ChooseSmallAccountLoginActSDK.class);
        ListView list = (ListView) Flow.view(choose, "small_account_list");
        // Picks the first small account; getChildAt(0) needs the list to have laid out its rows
        // already.
        list.performItemClick(list.getChildAt(0), 0, 0);
        OtherAvtivity game = next(OtherAvtivity.class);
        Map<String, String> form = server.lastForm("/Login_register/third_party_login");
        assertEquals("10001", form.get("unionid"));
        assertEquals("fb@example.com", form.get("email"));
        // user_from must be the app key Flow starts the SDK with.
        assertEquals(Flow.APP_KEY, form.get("user_from"));

        Flow.click(game, "logout");
        LogoutTest.waitLoggedOut();
        // Logout must show the success toast and leave no saved login infos behind.
        assertTrue(ShadowToast.showedToast(MResource.getString(game, "x7_logout_success")));
        assertEquals(0, UserLoginManager.getInstance().loadLoginInfos(game, true).size());
    }

    @Test
    public void facebookLoginOfAnAccountWithoutPasswordOpensSetPassword() {
        // With this flag the server reports that the account has no password, so the Facebook
        // answer leads to UsernameRegisterActivitySDK instead of the account choice.
        server.setNeedSetPwd(true);
        openInternationalLogin();
        answerFacebook("10002");
        UsernameRegisterActivitySDK setPwd = next(UsernameRegisterActivitySDK.class);
        assertEquals("faceBookLogin", setPwd.getIntent().getStringExtra("from"));
        // The server keys a Facebook account as "fb" plus its id, so id 10002 becomes account
        // fb10002.
        assertEquals(server.midOf("fb10002"), setPwd.getIntent().getStringExtra("mid"));
    }

    @Test
    public void groupInfoAfterLoginAndTheChatAppsUnreadCountAreKept() {
        // Makes the post-login group info carry team id 777, which names the broadcast action the
        // SDK listens for.
        UpdateRoutes.get().setGroup("777");
        server.registerUser("player01", "abc12345");
        Flow.login("player01", "abc12345");
        waitForGroupChat("777");
        String mid = server.midOf("player01");
        chatApp(app().getPackageName() + "$777$unReadMessage", "X7SDK_sdkMode_unReadAmount", "3");
        String gid = server.lastForm("/login_register/get_sdk_group_info").get("gid");
        // The count is kept under mid + "$" + gid + "$777unReadMessageAmount"; for mid "m" and gid
        // "g" that is "m$g$777unReadMessageAmount", and the default 0 makes a missing key fail.
        assertEquals(3, app().getSharedPreferences("config", Context.MODE_PRIVATE)
                .getInt(mid + "$" + gid + "$777unReadMessageAmount", 0));
    }

    @Test
    public void groupChatLinkOffersTheMissingChatAppThenStartsItWithTheGroup() {
        // The user_im flag set to "1" is what the later visibility check of tv_user_group relies
        // on.
        server.setUserIm("1");
        UpdateRoutes.get().setGroup("777");
        server.registerPhone("0912345678", "abc12345");
        OtherAvtivity game = Flow.login("0912345678", "abc12345");
        waitForGroupChat("777");
        chatApp(app().getPackageName() + "$777$unReadMessage", "X7SDK_sdkMode_unReadAmount", "3");
        UserCentreActivitySDK centre = centre(game);
        click(centre, "rb_main_user_center");
        assertEquals(View.VISIBLE, Flow.view(centre, "tv_user_group").getVisibility());

        // With write-storage denied, the first tap only toasts and then asks for the permission.
        shadowOf(app()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(centre, "tv_user_group");
        assertEquals("请允许小7群聊的写入和安装权限0", ShadowToast.getTextOfLatestToast());
        // The permission request is posted to the main looper with a delay, and idling 1500 ms
        // runs it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        ShadowActivity.PermissionsRequest ask = shadowOf(centre).getLastRequestedPermission();
        assertEquals(0x33, ask.requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, ask.requestedPermissions[0]);

        // Once the chat app's package is installed, the same tap starts its entry activity instead
        // of asking again.
        installPackage("com.netease.nim.uikit");
        click(centre, "tv_user_group");
        Intent chat = shadowOf(app()).getNextStartedActivity();
        assertEquals("com.netease.nim.uikit.yunxin.activity.SDKModeFirstAct", chat.getComponent().getClassName());
        // The extra is a JSON string carrying the team id, the unread count broadcast earlier (3)
        // and the account's mid.
        JsonObject data = JsonParser.parseString(chat.getStringExtra("X7SDKToYunXinData")).getAsJsonObject();
        assertEquals("777", data.get("teamId").getAsString());
        assertEquals("3", data.get("unReadAmount").getAsString());
        assertEquals(server.midOf("0912345678"), data.get("mid").getAsString());
        String gid = server.lastForm("/login_register/get_sdk_group_info").get("gid");
        // Opening the chat resets the stored count to 0; the default of -1 tells a reset apart
        // from a missing key.
        assertEquals(0, app().getSharedPreferences("config", Context.MODE_PRIVATE)
                .getInt(server.midOf("0912345678") + "$" + gid + "$777unReadMessageAmount", -1));
    }

    @Test
    public void groupChatLinkWithoutAGroupOnlySaysSo() {
        server.setUserIm("1");
        server.registerPhone("0912345678", "abc12345");
        OtherAvtivity game = Flow.login("0912345678", "abc12345");
        // An empty tid means the SDK registered for "<package>$$unReadMessage", which is how no
        // group shows up here.
        waitForGroupChat("");
        UserCentreActivitySDK centre = centre(game);
        click(centre, "tv_user_contact");
        assertEquals(MResource.getString(centre, "x7_IMGroup_gameNoIM"), ShadowToast.getTextOfLatestToast());
        // Only a toast results; no activity is started.
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void groupChatLinkOfAnAccountWithoutPhoneAsksToBindOne() {
        server.setUserIm("1");
        UpdateRoutes.get().setGroup("777");
        server.registerUser("player01", "abc12345");
        // A username account has no phone bound, so the contact link sends the user to bind one.
        OtherAvtivity game = Flow.login("player01", "abc12345");
        waitForGroupChat("777");
        click(centre(game), "tv_user_contact");
        // The bind screen is ForgetPasswordActivitySDK, told by from=personCenter_phone that it
        // opens from the user centre.
        assertEquals("personCenter_phone", next(ForgetPasswordActivitySDK.class).getIntent().getStringExtra("from"));
    }

    // ---- helpers ----

    /** Waits until the group info after login is in and the chat app's broadcasts are listened to ("" = no group). */
    static void waitForGroupChat(final String tid) {
        // Ready once a receiver is registered for the unread-message action built from tid, which
        // happens only after the group info has been handled.
        waitFor("group info", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (ShadowApplication.Wrapper w : shadowOf(app()).getRegisteredReceivers()) {
                    // For package "p" and tid "777" the action is "p$777$unReadMessage".
                    if (w.getIntentFilter().hasAction(app().getPackageName() + "$" + tid + "$unReadMessage")) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /** The user centre from the game's tv1 (it opens on the message tab). */
    private static UserCentreActivitySDK centre(OtherAvtivity game) {
        click(game, "tv1");
        // Opens on the message tab, so callers tap rb_main_user_center for the user tab.
        return next(UserCentreActivitySDK.class);
    }

    static void installPackage(String name) {
        // Only the package name and versionCode are set, which is enough for the tests to make the
        // package show up as installed.
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.versionCode = 1;
        shadowOf(app().getPackageManager()).installPackage(info);
    }

    /** What the group-chat app broadcasts. */
    static void chatApp(String action, String key, String value) {
        Intent intent = new Intent(action);
        // A null key sends the bare action with no extra.
        if (key != null) {
            intent.putExtra(key, value);
        }
        app().sendBroadcast(intent);
        // Idling runs the registered receivers before the caller goes on to assert.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private Callable<Boolean> requested(final String path) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // True once the server has seen at least one request to the path.
                return server.requestCount(path) > 0;
            }
        };
    }

    /** The SMS-code login page of an international install, the Facebook plug-in installed. */
    private static PhoneCodeLoginActivitySDK openInternationalLogin() {
        // "save_inter_state" set to "1" marks the install as international; commit() writes
        // synchronously, so the value is in place before the launch reads it.
        app().getSharedPreferences("config", Context.MODE_PRIVATE).edit().putString("save_inter_state", "1").commit();
        installPackage("com.weldania.facebook");
        FirstActivity first = Flow.launch();
        // From the go button the flow passes the permission and auto-login screens before reaching
        // the SMS-code login.
        click(first, "go");
        next(PermissionActivity.class);
        next(AutoLoginActivitySDK.class);
        return next(PhoneCodeLoginActivitySDK.class);
    }

    /** What the Facebook plug-in app broadcasts after its login. */
    private static void answerFacebook(String id) {
        // The action is the app's package name plus ".face_book_login", and state "1" is the value
        // sent with a finished login.
        Intent answer = new Intent(app().getPackageName() + ".face_book_login");
        answer.putExtra("state", "1");
        // The JSON holds the id, a name, the email later checked in the third-party form and a
        // picture URL.
        answer.putExtra("faccebookData", "{\"id\":\"" + id + "\",\"name\":\"FB User\",\"email\":\"fb@example.com\","
                + "\"picture\":{\"data\":{\"url\":\"" + UpdateRoutes.AVATAR_URL + "\"}}}");
        app().sendBroadcast(answer);
    }
}
