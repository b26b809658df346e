/*
 * Drives the SDK's wallet screen, PayActivitySDK, under Robolectric against a StandInServer,
 * taking each test from a login through the user centre's account tab to the purse button. From
 * there the tests cover overseas and domestic recharges, the own-amount range check, the UnionPay
 * answer and the purchase history screen. Helpers poll through Flow.waitFor until asynchronous
 * work lands, whether a toast, an order posted to the server or rows filled in a list. The server
 * and the "config" preferences are the shared state that tests both prepare and inspect.
 */
package com.weldania.smsdk;

import static com.weldania.smsdk.Flow.click;
import static com.weldania.smsdk.Flow.type;
import static com.weldania.smsdk.Flow.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.unionpay.UPPayAssistEx;
import com.weldania.smsdk.activity.ChoosePayNumActivity;
import com.weldania.smsdk.activity.OfficialWebsiteActivitySDK;
import com.weldania.smsdk.activity.OtherAvtivity;
import com.weldania.smsdk.activity.PayActivitySDK;
import com.weldania.smsdk.activity.PurchaseHistoryActivitySDK;
import com.weldania.smsdk.activity.SmallAccountManagerActivity;
import com.weldania.smsdk.activity.UserCentreActivitySDK;
import com.weldania.smsdk.app.MResource;
import com.weldania.smsdk.standin.StandInServer;
import com.weldania.smsdk.standin.WalletRoutes;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

/** The wallet from the account tab's purse button: recharge and purchase history. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest extends SdkTest {
    /**
     * Set fresh in setUp for each test, with player01 already registered, so every test can log in
     * without preparing an account.
     */
    private StandInServer server;

    /** The user centre opened from the game's tv1 link, on its account tab. */
    static UserCentreActivitySDK accountTab(OtherAvtivity game) {
        // The returned centre is already on its account tab, so callers can click buttons such as
        // btn_person_center_purse straight away.
        click(game, "tv1");
        UserCentreActivitySDK centre = Flow.next(UserCentreActivitySDK.class);
        click(centre, "rb_main_user_center");
        return centre;
    }

    @Before
    public void setUp() {
        // Each test gets the server from Flow and registers the account that purse() logs in with.
        server = Flow.server();
        server.registerUser("player01", "abc12345");
    }

    static SharedPreferences prefs() {
        // The same "config" file the SDK code uses: overseasPurse writes save_inter_state here
        // before the purse opens, and the history test reads showDealHistory back.
        return RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    private PayActivitySDK purse() {
        click(accountTab(Flow.login("player01", "abc12345")), "btn_person_center_purse");
        return Flow.next(PayActivitySDK.class);
    }

    private static void waitForToast(final String text) {
        Flow.waitFor("toast " + text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only the latest toast is compared, and the text must match exactly, so an older
                // toast with the same text does not count.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    private Map<String, String> waitForOrder(final int count) {
        Flow.waitFor("order " + count, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // An order may be posted to the path for either key, so the two counts are summed;
                // waiting for exactly count means one order on either path satisfies count 1, as 0
                // + 1 = 1.
                return server.requestCount("/pay" + ApiKeys.secondaryKey) + server.requestCount("/pay" + ApiKeys.primaryKey) == count;
            }
        });
        // Prefers the form sent to the secondary key's path and falls back to the primary one; for
        // a single order on the primary path, lastForm(secondary) is null and the primary form is
        // returned.
        Map<String, String> form = server.lastForm("/pay" + ApiKeys.secondaryKey);
        return form != null ? form : server.lastForm("/pay" + ApiKeys.primaryKey);
    }

    @Test
    public void overseasRechargeThroughASubChannelAndAnAmountOpensTheWebPay() {
        PayActivitySDK purse = overseasPurse();
        // Channel index 1 is MyCard. Clicking it opens the sub-channel picker and queries the son
        // channel list with pay_way 5.
        RadioGroup channels = (RadioGroup) view(purse, "rg_purse_pay");
        assertEquals("MyCard", ((TextView) channels.getChildAt(1)).getText().toString());
        channels.getChildAt(1).performClick();
        SmallAccountManagerActivity picker = Flow.next(SmallAccountManagerActivity.class);
        assertEquals("5", server.lastForm("/pay/payment_upgrade_recharge_query/get_son_channel_list").get("pay_way"));
        GridView list = PayTest.channelRows(picker);
        list.performItemClick(list.getChildAt(0), 0, 0);
        // Hands the picker's chosen row back to the purse, which then opens the amount list.
        PayTest.returnResult(purse, picker);
        ChoosePayNumActivity amounts = Flow.next(ChoosePayNumActivity.class);
        RecyclerView options = (RecyclerView) view(amounts, "rc_sum");
        Flow.waitForRows("amount options", options, 5);
        final TextView hint = (TextView) view(amounts, "tv_pay_hint");
        // Picks the second of the five amount options. The price hint must then show 110 and the
        // amount query must name 100.
        options.getChildAt(1).findViewById(MResource.getIdByName(amounts, "id", "tv_pay_num")).performClick();
        Flow.waitFor("the chosen amount's price", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return hint.getText().toString().contains("110");
            }
        });
        assertEquals("100", server.lastForm("/pay/payment_upgrade_recharge_query/selection_amount_query").get("name_amount"));
        click(amounts, "btn_to_pay");
        Map<String, String> order = waitForOrder(1);
        assertEquals("mycard_member", order.get("payment_type"));
        // The order carries the chosen option's values joined with underscores, including the 110
        // price and 100 amount seen above.
        assertEquals("110_10_100", order.get("payment_extends"));
        assertEquals("-1", order.get("recharge_extends_status"));
        OfficialWebsiteActivitySDK web = Flow.next(OfficialWebsiteActivitySDK.class);
        assertTrue(shadowOf((WebView) view(web, "webview")).getLastLoadedUrl().startsWith(StandInServer.ROOT + "/pay/web/"));
    }

    @Test
    public void overseasChannelsWithoutSubChannelsExplainOrAskTheAmount() {
        PayActivitySDK purse = overseasPurse();
        RadioGroup channels = (RadioGroup) view(purse, "rg_purse_pay");
        // PayPal starts at 200; the list is priced at 100.
        channels.getChildAt(2).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView tips = (TextView) dialog.findViewById(MResource.getIdByName(purse, "id", "tv_switch_account_hint"));
        assertEquals("PayPal单笔至少200元", tips.getText().toString());
        // The minimum-amount dialog replaces navigation, so no activity is started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // Channel 0 has no sub-channels and goes straight to the amount list. Only the adapter is
        // awaited here, not rows.
        channels.getChildAt(0).performClick();
        ChoosePayNumActivity amounts = Flow.next(ChoosePayNumActivity.class);
        final RecyclerView options = (RecyclerView) view(amounts, "rc_sum");
        Flow.waitFor("amount options", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return options.getAdapter() != null;
            }
        });
        click(amounts, "btn_to_pay");
        // The order goes out with pay_way 1 and an empty payment_type. The Alipay stub then
        // answers unpaid, which the SDK shows as the cancel toast.
        Map<String, String> order = waitForOrder(1);
        assertEquals("1", order.get("pay_way"));
        assertEquals("", order.get("payment_type"));
        waitForToast("支付失败:用户中途取消");
    }

    /** The wallet of an international build (remembered from an earlier run), its channels shown. */
    private PayActivitySDK overseasPurse() {
        // commit() writes synchronously, so the flag is stored before purse() opens the activity
        // that reads it.
        prefs().edit().putString("save_inter_state", "1").commit();
        PayActivitySDK purse = purse();
        final RadioGroup channels = (RadioGroup) view(purse, "rg_purse_pay");
        // The channel radio buttons are added asynchronously, so callers can only index children
        // after this wait.
        Flow.waitFor("channels", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return channels.getChildCount() > 0;
            }
        });
        return purse;
    }

    @Test
    public void domesticRechargeOrdersWithAlipayWhichAnswersUnpaid() {
        server.registerUser("player02", "abc12345");
        // A paid 30 recharge gives the balance shown in tv_purse_balance. Paying without typing an
        // amount orders the default 10, which the Alipay stub answers as unpaid, so the purse
        // stays open.
        WalletRoutes.current().rechargePaid("player01", 30, "支付宝");
        PayActivitySDK purse = purse();
        assertEquals("30", ((TextView) view(purse, "tv_purse_balance")).getText().toString());
        click(purse, "btn_to_pay");
        Map<String, String> order = waitForOrder(1);
        assertEquals("10", order.get("amount"));
        assertEquals("1", order.get("pay_way"));
        waitForToast("支付失败:用户中途取消");
        assertFalse(purse.isFinishing());
    }

    @Test
    public void unionPayResultOfARechargeReachesThePlatform() {
        // Makes the UnionPay client answer paid, so the purse finishes with the success toast
        // instead of staying open.
        UPPayAssistEx.setAnswerPaid(true);
        final PayActivitySDK purse = purse();
        RadioGroup channels = (RadioGroup) view(purse, "rg_purse_pay");
        // UnionPay is the last channel in the group and orders with pay_way 3.
        channels.getChildAt(channels.getChildCount() - 1).performClick();
        click(purse, "btn_to_pay");
        assertEquals("3", waitForOrder(1).get("pay_way"));
        Flow.waitFor("the UnionPay answer", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return purse.isFinishing();
            }
        });
        assertEquals(MResource.getString(purse, "x7_pay_succeed"), ShadowToast.getTextOfLatestToast());
        assertTrue(purse.isFinishing());
    }

    @Test
    public void ownAmountMustBeOneTo9999() {
        PayActivitySDK purse = purse();
        click(purse, "ed_purse_num");
        // Each of 0, 10000 and empty is rejected with the x7_right_money toast and posts no order,
        // so the later waitForOrder(1) sees only the 9999 order.
        for (String amount : new String[]{"0", "10000", ""}) {
            type(purse, "ed_purse_num", amount);
            click(purse, "btn_to_pay");
            assertEquals(MResource.getString(purse, "x7_right_money"), ShadowToast.getTextOfLatestToast());
        }
        type(purse, "ed_purse_num", "9999");
        click(purse, "btn_to_pay");
        assertEquals("9999", waitForOrder(1).get("amount"));
    }

    @Test
    public void purchaseHistoryListsRechargesAndHidesThemUntilTheTitleIsHeld() {
        // Two paid recharges are recorded in order; the history lists the later one, 银联, first.
        WalletRoutes.current().rechargePaid("player01", 30, "支付宝");
        WalletRoutes.current().rechargePaid("player01", 50, "银联");
        click(purse(), "tv_add_account");
        PurchaseHistoryActivitySDK history = Flow.next(PurchaseHistoryActivitySDK.class);
        final GridView grid = (GridView) view(history, "gv_purchase_history");
        Flow.waitFor("two records", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return grid.getAdapter().getCount() == 2;
            }
        });
        TextView goods = (TextView) grid.getAdapter().getView(0, null, grid).findViewById(MResource.getIdByName(history, "id", "tv_purchase_goods"));
        assertEquals("银联充值", goods.getText().toString());

        // Confirming the hide dialog hides the grid and dismisses the dialog.
        click(history, "hide_deal_record");
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(MResource.getIdByName(history, "id", "btn_sure")).performClick();
        assertEquals(View.GONE, grid.getVisibility());
        assertFalse(dialog.isShowing());

        View title = view(history, "x7title_center");
        long now = SystemClock.uptimeMillis();
        // Only ACTION_DOWN is sent. Idling the main looper for 1100 ms lets the held-title timer
        // fire, which shows the grid again.
        title.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(View.VISIBLE, grid.getVisibility());
        // Revealing the grid leaves the stored showDealHistory flag false, so it does not undo the
        // hide choice.
        assertFalse(prefs().getBoolean("showDealHistory", true));
    }
}
