/*
 * Runs the SDK's login screens from FirstActivity under Robolectric against the StandInServer. The
 * tests cover saved accounts, SMS-code login, auto-login, small-account choice, the gates the
 * server can switch on, and its error answers. Each test configures the server and calls
 * startLogin, which resets the game state and calls SMPlatformManager.login with a
 * Flow.LoginRecorder. It then walks the screens with Flow.next and taps views by id name. Requests
 * answer asynchronously, so the helpers poll with waitFor. Outcomes are read from the recorder's
 * user, cancelled and failed fields and from the server's request counts, forms and SMS codes.
 */
package com.weldania.smsdk;

import static com.weldania.smsdk.Flow.click;
import static com.weldania.smsdk.Flow.next;
import static com.weldania.smsdk.Flow.type;
import static com.weldania.smsdk.Flow.view;
import static com.weldania.smsdk.Flow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.weldania.smsdk.activity.AutoLoginActivitySDK;
import com.weldania.smsdk.activity.ChooseSmallAccountLoginActSDK;
import com.weldania.smsdk.activity.FirstActivity;
import com.weldania.smsdk.activity.ForgetPasswordActivitySDK;
import com.weldania.smsdk.activity.NoticeActivitySDK;
import com.weldania.smsdk.activity.OfficialWebsiteActivitySDK;
import com.weldania.smsdk.activity.PrivacyProvisionsActSDK;
import com.weldania.smsdk.activity.TrustDeviceActivity;
import com.weldania.smsdk.activity.LoginActivitySDK;
import com.weldania.smsdk.activity.LoginFailActivitySDK;
import com.weldania.smsdk.activity.PermissionActivity;
import com.weldania.smsdk.activity.PhoneCodeLoginActivitySDK;
import com.weldania.smsdk.app.MResource;
import com.weldania.smsdk.app.PlatformManager;
import com.weldania.smsdk.app.SMPlatformManager;
import com.weldania.smsdk.bean.Smallaccount;
import com.weldania.smsdk.db.UserLoginManager;
import com.weldania.smsdk.db.dao.UserLoginDao;
import com.weldania.smsdk.standin.StandInServer;
import com.weldania.smsdk.utils.ActivityLauncher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** The login jobs beyond the plain password login: each from FirstActivity through the real screens. */
@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest extends SdkTest {
    /**
     * The phone number registered for the SMS, trusted-device and real-name tests, and typed into
     * their phone fields.
     */
    private static final String PHONE = "0912345678";

    /**
     * Reassigned in autoLoginFailureLeadsThroughSwitchAccountToSmsLogin, because
     * StandInServer.start returns a new instance after stop.
     */
    private StandInServer server;

    @Before
    public void setUp() {
        server = Flow.server();
        // PlatformManager is a singleton that outlives each test, so its login-mode flags and
        // login state are reset before every test.
        PlatformManager pm = PlatformManager.getInstance();
        pm.phoneCodeLogin = false;
        pm.isSmallAccount = false;
        pm.setLoginAutoSkip(false);
        pm.setLoggedIn(false);
        // Clears dialogs from earlier tests, so that waitForDialog, which scans all shown dialogs,
        // cannot match one of them.
        ShadowDialog.reset();
    }

    // ---- helpers ----

    /** What a new start of the game process clears: its screens, the receivers and the login state held in memory. */
    private static void restartGame() {
        Flow.end();
        // Receivers registered during a previous run would otherwise still get the broadcasts of
        // the next one.
        shadowOf(RuntimeEnvironment.getApplication()).clearRegisteredReceivers();
        PlatformManager.getInstance().setLoggedIn(false);
        // Clears the in-progress flag that an unfinished earlier login would otherwise leave set.
        PlatformManager.getInstance().loginInProgress = false;
    }

    /** SMPlatformManager.login from FirstActivity, as the game calls it, up to the first login screen. */
    private Flow.LoginRecorder startLogin() {
        restartGame();
        // Every call restarts first, so a test can call startLogin again for a second round.
        FirstActivity first = Flow.launch();
        Flow.LoginRecorder recorder = new Flow.LoginRecorder();
        // The recorder collects the game-facing callbacks: user on success, and the cancelled or
        // failed message.
        SMPlatformManager.getInstance().login(first, recorder);
        shadowOf(Looper.getMainLooper()).idle();
        // The login first passes PermissionActivity; consuming it here lets each caller continue
        // with the next screen.
        next(PermissionActivity.class);
        return recorder;
    }

    /** AutoLoginActivitySDK with its controller, so a test can end it as Android would after finish. */
    private ActivityController<AutoLoginActivitySDK> autoLogin() {
        // Flow.nextIntent takes the intent the SDK started, and Flow.open builds the activity from
        // it, so the test keeps the controller and can destroy the screen itself.
        return Flow.open(AutoLoginActivitySDK.class, Flow.nextIntent(AutoLoginActivitySDK.class));
    }

    /** From a saved account's auto-login screen: switch account, then the password screen. */
    private LoginActivitySDK passwordScreenViaSwitch(Flow.LoginRecorder game) {
        assertNotNull(game);
        ActivityController<AutoLoginActivitySDK> auto = autoLogin();
        click(auto.get(), "btn_switch_account");
        // Destroyed by hand, as Android would after finish, before the SMS-code screen is taken.
        auto.destroy();
        PhoneCodeLoginActivitySDK code = next(PhoneCodeLoginActivitySDK.class);
        // x7_userLogin switches from SMS-code login to the password screen.
        click(code, "x7_userLogin");
        return next(LoginActivitySDK.class);
    }

    /** Picks the first small account and waits until the game hears of the login. */
    private static void pickSmallAccount(final Flow.LoginRecorder game) {
        // Expects the choice screen, clicks row 0 and blocks until the recorder holds a user.
        ChooseSmallAccountLoginActSDK choose = next(ChooseSmallAccountLoginActSDK.class);
        ListView list = (ListView) view(choose, "small_account_list");
        list.performItemClick(list.getChildAt(0), 0, 0);
        waitFor("onLoginSuccess", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return game.user != null;
            }
        });
    }

    private static void loginWithPassword(LoginActivitySDK login, String account, String password) {
        type(login, "et_login_username", account);
        type(login, "et_login_password", password);
        // Both fields are typed before btn_login is tapped, so the screen reads the values that
        // were just entered.
        click(login, "btn_login");
    }

    /**
     * Searches every dialog shown so far, not just the latest, and returns the first one that is
     * still showing and contains a view with the given id name. This is how the tests tell apart
     * dialogs that have no class of their own.
     */
    private static Dialog waitForDialog(final String layoutIdName) {
        // A one-element array, so the anonymous Callable can hand the match back.
        final Dialog[] found = new Dialog[1];
        waitFor("dialog with " + layoutIdName, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Dialog d : ShadowDialog.getShownDialogs()) {
                    if (d.isShowing() && d.findViewById(MResource.getIdByName(d.getContext(), "id", layoutIdName)) != null) {
                        found[0] = d;
                        return true;
                    }
                }
                return false;
            }
        });
        return found[0];
    }

    private static View dialogView(Dialog d, String idName) {
        View v = d.findViewById(MResource.getIdByName(d.getContext(), "id", idName));
        // Fails with the id name as the message when the dialog lacks that view.
        assertNotNull(idName, v);
        return v;
    }

    private static void waitForToast(final String text) {
        waitFor("toast " + text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only the latest toast is compared, so an earlier toast with the same text does
                // not satisfy the wait.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    private static String string(String name) {
        return MResource.getString(RuntimeEnvironment.getApplication(), name);
    }

    /** From a first start with no saved account to the password screen, where the account logs in. */
    private static LoginActivitySDK passwordLogin(String account, String password) {
        // The auto-login screen comes first and gives way to the SMS-code screen, from which
        // x7_userLogin opens the password form.
        next(AutoLoginActivitySDK.class);
        click(next(PhoneCodeLoginActivitySDK.class), "x7_userLogin");
        LoginActivitySDK login = next(LoginActivitySDK.class);
        loginWithPassword(login, account, password);
        return login;
    }

    /** Picks the first small account on the choice screen without waiting for the outcome. */
    private static ChooseSmallAccountLoginActSDK pickFirst() {
        // Unlike pickSmallAccount, this does not wait for the login, so tests can check what comes
        // between the pick and the game.
        ChooseSmallAccountLoginActSDK choose = next(ChooseSmallAccountLoginActSDK.class);
        ListView list = (ListView) view(choose, "small_account_list");
        list.performItemClick(list.getChildAt(0), 0, 0);
        return choose;
    }

    private static void waitForLogin(final Flow.LoginRecorder game) {
        waitFor("onLoginSuccess", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return game.user != null;
            }
        });
    }

    /** The SMS code that the stand-in sent to the phone for that use. */
    private String sentCode(final String phone, final String codetype) {
        waitFor("SMS code", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // lastSmsCode returns null until the server has sent a code for that phone and
                // codetype, so this waits for the send request to arrive.
                return server.lastSmsCode(phone, codetype) != null;
            }
        });
        return server.lastSmsCode(phone, codetype);
    }

    private void waitForRequest(final String path) {
        waitFor(path, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits for at least one request to the path, for steps whose request is sent
                // asynchronously.
                return server.requestCount(path) > 0;
            }
        });
    }

    // ---- jobs ----

    @Test
    public void savedAccountsPopupListsPicksAndDeletes() {
        // Two users are registered; player01 is logged in and saved first.
        server.registerUser("player01", "abc12345");
        server.registerUser("player02", "abc23456");
        Flow.login("player01", "abc12345");
        Flow.LoginRecorder game = startLogin();
        // The second round switches account and logs in as player02, so both accounts end up
        // saved, with player02 used last.
        loginWithPassword(passwordScreenViaSwitch(game), "player02", "abc23456");
        pickSmallAccount(game);

        // A new start fills in player02, the account used last.
        LoginActivitySDK login = passwordScreenViaSwitch(startLogin());
        assertEquals("player02", ((TextView) view(login, "et_login_username")).getText().toString());
        click(login, "iv_more_account");
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView list = (ListView) popup.getContentView().findViewById(MResource.getIdByName(login, "id", "lv_choose_account"));
        // populateItems lays out the popup's rows, so getChildAt returns views.
        shadowOf(list).populateItems();
        assertEquals(2, list.getAdapter().getCount());
        // player02 sits at row 0 and player01 at row 1, after the more recent account.
        assertEquals("player01", ((TextView) list.getChildAt(1).findViewById(MResource.getIdByName(login, "id", "tv_account_name"))).getText().toString());

        // Picking a row closes the popup and fills in both the name and the saved password.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertFalse(popup.isShowing());
        assertEquals("player01", ((TextView) view(login, "et_login_username")).getText().toString());
        assertEquals("abc12345", ((TextView) view(login, "et_login_password")).getText().toString());

        click(login, "iv_more_account");
        shadowOf(list).populateItems();
        // Deleting row 0 removes player02 from the popup list and from the saved login infos,
        // leaving only player01.
        list.getChildAt(0).findViewById(MResource.getIdByName(login, "id", "iv_delete_account")).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(1, UserLoginManager.getInstance().loadLoginInfos(login, true).size());
        assertEquals("player01", UserLoginManager.getInstance().loadLoginInfos(login, true).get(0).getUserName());
    }

    @Test
    public void savedAccountsKeepANameThatStandsInsideAnother() {
        FirstActivity first = Flow.launch();
        new UserLoginDao(first).saveUser("hawk", "abc12345");
        // 'hawk' occurs inside 'blackhawk', and the check below needs both saves to remain as two
        // separate entries.
        new UserLoginDao(first).saveUser("blackhawk", "abc12345");
        assertEquals(2, UserLoginManager.getInstance().loadLoginInfos(first, true).size());
    }

    @Test
    public void smsCodeLoginSendsCodeCountsDownAndLogsIn() {
        server.registerPhone(PHONE, "abc12345");
        Flow.LoginRecorder game = startLogin();
        next(AutoLoginActivitySDK.class);
        PhoneCodeLoginActivitySDK code = next(PhoneCodeLoginActivitySDK.class);
        type(code, "ed_register_phone", PHONE);
        // Without a network the send says so and can be tapped again.
        ConnectivityManager cm = (ConnectivityManager) code.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network, the send tap takes the no-network path and shows its toast
        // instead of sending.
        shadowOf(cm).setActiveNetworkInfo(null);
        click(code, "tv_register_get_verify_code");
        waitFor("no-network toast", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.showedToast("网络异常，请重试");
            }
        });
        // Restores the network saved above, so the second tap sends the code.
        shadowOf(cm).setActiveNetworkInfo(network);
        click(code, "tv_register_get_verify_code");
        sentCode(PHONE, "sdk_phone_code_login");
        final TextView send = (TextView) view(code, "tv_register_get_verify_code");
        waitFor("countdown", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // During the countdown the send button shows x7_re_send followed by (59); seeing
                // it shows the countdown has started.
                return send.getText().toString().equals(string("x7_re_send") + "(59)");
            }
        });
        // The phone field is locked while the countdown runs.
        assertFalse(view(code, "ed_register_phone").isEnabled());
        // This tap during the countdown must not send again; set_verify_code is checked below to
        // stay at one request.
        click(code, "tv_register_get_verify_code");
        type(code, "ed_register_code", server.lastSmsCode(PHONE, "sdk_phone_code_login"));
        // The code login is submitted with btn_switch_account on this screen.
        click(code, "btn_switch_account");
        pickSmallAccount(game);
        assertEquals(1, server.requestCount("/sms_code/set_verify_code"));
        assertEquals(1, server.requestCount("/login_register/mobile_code_login"));
        // The SMS-code login never calls findpass.
        assertEquals(0, server.requestCount("/pwd_opera/findpass"));
    }

    @Test
    public void autoLoginUsesTheSavedSession() {
        server.registerUser("player01", "abc12345");
        // Flow.login leaves player01 saved with a session, which the next start finds.
        Flow.login("player01", "abc12345");
        Flow.LoginRecorder game = startLogin();
        autoLogin();
        pickSmallAccount(game);
        assertEquals(1, server.requestCount("/user/auto_login"));
        // Compared with the two password logins when the session is gone, one here shows that the
        // new start did not log in by password.
        assertEquals(1, server.requestCount("/login_register/login"));
    }

    @Test
    public void autoLoginFailureLeadsThroughSwitchAccountToSmsLogin() {
        server.registerUser("player01", "abc12345");
        Flow.login("player01", "abc12345");
        Flow.LoginRecorder game = startLogin();
        autoLogin();
        // Stopping the server makes the auto-login request fail, which leads to
        // LoginFailActivitySDK.
        server.stop();
        LoginFailActivitySDK fail;
        try {
            fail = next(LoginFailActivitySDK.class);
        } finally {
            // The server is restarted in finally, so the steps below and later tests have a server
            // even if the wait throws.
            server = StandInServer.start();
        }
        click(fail, "btn_switch_account");
        next(PhoneCodeLoginActivitySDK.class);
        // Switching account from the fail screen finishes it, and the game has not been told of
        // any login.
        assertTrue(fail.isFinishing());
        assertNull(game.user);
    }

    @Test
    public void autoLoginWithoutSessionUsesTheSavedPassword() {
        server.registerUser("player01", "abc12345");
        Flow.login("player01", "abc12345");
        // loginOut ends the session, while the saved account and password stay on the device.
        SMPlatformManager.getInstance().loginOut();
        // Waits for the logout request to be sent before the new start, so the session is gone
        // when auto-login runs.
        waitForRequest("/login_out/index");
        Flow.LoginRecorder game = startLogin();
        autoLogin();
        pickSmallAccount(game);
        assertEquals(0, server.requestCount("/user/auto_login"));
        // No auto_login call and a second password login show that the saved password was used
        // instead of the session.
        assertEquals(2, server.requestCount("/login_register/login"));
    }

    @Test
    public void backOnAutoLoginCancelsTheLogin() {
        server.registerUser("player01", "abc12345");
        Flow.login("player01", "abc12345");
        Flow.LoginRecorder game = startLogin();
        ActivityController<AutoLoginActivitySDK> auto = autoLogin();
        // Back on the auto-login screen cancels the login; destroy then ends the screen as Android
        // would.
        auto.get().onBackPressed();
        auto.destroy();
        assertEquals("用户取消了登录", game.cancelled);
        assertFalse(PlatformManager.getInstance().loginInProgress);
        // The cancel reaches the game before any auto_login request is sent, and the in-progress
        // flag is cleared.
        assertEquals(0, server.requestCount("/user/auto_login"));
    }

    @Test
    public void smallAccountChoiceAddsAnAccountAndLogsInWithIt() {
        server.registerUser("player01", "abc12345");
        final Flow.LoginRecorder game = startLogin();
        next(AutoLoginActivitySDK.class);
        click(next(PhoneCodeLoginActivitySDK.class), "x7_userLogin");
        loginWithPassword(next(LoginActivitySDK.class), "player01", "abc12345");
        ChooseSmallAccountLoginActSDK choose = next(ChooseSmallAccountLoginActSDK.class);
        final ListView list = (ListView) view(choose, "small_account_list");
        // A freshly registered account starts with one small account.
        assertEquals(1, list.getAdapter().getCount());
        click(choose, "tv_add_account");
        // The add dialog is recognised by its et_add_account_name field.
        Dialog add = waitForDialog("et_add_account_name");
        ((TextView) dialogView(add, "et_add_account_name")).setText("二号");
        dialogView(add, "btn_add_account").performClick();
        waitFor("two small accounts", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The list grows to two only once the server has answered the add.
                return list.getAdapter().getCount() == 2;
            }
        });
        // The server now holds two small accounts for this user under Flow.APP_KEY.
        assertEquals(2, server.smallAccountNames("player01", Flow.APP_KEY).size());
        Smallaccount added = (Smallaccount) list.getAdapter().getItem(1);
        assertEquals("二号", added.smallaccount_name);
        // The new row has to be laid out before it can be clicked.
        shadowOf(list).populateItems();
        list.performItemClick(list.getChildAt(1), 1, 1);
        waitFor("onLoginSuccess", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return game.user != null;
            }
        });
        // The choose request carries the guid of the added account, which shows that the second
        // row was used.
        assertEquals(added.guid, server.lastForm("/smallaccount/smallaccount_choose").get("guid"));
    }

    @Test
    public void smallAccountChoiceLeftOpenAgainStillListsTheAccounts() {
        server.registerUser("player01", "abc12345");
        startLogin();
        passwordLogin("player01", "abc12345");
        // The choice screen is built from the intent the password login started.
        ActivityController<ChooseSmallAccountLoginActSDK> choose =
                Flow.open(ChooseSmallAccountLoginActSDK.class, Flow.nextIntent(ChooseSmallAccountLoginActSDK.class));
        choose.get().finish();
        // The screen is finished and stopped but not destroyed, and ActivityLauncher then opens
        // the choice screen again from it.
        choose.pause().stop();
        ActivityLauncher.getInstance().startChooseSmallAccountLogin(choose.get());
        ListView list = (ListView) view(next(ChooseSmallAccountLoginActSDK.class), "small_account_list");
        // The new instance must still list the single small account.
        assertEquals(1, list.getAdapter().getCount());
    }

    // ---- login gates ----

    @Test
    public void trustedDeviceCheckSendsCodeThenLogsIn() {
        server.registerPhone(PHONE, "abc12345");
        // With the trust-device check on, a password login goes to TrustDeviceActivity instead of
        // the small-account choice.
        server.setTrustDeviceCheck(true);
        Flow.LoginRecorder game = startLogin();
        passwordLogin(PHONE, "abc12345");
        TrustDeviceActivity trust = next(TrustDeviceActivity.class);
        click(trust, "tv_get_verify_code");
        waitFor("trust SMS", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.lastSmsCode(PHONE, "sdk_login_trust_dev") != null;
            }
        });
        // No submit tap follows the typed code; the choice screen is expected next.
        type(trust, "input_verify_code", server.lastSmsCode(PHONE, "sdk_login_trust_dev"));
        pickFirst();
        waitForLogin(game);
        // Exactly one set_trust_dev request records the device as trusted.
        assertEquals(1, server.requestCount("/login_trust_dev_sms/set_trust_dev"));
    }

    @Test
    public void privacyAgreementIsConfirmedBeforeEnteringTheGame() {
        server.registerUser("player01", "abc12345");
        // With the privacy page switched on, it appears after a small account is picked and before
        // the game hears of the login.
        server.setShowPrivacy(true);
        Flow.LoginRecorder game = startLogin();
        passwordLogin("player01", "abc12345");
        ChooseSmallAccountLoginActSDK choose = pickFirst();
        PrivacyProvisionsActSDK privacy = next(PrivacyProvisionsActSDK.class);
        final TextView countdown = (TextView) view(privacy, "tv_count_down");
        waitFor("privacy countdown", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The test waits until the countdown reads (0s) before it taps the agreement.
                return "(0s)".equals(countdown.getText().toString());
            }
        });
        // Tapping tv_user_agreement closes the page and posts cancel_cache with ident_type
        // PrivacyProvisions, yet the game still has no user.
        click(privacy, "tv_user_agreement");
        assertTrue(privacy.isFinishing());
        waitForRequest("/util/cancel_cache");
        assertEquals("PrivacyProvisions", server.lastForm("/util/cancel_cache").get("ident_type"));
        assertNull(game.user);

        // Picking the small account again on the choice screen, which is still open, now completes
        // the login.
        ListView list = (ListView) view(choose, "small_account_list");
        list.performItemClick(list.getChildAt(0), 0, 0);
        waitForLogin(game);
    }

    @Test
    public void phoneBindingAndRealNameAreAskedAtLogin() {
        server.registerUser("player01", "abc12345");
        server.setNeedBindPhone(true);
        Flow.LoginRecorder game = startLogin();
        passwordLogin("player01", "abc12345");
        // With phone binding required, the password login opens ForgetPasswordActivitySDK with
        // from=login as the binding form, titled as such.
        ForgetPasswordActivitySDK bind = next(ForgetPasswordActivitySDK.class);
        assertEquals("login", bind.getIntent().getStringExtra("from"));
        assertEquals("手机绑定", ((TextView) view(bind, "x7title_center")).getText().toString());
        type(bind, "ed_phone_number", "13800138000");
        click(bind, "tv_get_verify_code");
        // The bind code is sent with codetype bind, and sentCode waits for it.
        type(bind, "ed_verify_code", sentCode("13800138000", "bind"));
        click(bind, "btn_next_for_find_password");
        pickSmallAccount(game);

        // The second round turns binding off and the real-name check on, for the same user.
        server.setNeedBindPhone(false);
        server.setNeedRealName(true);
        game = startLogin();
        LoginActivitySDK login = passwordScreenViaSwitch(game);
        loginWithPassword(login, "player01", "abc12345");
        // The real-name check starts OfficialWebsiteActivitySDK with from=realNameAuthentication.
        // The test returns RESULT_OK to the login screen by hand, and the login then goes on to
        // the choice screen.
        android.content.Intent realName = Flow.nextIntent(OfficialWebsiteActivitySDK.class);
        assertEquals("realNameAuthentication", realName.getStringExtra("from"));
        shadowOf(login).receiveResult(realName, Activity.RESULT_OK, null);
        pickSmallAccount(game);
    }

    @Test
    public void smsCodeLoginGoesOnAfterTheRealNamePage() {
        server.registerPhone(PHONE, "abc12345");
        server.setNeedRealName(true);
        Flow.LoginRecorder game = startLogin();
        next(AutoLoginActivitySDK.class);
        PhoneCodeLoginActivitySDK code = next(PhoneCodeLoginActivitySDK.class);
        type(code, "ed_register_phone", PHONE);
        click(code, "tv_register_get_verify_code");
        type(code, "ed_register_code", sentCode(PHONE, "sdk_phone_code_login"));
        click(code, "btn_switch_account");
        android.content.Intent realName = Flow.nextIntent(OfficialWebsiteActivitySDK.class);
        // Here the result goes to the SMS-code screen, which must also go on to the small-account
        // choice.
        shadowOf(code).receiveResult(realName, Activity.RESULT_OK, null);
        pickSmallAccount(game);
    }

    @Test
    public void underAgeTipIsConfirmedAndAntiAddictionTipEndsTheLogin() {
        server.registerUser("player01", "abc12345");
        server.setUnderageTip("未满18周岁，每日限玩1小时");
        Flow.LoginRecorder game = startLogin();
        passwordLogin("player01", "abc12345");
        pickFirst();
        // The tip dialog is recognised by tv_switch_account_hint and shows the server's text.
        Dialog underAge = waitForDialog("tv_switch_account_hint");
        assertEquals("未满18周岁，每日限玩1小时", ((TextView) dialogView(underAge, "tv_switch_account_hint")).getText().toString());
        // btn_add_account is the dialog's confirm button; confirming lets the login finish, and
        // cancel_cache then reports UnderAgeLimit.
        dialogView(underAge, "btn_add_account").performClick();
        waitForLogin(game);
        waitForRequest("/util/cancel_cache");
        assertEquals("UnderAgeLimit", server.lastForm("/util/cancel_cache").get("ident_type"));

        server.setLimitTimeTip("今日游戏时长已用完");
        // Drops the first round's dialog, so the wait below finds the new one.
        ShadowDialog.reset();
        game = startLogin();
        // The saved account goes through auto-login this time.
        autoLogin();
        ChooseSmallAccountLoginActSDK choose = pickFirst();
        Dialog limit = waitForDialog("tv_switch_account_hint");
        assertEquals("今日游戏时长已用完", ((TextView) dialogView(limit, "tv_switch_account_hint")).getText().toString());
        dialogView(limit, "btn_add_account").performClick();
        // Confirming the limit tip finishes the choice screen, and the game gets no user.
        assertTrue(choose.isFinishing());
        assertNull(game.user);
    }

    @Test
    public void gameNoticesOpenBeforeEntering() {
        server.registerUser("player01", "abc12345");
        server.setGameNotices(true);
        Flow.LoginRecorder game = startLogin();
        passwordLogin("player01", "abc12345");
        pickFirst();
        android.content.Intent notice = Flow.nextIntent(NoticeActivitySDK.class);
        // The notice screen is started with the token key the server issued last, and the game has
        // not yet heard of the login.
        assertEquals(server.lastTokenkey(), notice.getStringExtra("login_token_key"));
        assertNull(game.user);
    }

    @Test
    public void serverOpeningNoticeShowsInsteadOfLoggingIn() {
        server.registerUser("player01", "abc12345");
        server.setKaifu(true);
        Flow.LoginRecorder game = startLogin();
        passwordLogin("player01", "abc12345");
        // The opening notice dialog appears right after the password login, recognised by
        // tv_join_im, and no small-account choice is requested.
        Dialog kaifu = waitForDialog("tv_join_im");
        assertTrue(((TextView) dialogView(kaifu, "tv_content")).getText().toString().contains("新服"));
        assertEquals(0, server.requestCount("/smallaccount/smallaccount_choose"));
        assertNull(game.user);
        dialogView(kaifu, "tv_join_im").performClick();
        // Tapping tv_join_im leads to the transition dialog with the x7_hint_for_install_x7market
        // text.
        Dialog install = waitForDialog("tv_transition_message");
        assertEquals(string("x7_hint_for_install_x7market"),
                ((TextView) dialogView(install, "tv_transition_message")).getText().toString());
    }

    // ---- error answers ----

    @Test
    public void paidOnlyGameAsksToBuyAndOverLimitShowsItsDialog() {
        server.registerUser("player01", "abc12345");
        // Paid-only for this app key makes the login answer with a buy dialog.
        server.setPaidOnly(Flow.APP_KEY, true);
        Flow.LoginRecorder game = startLogin();
        LoginActivitySDK login = passwordLogin("player01", "abc12345");
        Dialog pay = waitForDialog("btn_buy_game");
        dialogView(pay, "btn_buy_game").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping buy keeps the same dialog showing, now with a btn_no_app view, and the login
        // does not go on.
        assertTrue(pay.isShowing());
        assertNotNull(pay.findViewById(MResource.getIdByName(login, "id", "btn_no_app")));
        assertNull(game.user);
        assertEquals(0, server.requestCount("/smallaccount/smallaccount_choose"));

        server.setPaidOnly(Flow.APP_KEY, false);
        server.setLoginOverLimit(true);
        ShadowDialog.reset();
        // The same login screen tries again, with paid-only off and the over-limit answer on.
        click(login, "btn_login");
        Dialog overLimit = waitForDialog("btn_switch_account");
        dialogView(overLimit, "btn_switch_account").performClick();
        // The over-limit dialog closes on btn_switch_account without a login.
        assertFalse(overLimit.isShowing());
        assertNull(game.user);
    }

    @Test
    public void expiredSessionLeadsBackToPasswordLogin() {
        server.registerUser("player01", "abc12345");
        Flow.login("player01", "abc12345");
        // expireSessions invalidates the saved session, so auto-login shows the dialog with
        // iv_knowFor_copy.
        server.expireSessions();
        Flow.LoginRecorder game = startLogin();
        autoLogin();
        Dialog expired = waitForDialog("iv_knowFor_copy");
        dialogView(expired, "iv_knowFor_copy").performClick();
        // Acknowledging it leads to the password screen, where logging in again succeeds.
        LoginActivitySDK login = next(LoginActivitySDK.class);
        loginWithPassword(login, "player01", "abc12345");
        pickSmallAccount(game);
    }

    @Test
    public void unknownSessionTellsTheGameTheLoginFailed() {
        server.registerUser("player01", "abc12345");
        Flow.login("player01", "abc12345");
        // After reset the server no longer knows the saved session; acknowledging the dialog then
        // reports a failed login to the game instead of offering the password screen.
        server.reset();
        Flow.LoginRecorder game = startLogin();
        autoLogin();
        Dialog expired = waitForDialog("iv_knowFor_copy");
        dialogView(expired, "iv_knowFor_copy").performClick();
        assertEquals("登录会话失效", game.failed);
        assertFalse(PlatformManager.getInstance().loginInProgress);
    }

    @Test
    public void wrongPasswordShowsItsDialogAndEmptyFieldsSendNothing() {
        server.registerUser("player01", "abc12345");
        Flow.LoginRecorder game = startLogin();
        LoginActivitySDK login = passwordLogin("player01", "wrong999");
        Dialog wrong = waitForDialog("iv_knowFor_copy");
        // The wrong-password message appears in the dialog's tv_gift_code view, and acknowledging
        // it leaves the login screen open.
        assertEquals("账号或密码错误", ((TextView) dialogView(wrong, "tv_gift_code")).getText().toString());
        dialogView(wrong, "iv_knowFor_copy").performClick();
        assertFalse(login.isFinishing());
        assertEquals(0, server.requestCount("/smallaccount/smallaccount_choose"));

        // A password of only spaces is refused on the device with the x7_login_error_hint toast;
        // the login count stays at the single wrong attempt.
        type(login, "et_login_password", "  ");
        click(login, "btn_login");
        waitForToast(string("x7_login_error_hint"));
        assertEquals(1, server.requestCount("/login_register/login"));
        assertNull(game.user);
    }
}
