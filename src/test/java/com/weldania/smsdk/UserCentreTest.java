/*
 * Drives the user centre opened from the game screen's tv1 button after Flow.login, checking each
 * account-tab job against the screens and the server's records. setUp registers a named account
 * and a phone account with the same password and clears PlatformManager.saveInterState, which one
 * test sets to reach the international layout and tearDown clears again. openCentreFrom takes the
 * started intent and builds the centre with Flow.open, keeping its controller so resumeCentre can
 * pause and resume it as if another screen had closed; accountTab then waits for the member info
 * by polling has_pay_pwd. Since server answers arrive later, checks wait on conditions such as
 * toasts, SMS codes, finishing screens or dialog types instead of reading at once.
 */
package com.weldania.smsdk;

import static com.weldania.smsdk.Flow.click;
import static com.weldania.smsdk.Flow.type;
import static com.weldania.smsdk.Flow.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.weldania.smsdk.activity.ForgetPasswordActivitySDK;
import com.weldania.smsdk.activity.OfficialWebsiteActivitySDK;
import com.weldania.smsdk.activity.OtherAvtivity;
import com.weldania.smsdk.activity.PersonalCenterModifyPsdActivitySDK;
import com.weldania.smsdk.activity.PersonalCenterPayPsdActivitySDK;
import com.weldania.smsdk.activity.ShowLargePictureActivitySDK;
import com.weldania.smsdk.activity.TrustDeviceActivity;
import com.weldania.smsdk.activity.UserCentreActivitySDK;
import com.weldania.smsdk.app.MResource;
import com.weldania.smsdk.app.PlatformManager;
import com.weldania.smsdk.bean.CountryDataBean;
import com.weldania.smsdk.db.dao.UserLoginDao;
import com.weldania.smsdk.myview.ErrorPasswordOrVerifyDialog;
import com.weldania.smsdk.myview.PasswordComplexityDialog;
import com.weldania.smsdk.standin.StandInServer;
import com.weldania.smsdk.userdata.UserInfoHolder;
import com.weldania.smsdk.utils.SdkContextUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** The user centre from OtherAvtivity's tv1: the centre, its account tab, passwords and phone. */
@RunWith(RobolectricTestRunner.class)
public class UserCentreTest extends SdkTest {
    /**
     * Set in setUp, before any test logs in, so registrations and later checks of forms, counts,
     * codes and member ids go through the same reference.
     */
    private StandInServer server;
    /**
     * Kept so resumeCentre can pause and resume the centre the same way Android does when a screen
     * above it closes.
     */
    private ActivityController<UserCentreActivitySDK> centreController;
    /**
     * Every view and string lookup on the account tab goes through this activity, so
     * openCentreFrom must run first.
     */
    private UserCentreActivitySDK centre;

    @Before
    public void setUp() {
        server = Flow.server();
        server.registerUser("player01", "abc12345");
        server.registerPhone("13800138000", "abc12345");
        // PlatformManager comes from getInstance, so a flag left set would carry into the next
        // test; it is cleared both before and after each one.
        PlatformManager.getInstance().saveInterState = false;
    }

    @After
    public void tearDown() {
        PlatformManager.getInstance().saveInterState = false;
    }

    // ---- the jobs ----

    @Test
    public void centreOpensOnMessagesWithBadgesAndTheAccountTabShowsTheMember() {
        openCentre("player01", "abc12345");
        assertTrue(((RadioButton) view(centre, "rb_main_msg")).isChecked());
        // The centre opens on the message tab, index 3, with its badge hidden while gifts and
        // vouchers show theirs.
        assertEquals(3, centre.getCurrentTabIndex());
        assertEquals(View.INVISIBLE, view(centre, "iv_message_unread").getVisibility());
        assertEquals(View.VISIBLE, view(centre, "iv_gift_unread").getVisibility());
        assertEquals(View.VISIBLE, view(centre, "iv_voucher_unread").getVisibility());

        accountTab();
        assertEquals(0, centre.getCurrentTabIndex());
        // Opening the account tab asks for member info once, and the account name fills both the
        // account line and the title.
        assertEquals(1, server.requestCount("/login_register/get_member_info"));
        assertEquals("player01", text("tv_user_account"));
        assertEquals("player01", text("tv_title_centre"));
        // player01 has no phone, so the phone button offers binding.
        assertEquals(MResource.getString(centre, "x7_phone_bingding"), text("btn_person_center_phone"));
    }

    @Test
    public void nicknameIsSentWithAStoredDeviceIdAndShownAfterRefresh() {
        openCentre("player01", "abc12345");
        accountTab();
        click(centre, "tv_change_at");
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialogView(dialog, "et_add_account_name")).setText("Hero");
        dialogView(dialog, "btn_add_account").performClick();
        waitForToast("昵称修改成功");
        assertFalse(dialog.isShowing());
        // The edit request carries a non-empty device id.
        assertFalse(server.lastForm("/member/nickname_edit").get("imei").isEmpty());

        // The nickname shows only after the centre comes back to the front and refreshes the
        // member info.
        resumeCentre();
        waitFor("nickname", new Callable<Boolean>() {
            public Boolean call() {
                return "Hero".equals(UserInfoHolder.userInfo.member_data.nickname);
            }
        });
    }

    @Test
    public void avatarCopyAccountAndSwitchAccount() {
        openCentre("player01", "abc12345");
        accountTab();
        click(centre, "iv_user_head");
        assertEquals(ShowLargePictureActivitySDK.class.getName(), nextIntent().getComponent().getClassName());

        click(centre, "tv_user_account");
        ClipboardManager clipboard = (ClipboardManager) centre.getSystemService(Context.CLIPBOARD_SERVICE);
        // Tapping the account name copies it to the clipboard.
        assertEquals("player01", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        click(centre, "tv_switch_account");
        dialogView(ShadowDialog.getLatestDialog(), "btn_sure_for_switch_account").performClick();
        waitFor("logout", new Callable<Boolean>() {
            public Boolean call() {
                return !PlatformManager.getInstance().isLoggedIn();
            }
        });
        // Confirming the switch logs out with one call to the logout route.
        assertEquals(1, server.requestCount("/login_out/index"));
    }

    @Test
    public void realNameAuthenticationOpensItsWebPage() {
        openCentre("player01", "abc12345");
        accountTab();
        click(centre, "btn_authName");
        Intent web = nextIntent();
        assertEquals(OfficialWebsiteActivitySDK.class.getName(), web.getComponent().getClassName());
        assertEquals("realNameAuthentication", web.getStringExtra("from"));
    }

    @Test
    public void internationalAccountTabPicksALocationFromTheLoginsAreaList() {
        OtherAvtivity game = Flow.login("player01", "abc12345");
        // Set after login but before the centre opens, so the centre builds its international
        // layout.
        PlatformManager.getInstance().saveInterState = true;
        openCentreFrom(game);
        accountTab();
        click(centre, "tv_location");
        ListView countries = (ListView) view(centre, "lv_choose_country");
        assertEquals(View.VISIBLE, countries.getVisibility());
        assertEquals("852", ((CountryDataBean) countries.getAdapter().getItem(1)).getCode());
        // Position 1 with id 1, the "852" entry checked just above; choosing it hides the list.
        countries.performItemClick(null, 1, 1);
        assertEquals(View.GONE, countries.getVisibility());
        assertEquals("852", SdkContextUtils.getSharedPrefs().getString("area_code", ""));
        // The choice is saved as both the code and the name shown in tv_location.
        assertEquals(text("tv_location"), SdkContextUtils.getSharedPrefs().getString("country_name", ""));
    }

    @Test
    public void loginPasswordChangeReplacesTheSavedPassword() {
        openCentre("player01", "abc12345");
        accountTab();
        click(centre, "btn_person_center_login_password");
        PersonalCenterModifyPsdActivitySDK modify = Flow.next(PersonalCenterModifyPsdActivitySDK.class);
        fillPasswords(modify, "abc12345", "xyz98765", "xyz98765");
        click(modify, "btn_switch_account");
        waitForToast(MResource.getString(modify, "x7_modify_succeed"));
        assertTrue(modify.isFinishing());
        // Base64.DEFAULT ends the encoding with a newline, so the key is built the same way to
        // match the stored one exactly.
        String key = Base64.encodeToString("player01".getBytes(), Base64.DEFAULT);
        assertEquals("xyz98765", new UserLoginDao(modify).getPassword(key));
    }

    @Test
    public void payPasswordIsSetThenChangedThenCleared() {
        openCentre("player01", "abc12345");
        accountTab();
        setPayPassword("pay12345");

        click(centre, "fragment_personcenter_paypassword");
        // Once a pay password exists the same entry opens the modify screen instead of the set
        // screen used while has_pay_pwd is "0".
        PersonalCenterModifyPsdActivitySDK change = Flow.next(PersonalCenterModifyPsdActivitySDK.class);
        // The pay-password change uses the login-password field ids for old, new and repeated
        // values.
        fillPasswords(change, "pay12345", "pay54321", "pay54321");
        click(change, "btn_switch_account");
        waitForToast("支付密码修改成功");
        assertTrue(change.isFinishing());

        click(centre, "fragment_personcenter_paypassword");
        PersonalCenterModifyPsdActivitySDK clear = Flow.next(PersonalCenterModifyPsdActivitySDK.class);
        click(clear, "tv_clear_pay_password");
        Dialog psd = ShadowDialog.getLatestDialog();
        ((EditText) dialogView(psd, "et_psd_input")).setText("pay54321");
        dialogView(psd, "tv_psd_ensure").performClick();
        // The password dialog has done its work once another dialog has replaced it as the latest.
        waitFor("clear dialog", new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != psd;
            }
        });
        // Clearing sets has_pay_pwd back to "0", and acknowledging the notice closes the screen.
        assertEquals("0", UserInfoHolder.userInfo.member_data.has_pay_pwd);
        dialogView(ShadowDialog.getLatestDialog(), "tv_psd_clear_know").performClick();
        assertTrue(clear.isFinishing());
    }

    @Test
    public void forgottenPayPasswordIsSetAgainWithAnSmsCode() {
        // The phone account is used so the forgot screen comes with the bound number filled in.
        openCentre("13800138000", "abc12345");
        accountTab();
        setPayPassword("pay12345");
        click(centre, "fragment_personcenter_paypassword");
        PersonalCenterModifyPsdActivitySDK change = Flow.next(PersonalCenterModifyPsdActivitySDK.class);
        click(change, "tv_find_pay_password");
        ForgetPasswordActivitySDK forget = Flow.next(ForgetPasswordActivitySDK.class);
        assertEquals("13800138000", ((TextView) view(forget, "ed_phone_number")).getText().toString());
        sendAndEnterCode(forget, "13800138000", "pay_pwd");

        final PersonalCenterPayPsdActivitySDK set = Flow.next(PersonalCenterPayPsdActivitySDK.class);
        type(set, "ed_phone_password", "new12345");
        type(set, "ed_phone_password_again", "new12345");
        click(set, "btn_register_user");
        waitFor("set with code", new Callable<Boolean>() {
            public Boolean call() {
                return set.isFinishing();
            }
        });
        // The new pay password goes to the find route once, as typed.
        assertEquals(1, server.requestCount("/pwd_opera/find_paypwd"));
        assertEquals("new12345", server.lastForm("/pwd_opera/find_paypwd").get("new_pay_pwd"));
    }

    @Test
    public void bindingAPhoneShowsTheBoundStateBackInTheCentre() {
        openCentre("player01", "abc12345");
        accountTab();
        click(centre, "btn_person_center_phone");
        ForgetPasswordActivitySDK bind = Flow.next(ForgetPasswordActivitySDK.class);
        type(bind, "ed_phone_number", "13900139000");
        sendAndEnterCode(bind, "13900139000", "bind");
        waitFor("bind", new Callable<Boolean>() {
            public Boolean call() {
                return bind.isFinishing();
            }
        });
        // The newly bound number belongs to the same member as player01.
        assertEquals(server.midOf("player01"), server.midOf("13900139000"));

        resumeCentre();
        // After the bind screen closes and the centre resumes, the button offers changing the
        // phone instead.
        assertEquals(MResource.getString(centre, "x7_change_bind"), text("btn_person_center_phone"));
    }

    @Test
    public void changingTheBoundPhoneNeedsBothCodes() {
        openCentre("13800138000", "abc12345");
        accountTab();
        assertEquals(MResource.getString(centre, "x7_change_bind"), text("btn_person_center_phone"));
        click(centre, "btn_person_center_phone");
        // Changing a bound phone first verifies the old number on TrustDeviceActivity.
        TrustDeviceActivity trust = Flow.next(TrustDeviceActivity.class);
        click(trust, "tv_get_verify_code");
        final String oldCode = waitForCode("13800138000", "sdk_change_unbind_phone");
        type(trust, "input_verify_code", oldCode);

        ForgetPasswordActivitySDK change = Flow.next(ForgetPasswordActivitySDK.class);
        // The old number's code travels to the next screen in the "code" extra, so both codes are
        // sent with the change.
        assertEquals(oldCode, change.getIntent().getStringExtra("code"));
        type(change, "ed_phone_number", "13900139000");
        sendAndEnterCode(change, "13900139000", "sdk_change_bind_phone");
        waitFor("change", new Callable<Boolean>() {
            public Boolean call() {
                return change.isFinishing();
            }
        });
        // The old number is freed and the member's phone now reads the new one.
        assertNull(server.midOf("13800138000"));
        assertNotNull(server.midOf("13900139000"));
        assertEquals("13900139000", UserInfoHolder.userInfo.member_data.phone);
    }

    // ---- error paths ----

    @Test
    public void loginPasswordChecksBeforeSendingAndShowsTheServersRefusals() {
        openCentre("player01", "abc12345");
        accountTab();
        click(centre, "btn_person_center_login_password");
        PersonalCenterModifyPsdActivitySDK modify = Flow.next(PersonalCenterModifyPsdActivitySDK.class);
        fillPasswords(modify, "abc12345", "xyz98765", "xyz98766");
        click(modify, "btn_switch_account");
        // Mismatch, empty old password and a five-character new one are each refused on the
        // screen; no request is sent for any of them.
        assertEquals(MResource.getString(modify, "x7_regist_psd_dif"), ShadowToast.getTextOfLatestToast());
        fillPasswords(modify, "", "xyz98765", "xyz98765");
        click(modify, "btn_switch_account");
        assertEquals(MResource.getString(modify, "x7_psd_empty_hint"), ShadowToast.getTextOfLatestToast());
        fillPasswords(modify, "abc12345", "xyz98", "xyz98");
        click(modify, "btn_switch_account");
        assertEquals(MResource.getString(modify, "x7_psd_length_error_hint"), ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.requestCount("/member/editloginpass"));

        fillPasswords(modify, "wrong123", "xyz98765", "xyz98765");
        click(modify, "btn_switch_account");
        // A wrong old password is the first request, refused by the server.
        waitForToast("原密码错误");

        // tips_type 4: the complexity prompt; "continue" sends the same password again.
        fillPasswords(modify, "abc12345", "98765432", "98765432");
        click(modify, "btn_switch_account");
        waitFor("complexity prompt", new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof PasswordComplexityDialog;
            }
        });
        dialogView(ShadowDialog.getLatestDialog(), "btn_sure_for_switch_account").performClick();
        waitForToast(MResource.getString(modify, "x7_modify_succeed"));
        // Three requests in all: the wrong old password, the one answered with the complexity
        // prompt, and the resend from "continue".
        assertEquals(3, server.requestCount("/member/editloginpass"));
    }

    @Test
    public void payPasswordScreensRefuseEmptyShortMismatchedAndWrongPasswords() {
        openCentre("player01", "abc12345");
        accountTab();
        click(centre, "fragment_personcenter_paypassword");
        PersonalCenterPayPsdActivitySDK set = Flow.next(PersonalCenterPayPsdActivitySDK.class);
        click(set, "btn_register_user");
        // The exact toast text is checked, including the trailing mark each screen adds, an ASCII
        // one here and a full-width one for length.
        assertEquals(MResource.getString(set, "x7_pay_psd_empty_hint") + "!", ShadowToast.getTextOfLatestToast());
        type(set, "ed_phone_password", "pay12");
        type(set, "ed_phone_password_again", "pay12");
        click(set, "btn_register_user");
        assertEquals(MResource.getString(set, "x7_psd_length_error_hint") + "！", ShadowToast.getTextOfLatestToast());
        type(set, "ed_phone_password", "pay12345");
        type(set, "ed_phone_password_again", "pay12346");
        click(set, "btn_register_user");
        assertEquals(MResource.getString(set, "x7_psd_no_fit"), ShadowToast.getTextOfLatestToast());
        // Empty, short and mismatched inputs never reach the set route.
        assertEquals(0, server.requestCount("/member/setpaypwd"));
        type(set, "ed_phone_password_again", "pay12345");
        click(set, "btn_register_user");
        waitForPayPassword("1");

        click(centre, "fragment_personcenter_paypassword");
        PersonalCenterModifyPsdActivitySDK clear = Flow.next(PersonalCenterModifyPsdActivitySDK.class);
        click(clear, "tv_clear_pay_password");
        Dialog psd = ShadowDialog.getLatestDialog();
        ((EditText) dialogView(psd, "et_psd_input")).setText("wrong123");
        dialogView(psd, "tv_psd_ensure").performClick();
        // A wrong pay password is shown inside the same dialog rather than as a toast.
        final TextView fault = (TextView) dialogView(psd, "tv_psd_fault");
        waitFor("fault", new Callable<Boolean>() {
            public Boolean call() {
                return fault.getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("支付密码错误", fault.getText().toString());
        // The refused clear leaves the pay password in place.
        assertEquals("1", UserInfoHolder.userInfo.member_data.has_pay_pwd);
    }

    @Test
    public void aWrongCodeDoesNotBindThePhone() {
        openCentre("player01", "abc12345");
        accountTab();
        click(centre, "btn_person_center_phone");
        ForgetPasswordActivitySDK bind = Flow.next(ForgetPasswordActivitySDK.class);
        type(bind, "ed_phone_number", "13900139000");
        click(bind, "tv_get_verify_code");
        String code = waitForCode("13900139000", "bind");
        // Any code but the real one will do: 000000, or 111111 if the real code happens to be
        // 000000.
        type(bind, "ed_verify_code", code.equals("000000") ? "111111" : "000000");
        click(bind, "btn_next_for_find_password");
        waitFor("wrong-code dialog", new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof ErrorPasswordOrVerifyDialog;
            }
        });
        assertFalse(bind.isFinishing());
        // The wrong code stops at the error dialog, so the bind route is never called and the
        // number stays unbound.
        assertEquals(0, server.requestCount("/phone_opera/bind"));
        assertNull(server.midOf("13900139000"));
    }

    // ---- helpers ----

    private void openCentre(String account, String password) {
        openCentreFrom(Flow.login(account, password));
    }

    private void openCentreFrom(OtherAvtivity game) {
        // Clicking tv1 only queues the centre's intent; the activity is built from it below.
        click(game, "tv1");
        Intent intent = nextIntent();
        assertEquals(UserCentreActivitySDK.class.getName(), intent.getComponent().getClassName());
        centreController = Flow.open(UserCentreActivitySDK.class, intent);
        centre = centreController.get();
        // Runs what the centre posted while starting, such as its first requests and badges.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The account tab, once the member info it asks for has arrived. */
    private void accountTab() {
        click(centre, "rb_main_user_center");
        // Waiting for "0" only works while the account has no pay password, so every test opens
        // the account tab before setting one.
        waitForPayPassword("0");
    }

    /** The centre comes back to the front after another screen closed. */
    private void resumeCentre() {
        centreController.pause().resume();
        // Idling lets the refresh the resume starts finish before the caller waits or asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void setPayPassword(String password) {
        click(centre, "fragment_personcenter_paypassword");
        PersonalCenterPayPsdActivitySDK set = Flow.next(PersonalCenterPayPsdActivitySDK.class);
        type(set, "ed_phone_password", password);
        type(set, "ed_phone_password_again", password);
        click(set, "btn_register_user");
        waitForPayPassword("1");
    }

    private void sendAndEnterCode(ForgetPasswordActivitySDK screen, String phone, String codetype) {
        click(screen, "tv_get_verify_code");
        // Waits until the server has recorded a code for this phone and code type, then types it
        // in.
        type(screen, "ed_verify_code", waitForCode(phone, codetype));
        click(screen, "btn_next_for_find_password");
    }

    private static void fillPasswords(Activity screen, String old, String password, String again) {
        type(screen, "ed_user_phone", old);
        type(screen, "ed_new_password", password);
        type(screen, "ed_input_password_again", again);
    }

    private String waitForCode(final String phone, final String codetype) {
        waitFor("SMS code " + codetype, new Callable<Boolean>() {
            public Boolean call() {
                return server.lastSmsCode(phone, codetype) != null;
            }
        });
        // Read again after the wait: the code is the server's latest for that phone and code type.
        return server.lastSmsCode(phone, codetype);
    }

    private static void waitForPayPassword(final String state) {
        waitFor("has_pay_pwd " + state, new Callable<Boolean>() {
            public Boolean call() {
                return state.equals(UserInfoHolder.userInfo.member_data.has_pay_pwd);
            }
        });
    }

    private static void waitForToast(final String text) {
        waitFor("toast " + text, new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    private static void waitFor(String what, Callable<Boolean> condition) {
        Flow.waitFor(what, condition);
    }

    private static Intent nextIntent() {
        Application app = RuntimeEnvironment.getApplication();
        // getNextStartedActivity takes the intent off the queue, so each call sees the next one,
        // and a null fails here.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    private static View dialogView(Dialog dialog, String idName) {
        View v = dialog.findViewById(MResource.getIdByName(dialog.getContext(), "id", idName));
        // The id name is the failure message, so a missing view names itself.
        assertNotNull(idName, v);
        return v;
    }

    private String text(String idName) {
        return ((TextView) view(centre, idName)).getText().toString();
    }
}
