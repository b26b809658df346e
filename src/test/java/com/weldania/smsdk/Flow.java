package com.weldania.smsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import android.widget.ListView;
import android.support.v4.content.FileProvider;

import com.weldania.smsdk.abstrat.SMLoginListener;
import com.weldania.smsdk.activity.AutoLoginActivitySDK;
import com.weldania.smsdk.activity.ChooseSmallAccountLoginActSDK;
import com.weldania.smsdk.activity.FirstActivity;
import com.weldania.smsdk.activity.LoginActivitySDK;
import com.weldania.smsdk.activity.OtherAvtivity;
import com.weldania.smsdk.activity.PermissionActivity;
import com.weldania.smsdk.activity.PhoneCodeLoginActivitySDK;
import com.weldania.smsdk.app.MResource;
import com.weldania.smsdk.app.AppConfig;
import com.weldania.smsdk.app.HeartbeatManager;
import com.weldania.smsdk.app.PlatformManager;
import com.weldania.smsdk.app.UpdateManager;
import com.weldania.smsdk.manager.YunXinInfoHolder;
import com.weldania.smsdk.userdata.UserInfoHolder;
import com.weldania.smsdk.utils.ActivityLifecycleMonitor;
import com.weldania.smsdk.utils.MemberNoticeChecker;
import com.weldania.smsdk.utils.im.ImGroupChatHelper;
import com.weldania.smsdk.bean.SMUserInfo;
import com.weldania.smsdk.standin.StandInServer;
import com.alipay.sdk.app.PayTask;
import com.unionpay.UPPayAssistEx;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Test helper: plays Android's part between screens. Each screen the program starts is created
 * here from the intent it sent, and the main looper is run while the stand-in server answers.
 */
public final class Flow {
    public static final String APP_KEY = "YOUR_APP_KEY";

    /** The screens this test created, ended after it (end). */
    private static final List<ActivityController<?>> screens = new ArrayList<>();

    private Flow() {
    }

    /** A fresh server stand-in and app state, the permissions the SDK asks for granted. */
    public static StandInServer server() {
        StandInServer server = StandInServer.start();
        server.reset();
        // Each test starts like a new process: the SDK's singletons and holders are dropped.
        for (Class<?> singleton : new Class<?>[]{PlatformManager.class, UpdateManager.class,
                HeartbeatManager.class, AppConfig.class, ActivityLifecycleMonitor.class,
                MemberNoticeChecker.class, ImGroupChatHelper.class}) {
            ReflectionHelpers.setStaticField(singleton, "instance", null);
        }
        // The file provider keeps the storage paths of the test that first used it.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        UserInfoHolder.userInfo = null;
        YunXinInfoHolder.info = null;
        PayTask.setAnswerPaid(false);
        UPPayAssistEx.setAnswerPaid(false);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        return server;
    }

    /**
     * Lets answers still on their way (group info, badges after a login) arrive while this test's
     * Android still runs: the main looper runs until the server has been quiet for a while.
     */
    public static void drain() {
        final StandInServer server = StandInServer.start();
        final long end = System.currentTimeMillis() + 3000;
        waitFor("the server to go quiet", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.quietMillis() > 300 || System.currentTimeMillis() > end;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Ends what the test started, as Android ends it: answers still on their way are let in, each
     * screen is destroyed (its onDestroy cancels its timers) and the windows it left open closed,
     * the ball taken down and the heartbeat stopped, so nothing posts into the next test.
     */
    public static void end() {
        drain();
        List<ActivityController<?>> opened = new ArrayList<>(screens);
        screens.clear();
        for (int i = opened.size() - 1; i >= 0; i--) {
            IBinder token = opened.get(i).get().getActivityToken();
            opened.get(i).close();
            WindowManagerGlobal.getInstance().closeAll(token, null, null);
        }
        PlatformManager platform = ReflectionHelpers.getStaticField(PlatformManager.class, "instance");
        if (platform != null) {
            platform.hideFloatView();
        }
        HeartbeatManager heartbeat = ReflectionHelpers.getStaticField(HeartbeatManager.class, "instance");
        if (heartbeat != null) {
            heartbeat.stop();
        }
        // What is left is closed as at the process's end.
        WindowManagerGlobal.getInstance().closeAll(null, null, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (HTTP answers arrive on other threads). */
    public static void waitFor(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("timed out waiting for " + what);
    }

    /** Waits for the program to start a screen, checks it is the expected one, returns its intent. */
    public static Intent nextIntent(Class<?> expected) {
        Intent started = nextStarted(expected.getSimpleName());
        assertEquals(expected.getName(), started.getComponent().getClassName());
        return started;
    }

    /** Waits for the program to start a screen, of this app or another, and returns its intent. */
    public static Intent nextStarted(String what) {
        final Application app = RuntimeEnvironment.getApplication();
        final Intent[] started = new Intent[1];
        waitFor(what, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                started[0] = shadowOf(app).getNextStartedActivity();
                return started[0] != null;
            }
        });
        return started[0];
    }

    /** The next screen the program starts, created from its intent. */
    public static <T extends Activity> T next(Class<T> expected) {
        return open(expected, nextIntent(expected)).get();
    }

    /** Creates a screen from the intent that starts it, as Android would; end() ends it. */
    public static <T extends Activity> ActivityController<T> open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent);
        screens.add(controller);
        return controller.setup();
    }

    /** Lays the list out on an 800x1600 window until it shows the given number of rows. */
    public static void waitForRows(String what, final ViewGroup list, final int rows) {
        waitFor(what, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
                list.layout(0, 0, 800, 1600);
                return list.getChildCount() == rows;
            }
        });
    }

    public static View view(Activity activity, String idName) {
        View view = activity.findViewById(MResource.getIdByName(activity, "id", idName));
        assertNotNull(idName, view);
        return view;
    }

    public static void type(Activity activity, String idName, String text) {
        ((TextView) view(activity, idName)).setText(text);
    }

    public static void click(Activity activity, String idName) {
        view(activity, idName).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** FirstActivity after init, as the launcher starts it. */
    public static FirstActivity launch() {
        FirstActivity first = open(FirstActivity.class, null).get();
        shadowOf(Looper.getMainLooper()).idle();
        return first;
    }

    /**
     * The password login as a player does it from FirstActivity's go button, up to the game's
     * screen: permission check, update check, SMS-code screen, password screen, small account.
     */
    public static OtherAvtivity login(String account, String password) {
        FirstActivity first = launch();
        click(first, "go");
        next(PermissionActivity.class);
        next(AutoLoginActivitySDK.class);
        return passwordLogin(next(PhoneCodeLoginActivitySDK.class), account, password);
    }

    /** From the SMS-code screen: the password screen and the first small account, up to the game's screen. */
    public static OtherAvtivity passwordLogin(PhoneCodeLoginActivitySDK codeLogin, String account, String password) {
        click(codeLogin, "x7_userLogin");
        LoginActivitySDK login = next(LoginActivitySDK.class);
        type(login, "et_login_username", account);
        type(login, "et_login_password", password);
        click(login, "btn_login");
        ChooseSmallAccountLoginActSDK choose = next(ChooseSmallAccountLoginActSDK.class);
        ListView list = (ListView) view(choose, "small_account_list");
        list.performItemClick(list.getChildAt(0), 0, 0);
        return next(OtherAvtivity.class);
    }

    /** Records what the game hears from SMPlatformManager.login. */
    public static class LoginRecorder extends SMLoginListener {
        public SMUserInfo user;
        public String failed;
        public String cancelled;
        public int logouts;

        @Override
        public void onLoginSuccess(SMUserInfo userInfo) {
            user = userInfo;
        }

        @Override
        public void onLoginFailed(String errorMessage) {
            failed = errorMessage;
        }

        @Override
        public void onLoginCancell(String errorMessage) {
            cancelled = errorMessage;
        }

        @Override
        public void onLogoutSuccess() {
            logouts++;
        }
    }
}
