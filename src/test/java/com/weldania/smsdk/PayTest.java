/*
 * Runs the SDK's pay flow end to end: the game's price field and xiaofei button start an order,
 * and tests follow the screens it opens (checkout, vouchers, channel picker, web pay, post-pay
 * ad). PayRoutes sets balances, coupons, pay passwords and paid marks on the server side. Outcomes
 * are read from the game's smsdk log by counting messages that start with the PAID, FAILED or
 * CANCELLED prefixes, and from server request counts and last submitted forms. The game screen is
 * reused across checkouts until it finishes, and results of screens started for a result are
 * handed back by returnResult.
 */
package com.weldania.smsdk;

import static com.weldania.smsdk.Flow.click;
import static com.weldania.smsdk.Flow.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.unionpay.UPPayAssistEx;
import com.weldania.smsdk.activity.MoneyTicketDetailActivitySDK;
import com.weldania.smsdk.activity.OfficialWebsiteActivitySDK;
import com.weldania.smsdk.activity.OtherAvtivity;
import com.weldania.smsdk.activity.PayResultAdActivity;
import com.weldania.smsdk.activity.PrePayActivitySDK;
import com.weldania.smsdk.activity.SmallAccountManagerActivity;
import com.weldania.smsdk.standin.PayRoutes;
import com.weldania.smsdk.standin.StandInServer;
import com.weldania.smsdk.userdata.UserInfoHolder;
import com.weldania.smsdk.utils.UrlAndConstanUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Pay jobs from OtherAvtivity's xiaofei button (SMPlatformManager.Pay) through the checkout and the
 * server stand-in to what the game's SMPayListener hears (OtherAvtivity logs it).
 */
@RunWith(RobolectricTestRunner.class)
public class PayTest extends SdkTest {
    /**
     * Registered in setUp; its mid keys the balances, coupons and pay passwords PayRoutes holds.
     */
    private static final String ACCOUNT = "payer01";
    /**
     * Log prefixes matched with startsWith; a failure message carries its reason after FAILED, as
     * the error-path tests show.
     */
    private static final String PAID = "支付成功obj：";
    private static final String FAILED = "支付失败obj:";
    private static final String CANCELLED = "支付取消obj:";

    private StandInServer server;
    private PayRoutes pay;
    private String mid;
    /**
     * Null until the first login; checkout logs in again only once this screen has finished.
     */
    private OtherAvtivity game;

    @Before
    public void setUp() {
        server = Flow.server();
        pay = PayRoutes.get();
        server.registerUser(ACCOUNT, "abc12345");
        mid = server.midOf(ACCOUNT);
        // Clears earlier logs so that count and logged see only this test's callbacks.
        ShadowLog.reset();
    }

    // ---------------------------------------------------------------- jobs

    @Test
    public void checkoutShowsItemPriceBalanceAndVouchers() {
        pay.setBalance(mid, "3");
        // A coupon added with 2 and 5 is usable at price 6, so one voucher counts as available.
        pay.addCoupon(mid, "2", "5");
        PrePayActivitySDK checkout = checkout("6");
        assertEquals("6元礼包( 价格:6元)", text(checkout, "tv_prepay_buy_tools"));
        assertEquals("6.0元", text(checkout, "tv_prepay_tool_price"));
        assertEquals("3元", text(checkout, "tv_prepay_balance"));
        assertEquals("1张可用", text(checkout, "tv_voucher"));
        // The real price stays 6 because no voucher has been chosen yet.
        assertEquals("6元", text(checkout, "tv_tools_real_price"));
        // Balance short of the price: pay through a channel, Alipay, WeChat and UnionPay offered.
        assertEquals(3, ((RadioGroup) view(checkout, "rg_pay")).getChildCount());
        assertEquals(View.VISIBLE, view(checkout, "rg_pay").getVisibility());
        // With 10 covering 6, a new checkout through the same game screen shows the balance
        // layout.
        pay.setBalance(mid, "10");
        checkout = checkout("6");
        // Balance covers it: the balance layout, no channels.
        assertEquals(View.GONE, view(checkout, "rg_pay").getVisibility());
        // trim drops the padding around the button text.
        assertEquals("确认支付 6.0元", text(checkout, "btn_to_pay").trim());
    }

    @Test
    public void balancePayAsksPayPasswordAndReportsSuccess() {
        pay.setBalance(mid, "10");
        pay.setPayPassword(mid, "246810");
        // true marks the account as having a pay password, so paying from the balance asks for it.
        PrePayActivitySDK checkout = checkout("6", true);
        click(checkout, "btn_to_pay");
        enterPayPassword("246810");
        waitLogged(PAID);
        // The balance 10 less the price 6 leaves 4.
        assertEquals("4", pay.balance(mid));
        assertTrue(checkout.isFinishing());
    }

    @Test
    public void postPayAdReportsTheTapAndSuccessOnClose() {
        pay.setBalance(mid, "10");
        // With an ad image set, paying from the balance leads next to PayResultAdActivity.
        pay.setAdImage(StandInServer.ROOT + "/pay/ad.png");
        PrePayActivitySDK checkout = checkout("6");
        click(checkout, "btn_to_pay");
        // Kept as a controller so the test can play the screen's pause, stop and destroy.
        ActivityController<PayResultAdActivity> adScreen = next(PayResultAdActivity.class);
        PayResultAdActivity ad = adScreen.get();
        assertEquals("支付成功", text(ad, "tv_pay_result_hint"));
        click(ad, "iv_ad_recommend");
        Flow.waitFor("ad click report", requests("/recommend/ad_recorder", 1));
        // The server records each ad click as the mid and 1 joined by a bar.
        assertEquals(Collections.singletonList(mid + "|1"), pay.adClicks());
        // The tap alone tells the game nothing.
        assertFalse(logged(PAID));
        // Closing the ad screen is what tells the game.
        adScreen.pause().stop().destroy();
        assertTrue(logged(PAID));
    }

    @Test
    public void alipayUnpaidIsCancelAndPaidIsSuccess() {
        // No balance set, so the checkout pays through a channel; the button sends the default
        // one.
        PrePayActivitySDK checkout = checkout("6");
        click(checkout, "btn_to_pay");
        // Until setAnswerPaid(true), PayTask reports unpaid, which the game hears as a cancel.
        waitLogged(CANCELLED);
        // pay_way 1 in the order request is the default channel's code.
        assertEquals("1", server.lastForm(ApiKeys.signingKey).get("pay_way"));
        assertTrue(checkout.isFinishing());
        assertFalse(logged(PAID));

        // The first checkout finished, so a new one is opened for the paid run.
        PayTask.setAnswerPaid(true);
        checkout = checkout("6");
        click(checkout, "btn_to_pay");
        waitLogged(PAID);
    }

    @Test
    public void unionPayResultComesBackThroughTheCheckout() {
        PrePayActivitySDK checkout = checkout("8");
        RadioGroup channels = (RadioGroup) view(checkout, "rg_pay");
        // Child 2, the third channel, is UnionPay; its order carries pay_way 3.
        channels.getChildAt(2).performClick();
        click(checkout, "btn_to_pay");
        waitLogged(CANCELLED);
        assertEquals("3", server.lastForm(ApiKeys.signingKey).get("pay_way"));

        // From here UPPayAssistEx answers paid, and the result reaches the game through the
        // checkout.
        UPPayAssistEx.setAnswerPaid(true);
        checkout = checkout("8");
        ((RadioGroup) view(checkout, "rg_pay")).getChildAt(2).performClick();
        click(checkout, "btn_to_pay");
        waitLogged(PAID);
    }

    @Test
    public void weChatPayInstallsItsPlugInThenPaysThroughIt() {
        PrePayActivitySDK checkout = checkout("6");
        ((RadioGroup) view(checkout, "rg_pay")).getChildAt(1).performClick();
        click(checkout, "btn_to_pay");
        // No plug-in yet: after the hint, the bundled APK is copied out and its install started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Intent install = Flow.nextStarted("the plug-in's install");
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The APK is handed to the installer through this content authority.
        assertEquals("com.weldania.smsdk.x7provider", install.getData().getAuthority());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "X7XJoffi.apk").exists());
        // No order is placed while the plug-in is missing.
        assertEquals(0, server.requestCount(ApiKeys.signingKey));

        // Both the plug-in and WeChat present, so the next tap places an order and opens the
        // plug-in.
        installApp("com.weldania.x7xjoffi", 1);
        installApp("com.tencent.mm", 1);
        click(checkout, "btn_to_pay");
        Intent plugIn = Flow.nextStarted("the plug-in");
        assertEquals("2", server.lastForm(ApiKeys.signingKey).get("pay_way"));
        assertEquals("com.weldania.x7xjoffi", plugIn.getComponent().getPackageName());
        // The plug-in intent carries one extra; its value is read through whatever key comes
        // first.
        String order = plugIn.getExtras().getString(plugIn.getExtras().keySet().iterator().next());
        // The order text is also the failure message, so a mismatch shows what was sent.
        assertTrue(order, order.contains("xq_order_id") && order.endsWith("#XF_OFFI"));
        assertFalse(logged(PAID));
        // The result comes back as a broadcast on the action from x7sdkWOPX; a success result text
        // makes the game hear PAID.
        checkout.sendBroadcast(new Intent(UrlAndConstanUtils.x7sdkWOPX())
                .putExtra("w_result", "支付成功").putExtra("w_errStr", ""));
        waitLogged(PAID);
        assertTrue(checkout.isFinishing());
    }

    @Test
    public void overseasCheckoutPaysAtOnceWithTheTappedChannel() {
        // Sets the saved international state before login so that init reads it.
        overseas();
        PrePayActivitySDK checkout = checkout("6");
        RadioGroup channels = (RadioGroup) view(checkout, "rg_pay");
        assertEquals(3, channels.getChildCount());
        assertEquals("支付宝", ((TextView) channels.getChildAt(0)).getText().toString());
        assertEquals("MyCard", ((TextView) channels.getChildAt(1)).getText().toString());
        // Overseas, tapping a channel places the order at once without the pay button.
        channels.getChildAt(0).performClick();
        waitLogged(CANCELLED);
        // The overseas order names its channel in payment_type.
        assertEquals("alipay", server.lastForm(ApiKeys.signingKey).get("payment_type"));
    }

    @Test
    public void webPayOrderIsCheckedOnBackPaidOrNot() {
        overseas();
        // First run unpaid, second run paid, each through a fresh checkout.
        for (boolean paid : new boolean[]{false, true}) {
            PrePayActivitySDK checkout = checkout("6");
            ((RadioGroup) view(checkout, "rg_pay")).getChildAt(2).performClick();
            OfficialWebsiteActivitySDK web = Flow.next(OfficialWebsiteActivitySDK.class);
            // The web page URL carries the order id as its xq_order_id query parameter.
            String page = shadowOf((WebView) view(web, "webview")).getLastLoadedUrl();
            assertEquals("PayPal支付", text(web, "x7title_center"));
            if (paid) {
                // The order is marked paid on the server before back, so the query on back finds
                // it paid.
                pay.markPaid(Uri.parse(page).getQueryParameter("xq_order_id"));
            }
            // Back from the web page queries the order, and the query answer decides between paid
            // and cancelled.
            click(web, "x7title_back");
            waitLogged(paid ? PAID : CANCELLED);
            assertTrue(web.isFinishing());
            assertTrue(checkout.isFinishing());
        }
        // Only the unpaid run cancelled, and each back sent one order query, two in all.
        assertEquals(1, count(CANCELLED));
        assertEquals(2, server.requestCount("/payment_upgrade_recharge_query/recharge_order_query"));
    }

    @Test
    public void subChannelChosenInTheListPaysWithItsAmounts() {
        overseas();
        // The price 60 is sent as the amount when the sub-channel list is fetched.
        PrePayActivitySDK checkout = checkout("60");
        ((RadioGroup) view(checkout, "rg_pay")).getChildAt(1).performClick();
        SmallAccountManagerActivity picker = Flow.next(SmallAccountManagerActivity.class);
        GridView list = channelRows(picker);
        assertEquals("60", server.lastForm("/payment_hw_recharge_channel/get_list").get("amount"));
        // Row 0 is a sub-channel the amount 60 qualifies for.
        list.performItemClick(list.getChildAt(0), 0, 0);
        // The picker finishes with its choice, and the checkout then opens the web page to pay.
        returnResult(checkout, picker);
        Flow.next(OfficialWebsiteActivitySDK.class);
        Map<String, String> order = server.lastForm(ApiKeys.signingKey);
        assertEquals("5", order.get("pay_way"));
        assertEquals("mycard_member", order.get("payment_type"));
        // The chosen row's amounts travel in payment_extends.
        assertEquals("66_6_60", order.get("payment_extends"));
    }

    @Test
    public void voucherChosenRepricesTheCheckout() {
        pay.setBalance(mid, "10");
        // Kept to check that choosing this voucher sends its id.
        String coupon = pay.addCoupon(mid, "2", "5");
        pay.addCoupon(mid, "3", "50");
        PrePayActivitySDK checkout = checkout("6");
        assertEquals("1张可用", text(checkout, "tv_voucher"));
        // Two rows are expected, one for each coupon added.
        MoneyTicketDetailActivitySDK vouchers = openVouchers(checkout, 2);
        GridView grid = (GridView) view(vouchers, "gv_money_ticket");
        assertEquals(2, grid.getChildCount());
        // Row 1 is marked unusable at price 6; row 0 is the one picked.
        assertEquals("不可用", ((TextView) grid.getChildAt(1).findViewById(R.id.tv_voucher_click)).getText().toString());
        grid.getChildAt(0).findViewById(R.id.tv_voucher_click).performClick();
        returnResult(checkout, vouchers);
        // The choice is sent to the server with the coupon id before the checkout reprices.
        assertEquals(coupon, server.lastForm(ApiKeys.secretKey).get("coupon_id"));
        assertEquals("-2元", text(checkout, "tv_voucher"));
        // The price 6 less the 2 voucher gives 4.
        assertEquals("确认支付 4.0元", text(checkout, "btn_to_pay").trim());
        click(checkout, "btn_to_pay");
        waitLogged(PAID);
        // The balance 10 less the voucher price 4 leaves 6.
        assertEquals("6", pay.balance(mid));
    }

    @Test
    public void tapOutsideBackAndHardwareBackCancel() {
        PrePayActivitySDK checkout = checkout("6");
        // Read first so each of the three cancels adds exactly one.
        int before = count(CANCELLED);
        // A tap on the root view outside the card cancels like back.
        click(checkout, "rootView");
        assertTrue(checkout.isFinishing());
        assertEquals(before + 1, count(CANCELLED));

        checkout = checkout("6");
        click(checkout, "x7title_back");
        assertTrue(checkout.isFinishing());
        assertEquals(before + 2, count(CANCELLED));

        checkout = checkout("6");
        checkout.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(checkout.isFinishing());
        assertEquals(before + 3, count(CANCELLED));
        assertFalse(logged(PAID));
    }

    // ---------------------------------------------------------------- error paths

    @Test
    public void nonPositivePriceMissingOrderFieldOrNoNetworkStopsBeforeCheckout() throws Exception {
        // Logged in directly, since these orders must stop before a checkout opens.
        game = Flow.login(ACCOUNT, "abc12345");
        // A price of 0 is refused before any checkout screen opens.
        order("0");
        waitLogged(FAILED + "支付失败，支付价格必须大于0");

        ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept to restore the network after the offline order.
        NetworkInfo network = cm.getActiveNetworkInfo();
        // The network goes once the game has its order data, before the SDK asks for the order.
        order("6");
        // Polls real time for up to 15 s, sleeping 10 ms between checks, until a second game order
        // request shows this order's data has come in.
        for (long end = System.currentTimeMillis() + 15000; server.requestCount("/pay_test/game_pay_order_v4_0_0") < 2
                && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
        }
        // The network drops only now, before the SDK asks for the order.
        shadowOf(cm).setActiveNetworkInfo(null);
        waitLogged(FAILED + "支付失败：无网络，请检查网络连接设置");
        // Restored so the missing-field order fails for its own reason.
        shadowOf(cm).setActiveNetworkInfo(network);

        // From here the game's order data lacks game_sign.
        pay.omitOrderField("game_sign");
        order("6");
        Flow.waitFor("missing-field toast", toast("支付接口调用失败：支付参数game_sign为空"));
        // The missing field stops the order before any tokenKey request or new screen.
        assertEquals(0, server.requestCount(ApiKeys.tokenKey));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void noChannelChosenAsksForOne() {
        pay.addCoupon(mid, "1", "5");
        PrePayActivitySDK checkout = checkout("6");
        // Opening the vouchers clears the channel; back from there keeps none chosen.
        MoneyTicketDetailActivitySDK vouchers = openVouchers(checkout, 1);
        // Back from the vouchers returns no channel to the checkout.
        click(vouchers, "x7title_back");
        click(checkout, "btn_to_pay");
        Flow.waitFor("choose-channel toast", toast("请选择支付方式"));
        // No order is placed without a channel.
        assertEquals(0, server.requestCount(ApiKeys.signingKey));
    }

    @Test
    public void subChannelBelowItsMinimumOnlyExplainsAndBackChoosesNone() {
        overseas();
        PrePayActivitySDK checkout = checkout("60");
        ((RadioGroup) view(checkout, "rg_pay")).getChildAt(1).performClick();
        SmallAccountManagerActivity picker = Flow.next(SmallAccountManagerActivity.class);
        GridView list = channelRows(picker);
        // The point card starts at 150.
        list.performItemClick(list.getChildAt(1), 1, 1);
        // The latest dialog is the explanation shown instead of a choice.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("MyCard点卡单笔至少150元",
                ((TextView) dialog.findViewById(R.id.tv_switch_account_hint)).getText().toString());
        assertFalse(picker.isFinishing());
        click(picker, "x7title_back");
        // Back leaves no choice, so the checkout stays open and places no order.
        returnResult(checkout, picker);
        assertEquals(0, server.requestCount(ApiKeys.signingKey));
        assertFalse(checkout.isFinishing());
        // Neither a payment nor a cancel reaches the game.
        assertFalse(logged(PAID) || logged(CANCELLED));
    }

    @Test
    public void emptyOrWrongPayPasswordPaysNothing() {
        pay.setBalance(mid, "10");
        pay.setPayPassword(mid, "246810");
        PrePayActivitySDK checkout = checkout("6", true);
        click(checkout, "btn_to_pay");
        // Whitespace-only input counts as empty.
        enterPayPassword("  ");
        Flow.waitFor("empty-password toast", toast("支付密码不能为空"));
        // An empty password sends nothing on to the sessionKey request.
        assertEquals(0, server.requestCount(ApiKeys.sessionKey));

        // A second tap opens a new password dialog.
        click(checkout, "btn_to_pay");
        enterPayPassword("111111");
        Flow.waitFor("wrong-password toast", toast("支付密码错误"));
        // A wrong password leaves the balance of 10 untouched.
        assertEquals("10", pay.balance(mid));
        assertFalse(logged(PAID));
    }

    // ---------------------------------------------------------------- helpers

    /** Like Flow.next, keeping the screen's controller to play its lifecycle. */
    private static <T extends Activity> ActivityController<T> next(Class<T> expected) {
        // The started intent is opened by Flow.open, which returns the controller.
        return Flow.open(expected, Flow.nextIntent(expected));
    }

    /** An app as installed on the phone. */
    private static void installApp(String packageName, int versionCode) {
        PackageInfo app = new PackageInfo();
        app.packageName = packageName;
        app.versionCode = versionCode;
        // Only the package name and version code are set, which is enough to show the app as
        // installed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
    }

    /** An international build remembered from an earlier run (init reads it back). */
    private static void overseas() {
        // The config prefs entry save_inter_state set to 1 is what makes later logins take the
        // overseas path.
        RuntimeEnvironment.getApplication().getSharedPreferences("config", 0).edit()
                .putString("save_inter_state", "1").commit();
    }

    private PrePayActivitySDK checkout(String price) {
        return checkout(price, false);
    }

    /** Logs in (once), orders from the game's xiaofei button and opens the checkout. */
    private PrePayActivitySDK checkout(String price, boolean hasPayPassword) {
        // Logs in only when there is no live game screen, so several checkouts in one test share
        // one login.
        if (game == null || game.isFinishing()) {
            game = Flow.login(ACCOUNT, "abc12345");
        }
        // The account's pay password is set in the user centre; the login answer says so.
        UserInfoHolder.getUserInfo().member_data.has_pay_pwd = hasPayPassword ? "1" : "-1";
        // The new order opens a new checkout screen.
        order(price);
        return Flow.next(PrePayActivitySDK.class);
    }

    private void order(String price) {
        // Flow.type enters the price into the game's xiaofei_et field.
        Flow.type(game, "xiaofei_et", price);
        click(game, "xiaofei");
    }

    private MoneyTicketDetailActivitySDK openVouchers(PrePayActivitySDK checkout, final int rows) {
        click(checkout, "tv_voucher");
        final MoneyTicketDetailActivitySDK vouchers = Flow.next(MoneyTicketDetailActivitySDK.class);
        // Waits until the list shows the expected rows.
        Flow.waitForRows("voucher list", (GridView) view(vouchers, "gv_money_ticket"), rows);
        // At least one appKey request was sent to fetch the vouchers.
        assertTrue(server.requestCount(ApiKeys.appKey) > 0);
        return vouchers;
    }

    /** The pay-channel picker's list, laid out once its two sub-channels are in. */
    static GridView channelRows(Activity picker) {
        GridView grid = (GridView) view(picker, "gv_small_account");
        // Two rows mean both sub-channels have loaded and been laid out.
        Flow.waitForRows("sub-channels", grid, 2);
        return grid;
    }

    /** Android hands the finished screen's result to the screen that asked for it. */
    static void returnResult(final Activity caller, final Activity callee) {
        // The callee sets its result before finishing, so finishing marks the result as ready.
        Flow.waitFor(callee.getClass().getSimpleName() + " result", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return callee.isFinishing();
            }
        });
        // Robolectric does not pass a result back by itself; receiveResult delivers the callee's
        // result code and intent to the caller.
        shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(),
                shadowOf(callee).getResultIntent());
        // Idling runs what the caller does with the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void enterPayPassword(String password) {
        // The latest dialog is the pay-password dialog the pay button opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText input = (EditText) dialog.findViewById(R.id.et_psd_input);
        input.setText(password);
        // Pressing the confirm view sends the typed password on.
        dialog.findViewById(R.id.tv_psd_ensure).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity activity, String id) {
        return ((TextView) view(activity, id)).getText().toString();
    }

    private Callable<Boolean> requests(final String path, final int n) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // At least n, so requests that arrive later do not undo a match.
                return server.requestCount(path) >= n;
            }
        };
    }

    private static Callable<Boolean> toast(final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.showedToast(text);
            }
        };
    }

    private static void waitLogged(final String prefix) {
        Flow.waitFor("the game to hear " + prefix, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return logged(prefix);
            }
        });
    }

    private static boolean logged(String prefix) {
        return count(prefix) > 0;
    }

    private static int count(String prefix) {
        int n = 0;
        // Counts every message under the smsdk tag since the reset, so two callbacks with one
        // prefix count 2.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("smsdk")) {
            // Messages with a null text are skipped.
            if (item.msg != null && item.msg.startsWith(prefix)) {
                n++;
            }
        }
        return n;
    }
}
