/*
 * Drives the user centre, the real-name page and the large-picture screen through full logins
 * against StandInServer, checking both what reaches the server and what the screens show. setUp
 * gives each test a fresh server and fresh app state, and openCentre then registers an account,
 * logs in with Flow.login and taps the game's "tv1" to reach UserCentreActivitySDK. The voucher
 * tests wait through waitItems for the coupon grid to fill and then press a button built by
 * voucherButton. Answers come in on other threads, so checks that depend on them poll with
 * Flow.waitFor while the main looper runs.
 */
package com.weldania.smsdk;

import static com.weldania.smsdk.Flow.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.weldania.smsdk.activity.AutoLoginActivitySDK;
import com.weldania.smsdk.activity.FirstActivity;
import com.weldania.smsdk.activity.LoginActivitySDK;
import com.weldania.smsdk.activity.OfficialWebsiteActivitySDK;
import com.weldania.smsdk.activity.OtherAvtivity;
import com.weldania.smsdk.activity.PermissionActivity;
import com.weldania.smsdk.activity.PhoneCodeLoginActivitySDK;
import com.weldania.smsdk.activity.ShowLargePictureActivitySDK;
import com.weldania.smsdk.activity.UserCentreActivitySDK;
import com.weldania.smsdk.app.MResource;
import com.weldania.smsdk.app.PlatformManager;
import com.weldania.smsdk.myview.PhoneBindDialog;
import com.weldania.smsdk.standin.StandInServer;
import com.weldania.smsdk.standin.UpdateRoutes;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/** The user centre's voucher and message tabs, the web pages and the large avatar, through the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ContentTest extends SdkTest {
    private StandInServer server;

    @Before
    public void setUp() {
        // Flow.server also drops the SDK's singletons and holders, so this has to run before any
        // login in the test.
        server = Flow.server();
    }

    @Test
    public void voucherTabReceivesCouponThroughRewardCheck() {
        // A phone account, registered through registerPhone, lets the coupon request go ahead; the
        // next test shows that an account without a phone is stopped.
        UserCentreActivitySDK centre = openCentre("0912345678", true);
        Flow.click(centre, "rb_main_voucher");
        final GridView grid = (GridView) view(centre, "gv_voucher_list");
        // Two items are needed because the check below reads the button at index 1 as well as
        // index 0.
        waitItems(grid, 2);
        voucherButton(grid, 0).performClick();
        // voucherButton builds a new item view on each poll, so this sees the reloaded list rather
        // than the view that was clicked; the first button turning disabled marks the reload.
        Flow.waitFor("coupon list reloaded", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !voucherButton(grid, 0).isEnabled();
            }
        });
        // The reward check is sent exactly once, and the coupon request then carries the first
        // item's type id "c1".
        assertEquals(1, server.requestCount("/qiyu/WelfareBehavior/check_v4"));
        assertEquals("c1", server.lastForm("/game_coupon/get_coupon").get("coupon_type_id"));
        assertEquals(MResource.getString(centre, "x7_get_voucher"), voucherButton(grid, 0).getText().toString());
        // Only the coupon that was taken changes; the second one can still be taken.
        assertTrue(voucherButton(grid, 1).isEnabled());
    }

    /** Error path: a coupon needs a bound phone first. */
    @Test
    public void voucherWithoutPhoneOpensBindPrompt() {
        // With false, openCentre uses registerUser, so the account has no bound phone.
        UserCentreActivitySDK centre = openCentre("player01", false);
        Flow.click(centre, "rb_main_voucher");
        final GridView grid = (GridView) view(centre, "gv_voucher_list");
        waitItems(grid, 2);
        voucherButton(grid, 0).performClick();
        Flow.waitFor("bind prompt", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof PhoneBindDialog && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        // The button stays enabled because no coupon was granted.
        assertTrue(voucherButton(grid, 0).isEnabled());
    }

    @Test
    public void messageTabLoadsSignedPageWithAreaHeader() {
        UserCentreActivitySDK centre = openCentre("player01", false);
        // No tab is clicked first: the message page is already loaded once the centre has opened.
        WebView web = (WebView) view(centre, "web_view");
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith(StandInServer.ROOT + "/user/content_message/index_v5"));
        assertTrue(url, url.contains("mid=" + server.midOf("player01")));
        // The same preference is read with the same "886" default, so the check holds whether or
        // not an area code was saved.
        String area = PlatformManager.getInstance().createPrefs().getString("system_area_code", "886");
        assertEquals(area, shadowOf(web).getLastAdditionalHttpHeaders().get("AREA-CODE"));
        assertEquals(MResource.getString(centre, "x7_chat_customer"), ((TextView) view(centre, "tv_user_contact")).getText().toString());
    }

    /** is_user_im "1": the link is the group chat's, with the chat app's unread count beside it. */
    @Test
    public void messageTabOfAGroupChatGameShowsTheChatEntryAndItsUnreadBadge() {
        // Both setUserIm and setGroup are set before login, so the login's answers already carry
        // the group chat.
        server.setUserIm("1");
        UpdateRoutes.get().setGroup("777");
        server.registerUser("player01", "abc12345");
        OtherAvtivity game = Flow.login("player01", "abc12345");
        PlatformExtrasTest.waitForGroupChat("777");
        // Chat-app keys are built as package name, "$", group id, "$", then the signal name.
        String team = game.getPackageName() + "$777$unReadMessage";
        PlatformExtrasTest.chatApp(team, "X7SDK_sdkMode_unReadAmount", "2");
        Flow.click(game, "tv1");
        UserCentreActivitySDK centre = Flow.next(UserCentreActivitySDK.class);
        assertEquals(MResource.getString(centre, "x7_content_ui_group_chat"), ((TextView) view(centre, "tv_user_contact")).getText().toString());
        assertEquals(View.VISIBLE, view(centre, "fragment_msg_yunXinGift_layout").getVisibility());
        TextView badge = (TextView) view(centre, "tv_un_read_msg");
        assertEquals("2", badge.getText().toString());
        assertEquals(View.VISIBLE, badge.getVisibility());

        // Read straight after chatApp with no wait: a count of 150 is shown as "150+", and 0 hides
        // the badge.
        PlatformExtrasTest.chatApp(team, "X7SDK_sdkMode_unReadAmount", "150");
        assertEquals("150+", badge.getText().toString());
        PlatformExtrasTest.chatApp(team, "X7SDK_sdkMode_unReadAmount", "0");
        assertEquals(View.GONE, badge.getVisibility());
    }

    @Test
    public void realNameLoginOpensAuthenticationPage() {
        server.registerUser("player01", "abc12345");
        // Set before login, so the password login leads to the real-name page instead of the
        // small-account list, which is why Flow.login, expecting that list, is not used here.
        server.setNeedRealName(true);
        FirstActivity first = Flow.launch();
        Flow.click(first, "go");
        Flow.next(PermissionActivity.class);
        Flow.next(AutoLoginActivitySDK.class);
        Flow.click(Flow.next(PhoneCodeLoginActivitySDK.class), "x7_userLogin");
        LoginActivitySDK login = Flow.next(LoginActivitySDK.class);
        Flow.type(login, "et_login_username", "player01");
        Flow.type(login, "et_login_password", "abc12345");
        Flow.click(login, "btn_login");
        OfficialWebsiteActivitySDK page = Flow.next(OfficialWebsiteActivitySDK.class);
        assertEquals(MResource.getString(page, "x7_real_name_authentication"), ((TextView) view(page, "x7title_center")).getText().toString());
        WebView web = (WebView) view(page, "webview");
        assertEquals(View.VISIBLE, web.getVisibility());
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith(StandInServer.ROOT + "/user/real_name/index_v5"));
        // The page URL carries the player's mid and type=1.
        assertTrue(url, url.contains("mid=" + server.midOf("player01")) && url.contains("type=1"));
    }

    @Test
    public void largeAvatarClosesOnTap() {
        UserCentreActivitySDK centre = openCentre("player01", false);
        // As the account tab's avatar starts it.
        centre.startActivity(new Intent(centre, ShowLargePictureActivitySDK.class));
        ShowLargePictureActivitySDK picture = Flow.next(ShowLargePictureActivitySDK.class);
        assertFalse(picture.isFinishing());
        Flow.click(picture, "iv_large_picture");
        assertTrue(picture.isFinishing());
    }

    /**
     * The phone flag chooses registerPhone or registerUser; the password is always "abc12345".
     */
    private UserCentreActivitySDK openCentre(String account, boolean phone) {
        if (phone) {
            server.registerPhone(account, "abc12345");
        } else {
            server.registerUser(account, "abc12345");
        }
        OtherAvtivity game = Flow.login(account, "abc12345");
        Flow.click(game, "tv1");
        return Flow.next(UserCentreActivitySDK.class);
    }

    /**
     * Waits until the adapter count equals n exactly, so a list with more items than n keeps
     * waiting until it times out.
     */
    private static void waitItems(final GridView grid, final int n) {
        Flow.waitFor(n + " coupons", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return grid.getAdapter().getCount() == n;
            }
        });
    }

    /**
     * Passing no view to reuse makes the adapter build a new item view from its current data,
     * independent of what the grid has laid out.
     */
    private static TextView voucherButton(GridView grid, int i) {
        View v = grid.getAdapter().getView(i, null, grid);
        return (TextView) v.findViewById(MResource.getIdByName(grid.getContext(), "id", "tv_voucher_click"));
    }
}
