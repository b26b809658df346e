/*
 * Tests registration, setting and resetting passwords, and the area-code picker, each walking from
 * FirstActivity through PermissionActivity and AutoLoginActivitySDK to the SMS-code login screen
 * and on to the screen under test. Input is typed and tapped through Flow helpers, and the SMS
 * codes the StandInServer "sent" are read back by phone and code type. Asynchronous steps are
 * polled with Flow.waitFor, and toasts and dialogs are read from Robolectric shadows. Tests that
 * feed bad input check the refusal toast and that the server got no request for that step.
 */
package com.weldania.smsdk;

import static com.weldania.smsdk.Flow.click;
import static com.weldania.smsdk.Flow.next;
import static com.weldania.smsdk.Flow.type;
import static com.weldania.smsdk.Flow.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.weldania.smsdk.activity.ChooseSmallAccountLoginActSDK;
import com.weldania.smsdk.activity.CountryCodeActivity;
import com.weldania.smsdk.activity.FirstActivity;
import com.weldania.smsdk.activity.ForgetPasswordActivitySDK;
import com.weldania.smsdk.activity.LoginActivitySDK;
import com.weldania.smsdk.activity.OtherAvtivity;
import com.weldania.smsdk.activity.PermissionActivity;
import com.weldania.smsdk.activity.AutoLoginActivitySDK;
import com.weldania.smsdk.activity.PhoneCodeLoginActivitySDK;
import com.weldania.smsdk.activity.PhonePasswordActivity;
import com.weldania.smsdk.activity.PhoneRegisterActivitySDK;
import com.weldania.smsdk.activity.ResetLoginPassWordActivitySDK;
import com.weldania.smsdk.activity.UsernameRegisterActivitySDK;
import com.weldania.smsdk.app.MResource;
import com.weldania.smsdk.myview.PasswordComplexityDialog;
import com.weldania.smsdk.standin.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** Registration, password recovery and the area-code picker, from FirstActivity's login screens. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest extends SdkTest {
    /**
     * Used with the default area code, so the server sees it as "886-13800138000".
     */
    private static final String PHONE = "13800138000";

    /**
     * Filled before each test; tests register accounts on it and read back SMS codes, request
     * counts and posted forms.
     */
    private StandInServer server;

    @Before
    public void setUp() {
        server = Flow.server();
    }

    @Test
    public void phoneRegistrationFromCodeLoginLogsIn() {
        PhoneRegisterActivitySDK register = openPhoneRegister();
        String code = getCode(register, "ed_register_phone", "tv_register_get_verify_code", PHONE, "phone_reg");
        // The resend countdown starts at 60 as soon as the code is sent.
        assertEquals("重新发送(60)", text(register, "tv_register_get_verify_code"));
        type(register, "ed_register_code", code);
        ((CheckBox) view(register, "ck_register")).setChecked(true);
        click(register, "btn_register_next");
        PhonePasswordActivity password = next(PhonePasswordActivity.class);
        type(password, "ed_phone_password", "abc12345");
        type(password, "ed_phone_password_again", "abc12345");
        click(password, "btn_register_user");
        enterGame();
        // Registration sends the area code, a hyphen, then the number; codeLogin waits for the 886
        // lookup, so the prefix is 886.
        assertEquals("886-" + PHONE, server.lastForm("/login_register/phone_reg").get("phone"));
        assertNotNull(server.midOf(PHONE));
    }

    @Test
    public void usernameRegistrationFromPhoneRegisterLogsIn() {
        // An international build shows the username link.
        RuntimeEnvironment.getApplication().getSharedPreferences("config", 0).edit()
                .putString("save_inter_state", "1").commit();
        // Must come after the flag is committed, since the launch inside openPhoneRegister reads
        // it.
        PhoneRegisterActivitySDK phone = openPhoneRegister();
        click(phone, "userName_register");
        UsernameRegisterActivitySDK register = next(UsernameRegisterActivitySDK.class);
        fillUsername(register, "player02", "abc12345", "abc12345");
        click(register, "btn_user_register");
        enterGame();
        assertNotNull(server.midOf("player02"));
    }

    @Test
    public void facebookAccountSetsPasswordAndLoginContinues() {
        server.registerUser("fbuser01", "abc12345");
        // The flag makes the password login answer that a password must be set, which opens the
        // set-password mode of the username screen.
        server.setNeedSetPwd(true);
        LoginActivitySDK login = passwordLoginScreen();
        type(login, "et_login_username", "fbuser01");
        type(login, "et_login_password", "abc12345");
        click(login, "btn_login");
        UsernameRegisterActivitySDK setPwd = next(UsernameRegisterActivitySDK.class);
        // In set-password mode the username row is hidden, so fillUsername is called with a null
        // name.
        assertEquals(View.GONE, view(setPwd, "ll_register_username").getVisibility());
        assertEquals("设置登录密码", text(setPwd, "x7title_center"));
        fillUsername(setPwd, null, "new12345", "new12345");
        click(setPwd, "btn_user_register");
        enterGame();
        // The set-password request is tied to the account that just logged in through its mid.
        assertEquals(server.midOf("fbuser01"), server.lastForm("/member/set_pwd_v1").get("mid"));
    }

    @Test
    public void forgottenPasswordIsResetAndNewOneLogsIn() {
        server.registerPhone(PHONE, "old12345");
        LoginActivitySDK login = passwordLoginScreen();
        click(login, "x7_forgetPassword");
        ForgetPasswordActivitySDK forget = next(ForgetPasswordActivitySDK.class);
        assertEquals("找回密码", text(forget, "x7title_center"));
        String code = getCode(forget, "ed_phone_number", "tv_get_verify_code", PHONE, "findpass");
        type(forget, "ed_verify_code", code);
        click(forget, "btn_next_for_find_password");
        final ResetLoginPassWordActivitySDK reset = next(ResetLoginPassWordActivitySDK.class);
        // The forget page finishes as the reset page opens, so back does not return to it.
        assertTrue(forget.isFinishing());
        // The phone typed on the forget page is carried over and shown on the reset page.
        assertEquals(PHONE, text(reset, "ed_user_phone"));
        type(reset, "ed_new_password", "new12345");
        type(reset, "ed_input_password_again", "new12345");
        // On the reset page, btn_switch_account is the submit button.
        click(reset, "btn_switch_account");
        // The page closes only after the server's answer, so this polls instead of asserting at
        // once.
        Flow.waitFor("reset page closed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return reset.isFinishing();
            }
        });
        assertEquals("密码重置成功", ShadowToast.getTextOfLatestToast());
        // The password login screen is still alive beneath, so the new password is tried on it.
        type(login, "et_login_username", PHONE);
        type(login, "et_login_password", "new12345");
        click(login, "btn_login");
        enterGame();
    }

    @Test
    public void loginPasswordChangeWithPhoneCodeSendsTheNewPassword() {
        server.registerPhone(PHONE, "old12345");
        LoginActivitySDK login = passwordLoginScreen();
        click(login, "x7_forgetPassword");
        String code = getCode(next(ForgetPasswordActivitySDK.class), "ed_phone_number", "tv_get_verify_code", PHONE, "findpass");
        // The page as ForgetPasswordActivitySDK opens it for a login-password change.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResetLoginPassWordActivitySDK.class)
                .putExtra("from", "modifylogin").putExtra("phonenum", PHONE).putExtra("mobilecode", code);
        // Started directly with the extras the flow would pass, so the code sent for findpass is
        // reused here.
        final ResetLoginPassWordActivitySDK reset = Flow.open(ResetLoginPassWordActivitySDK.class, intent).get();
        setPasswords(reset, "new12345", "new12345");
        Flow.waitFor("change page closed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return reset.isFinishing();
            }
        });
        // The change goes to findpass with the new password in newpwd.
        assertEquals("new12345", server.lastForm("/pwd_opera/findpass").get("newpwd"));
    }

    @Test
    public void areaCodePickerReturnsPickedAreaToTheCaller() {
        PhoneRegisterActivitySDK register = openPhoneRegister();
        click(register, "tv_phone_country");
        final CountryCodeActivity picker = next(CountryCodeActivity.class);
        final ListView list = (ListView) view(picker, "lv_country_code");
        // The area list fills asynchronously, so this polls for a non-empty adapter before
        // counting.
        Flow.waitFor("area list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() > 0;
            }
        });
        // 6 hot areas, then the 21 of area_list under their letters.
        assertEquals(27, list.getAdapter().getCount());
        // Row 0 is the header of the hot areas.
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("热门地区", ((TextView) first.findViewById(id(picker, "tv_country_title"))).getText().toString());

        // Touching "M" on the index bar scrolls to the first area under M (马来西亚).
        // The bar reads 热 A B D E F H J M R T X Y Z (the stand-in's letters); M is the ninth.
        View bar = view(picker, "sort_view");
        // The bar holds 14 equal letters and M is the ninth, so 8.5/14 of the height hits its
        // middle; for a 1400-pixel bar y is 850, inside slot 8 (800 to 900).
        touch(bar, bar.getHeight() * 8.5f / 14);
        assertEquals("M", text(picker, "text_dialog"));
        // The first area under M is at position 16, after the 6 hot rows and the 10 areas under
        // earlier letters.
        assertEquals(6 + 10, list.getFirstVisiblePosition());

        int hongKong = 1; // hot list: 886, 852, ...
        // Position 1 of the hot list is Hong Kong, code 852.
        list.performItemClick(list.getChildAt(0), hongKong, 0);
        assertTrue(picker.isFinishing());
        // The picker reports with result code 1001 and finishes.
        assertEquals(1001, shadowOf(picker).getResultCode());
        // Robolectric does not pass the result back on its own, so it is handed to the register
        // screen by hand.
        shadowOf(register).receiveResult(picker.getIntent(), 1001, shadowOf(picker).getResultIntent());
        assertEquals("香港+ 852", text(register, "tv_phone_country"));

        getCode(register, "ed_register_phone", "tv_register_get_verify_code", "91234567", "phone_reg");
        // The next code request uses the picked 852 instead of 886.
        assertEquals("852-91234567", server.lastForm("/sms_code/set_verify_code").get("phone"));
    }

    @Test
    public void weakPasswordPromptResubmitsOnContinue() {
        // Username registration: the stand-in refuses an all-letter password once with tips_type 4.
        UsernameRegisterActivitySDK register = usernameRegisterFromPhoneRegister();
        fillUsername(register, "player03", "abcdefgh", "abcdefgh");
        click(register, "btn_user_register");
        // The server refuses the first submit with tips_type 4, which shows
        // PasswordComplexityDialog, and no account exists yet.
        Dialog prompt = waitForDialog(PasswordComplexityDialog.class);
        assertNull(server.midOf("player03"));
        // The continue button resubmits the same form.
        prompt.findViewById(id(register, "btn_sure_for_switch_account")).performClick();
        enterGame();
        // Two requests: the refused one and the resubmission.
        assertEquals(2, server.requestCount("/login_register/username_reg"));
        assertNotNull(server.midOf("player03"));
    }

    @Test
    public void phoneRegisterRefusesMissingInputsUntickedAgreementAndWrongCode() {
        server.registerPhone("13900139000", "abc12345");
        PhoneRegisterActivitySDK register = openPhoneRegister();
        click(register, "tv_register_get_verify_code");
        // With no phone typed, the get-code tap toasts at once without any request.
        assertToast("请输入正确的手机号");
        type(register, "ed_register_phone", "13900139000");
        click(register, "tv_register_get_verify_code");
        // The already-registered check needs a server reply, so the toast is polled.
        waitToast("该手机号已注册");

        String code = getCode(register, "ed_register_phone", "tv_register_get_verify_code", PHONE, "phone_reg");
        click(register, "btn_register_next");
        assertToast("请输入验证码");
        // Picks a six-digit code that surely differs from the one sent.
        type(register, "ed_register_code", "000000".equals(code) ? "111111" : "000000");
        click(register, "btn_register_next");
        assertToast("请先阅读并同意用户协议");
        ((CheckBox) view(register, "ck_register")).setChecked(true);
        click(register, "btn_register_next");
        // A wrong code is refused by the server with ErrorPasswordOrVerifyDialog.
        waitForDialog(com.weldania.smsdk.myview.ErrorPasswordOrVerifyDialog.class);
        // Only the last tap reached the code check; the two earlier refusals stayed local.
        assertEquals(1, server.requestCount("/sms_code/chk_verify_code"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void passwordScreensRefuseMismatchedEmptyAndMalformedPasswords() {
        UsernameRegisterActivitySDK register = usernameRegisterFromPhoneRegister();
        // A name starting with a digit breaks the username rule.
        fillUsername(register, "1player", "abc12345", "abc12345");
        click(register, "btn_user_register");
        assertToast("用户名须以字母开头，由4-16位字母或数字组成");
        fillUsername(register, "player04", "abc12345", "abc12346");
        click(register, "btn_user_register");
        assertToast("两次输入的密码不一致");
        fillUsername(register, "player04", "abc12", "abc12");
        click(register, "btn_user_register");
        assertToast("密码格式错误，请输入6-16位密码");
        ((CheckBox) view(register, "ck_register")).setChecked(false);
        // fillUsername ticks the agreement, so the box is unticked again right after to reach the
        // agreement check.
        fillUsername(register, "player04", "abc12345", "abc12345");
        ((CheckBox) view(register, "ck_register")).setChecked(false);
        click(register, "btn_user_register");
        assertToast("请先阅读并同意用户协议");
        // Every refusal here is local, so the server never saw a registration.
        assertEquals(0, server.requestCount("/login_register/username_reg"));
    }

    @Test
    public void forgetPasswordRefusesEmptyAndUnknownPhoneAndResetChecksPasswords() {
        server.registerPhone(PHONE, "old12345");
        LoginActivitySDK login = passwordLoginScreen();
        click(login, "x7_forgetPassword");
        ForgetPasswordActivitySDK forget = next(ForgetPasswordActivitySDK.class);
        click(forget, "tv_get_verify_code");
        assertToast("手机号无效，请重新输入");
        type(forget, "ed_phone_number", "13700137000");
        click(forget, "tv_get_verify_code");
        waitToast("该手机号未注册");

        String code = getCode(forget, "ed_phone_number", "tv_get_verify_code", PHONE, "findpass");
        type(forget, "ed_verify_code", code);
        click(forget, "btn_next_for_find_password");
        ResetLoginPassWordActivitySDK reset = next(ResetLoginPassWordActivitySDK.class);
        // A space is refused before the match and length checks, so the space toast comes first.
        setPasswords(reset, "new 12345", "new 12345");
        assertToast("密码不能包含空格");
        setPasswords(reset, "new12345", "new12346");
        assertToast("两次输入的密码不一致");
        setPasswords(reset, "new12", "new12");
        assertToast("密码长度为6-16位！");
        // None of the bad inputs reached findpass.
        assertEquals(0, server.requestCount("/pwd_opera/findpass"));
    }

    @Test
    public void unregisteredPhoneAtCodeLoginOffersRegistration() {
        PhoneCodeLoginActivitySDK codeLogin = codeLogin();
        type(codeLogin, "ed_register_phone", PHONE);
        click(codeLogin, "tv_register_get_verify_code");
        // An unregistered phone at the code login shows a dialog instead of sending a code.
        Dialog dialog = waitForDialog(Dialog.class);
        assertEquals("手机号未注册", ((TextView) dialog.findViewById(id(codeLogin, "tv_switch_account_title"))).getText().toString());
        // The cancel button of this dialog leads to phone registration.
        dialog.findViewById(id(codeLogin, "btn_cancel_for_switch_account")).performClick();
        PhoneRegisterActivitySDK register = next(PhoneRegisterActivitySDK.class);
        // The phone typed at login is carried over, and the area shows only as "+ 886".
        assertEquals(PHONE, text(register, "ed_register_phone"));
        assertEquals("+ 886", text(register, "tv_phone_country"));
        getCode(register, "ed_register_phone", "tv_register_get_verify_code", PHONE, "phone_reg");
        assertEquals("886-" + PHONE, server.lastForm("/sms_code/set_verify_code").get("phone"));
    }

    @Test
    public void phoneLinkOnUsernameRegisterOpensARegisteringPhoneScreen() {
        UsernameRegisterActivitySDK register = usernameRegisterFromPhoneRegister();
        click(register, "phoneNumber_register");
        PhoneRegisterActivitySDK phone = next(PhoneRegisterActivitySDK.class);
        getCode(phone, "ed_register_phone", "tv_register_get_verify_code", PHONE, "phone_reg");
        assertEquals("phone_reg", server.lastForm("/sms_code/set_verify_code").get("codetype"));
    }

    // ---- steps ----

    /** The SMS-code login screen, once its area lookup (the stand-in answers 886) has landed. */
    private PhoneCodeLoginActivitySDK codeLogin() {
        // Builds the whole path from launch to the SMS-code login screen, used by every test in
        // this file.
        FirstActivity first = Flow.launch();
        click(first, "go");
        next(PermissionActivity.class);
        next(AutoLoginActivitySDK.class);
        final PhoneCodeLoginActivitySDK codeLogin = next(PhoneCodeLoginActivitySDK.class);
        // The area text changes once the lookup answers, and later code requests depend on the 886
        // it sets.
        Flow.waitFor("area lookup", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "台湾+ 886".equals(text(codeLogin, "tv_phone_country"));
            }
        });
        return codeLogin;
    }

    private PhoneRegisterActivitySDK openPhoneRegister() {
        // x7_registerAccount on the code login opens phone registration.
        click(codeLogin(), "x7_registerAccount");
        return next(PhoneRegisterActivitySDK.class);
    }

    private UsernameRegisterActivitySDK usernameRegisterFromPhoneRegister() {
        // The international flag is what shows the username link on the phone register screen.
        RuntimeEnvironment.getApplication().getSharedPreferences("config", 0).edit()
                .putString("save_inter_state", "1").commit();
        click(openPhoneRegister(), "userName_register");
        return next(UsernameRegisterActivitySDK.class);
    }

    private LoginActivitySDK passwordLoginScreen() {
        // x7_userLogin switches to the username and password login.
        click(codeLogin(), "x7_userLogin");
        return next(LoginActivitySDK.class);
    }

    private OtherAvtivity enterGame() {
        ChooseSmallAccountLoginActSDK choose = next(ChooseSmallAccountLoginActSDK.class);
        ListView list = (ListView) view(choose, "small_account_list");
        // Picks the first small account; the list must already have laid out its rows.
        list.performItemClick(list.getChildAt(0), 0, 0);
        return next(OtherAvtivity.class);
    }

    /** Types the phone, taps get-code and returns the code the stand-in "sent". */
    private String getCode(Activity screen, String phoneId, String buttonId, final String phone, final String codetype) {
        type(screen, phoneId, phone);
        click(screen, buttonId);
        // Waits first for the server to record the code, then for the code-sent toast, so the
        // screen has handled the answer before the caller goes on.
        Flow.waitFor("SMS code", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.lastSmsCode(phone, codetype) != null;
            }
        });
        Flow.waitFor("code-sent toast", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "验证码已发送，请注意查收".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // The latest code the server holds for this phone and code type.
        return server.lastSmsCode(phone, codetype);
    }

    private void fillUsername(UsernameRegisterActivitySDK screen, String name, String pwd, String again) {
        // A null name leaves the username field as it is, for the set-password mode where its row
        // is hidden.
        if (name != null) {
            type(screen, "ed_user_register_name", name);
        }
        type(screen, "ed_user_register_password", pwd);
        type(screen, "ed_user_register_password_again", again);
        ((CheckBox) view(screen, "ck_register")).setChecked(true);
    }

    private void setPasswords(ResetLoginPassWordActivitySDK reset, String pwd, String again) {
        type(reset, "ed_new_password", pwd);
        type(reset, "ed_input_password_again", again);
        // btn_switch_account submits the reset page.
        click(reset, "btn_switch_account");
    }

    private Dialog waitForDialog(final Class<? extends Dialog> kind) {
        // A one-element array so the polling Callable can hand back the dialog it found.
        final Dialog[] found = new Dialog[1];
        Flow.waitFor(kind.getSimpleName(), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                found[0] = ShadowDialog.getLatestDialog();
                // The latest dialog must be of the wanted class and showing; an older dialog of
                // another kind keeps the wait going.
                return found[0] != null && kind.isInstance(found[0]) && found[0].isShowing();
            }
        });
        return found[0];
    }

    private static void assertToast(String expected) {
        // Idling runs what is posted to the main looper, so a toast shown through it is in place
        // before the read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(expected, ShadowToast.getTextOfLatestToast());
    }

    private static void waitToast(final String expected) {
        Flow.waitFor("toast " + expected, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // For toasts that follow a server reply, this polls instead of idling once.
                return expected.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    private static String text(Activity activity, String idName) {
        return ((TextView) view(activity, idName)).getText().toString();
    }

    private static int id(Activity activity, String name) {
        // Looks up the resource id by name, as the views are found by name throughout.
        return MResource.getIdByName(activity, "id", name);
    }

    private static void touch(View view, float y) {
        long now = SystemClock.uptimeMillis();
        // Only a down event is sent, at the horizontal middle of the view and at height y; the bar
        // is checked right after it.
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, y, 0);
        view.dispatchTouchEvent(down);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
