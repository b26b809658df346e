/*
 * Exercises the small-account manager screen reached from a logged-in player's account tab,
 * driving it through Robolectric and checking both the screen and what the server recorded. Every
 * test starts from openManager, which registers player01, logs in, presses the small-account
 * button and waits until the grid holds one row. The helpers all resolve views and strings against
 * the manager field: confirm fills and submits whichever dialog was shown last, and the wait
 * helpers poll through Flow.waitFor because server answers arrive later. Tests then assert on the
 * grid adapter, ShadowToast and the server's records of names, forms and request counts.
 */
package com.weldania.smsdk;

import static com.weldania.smsdk.Flow.click;
import static com.weldania.smsdk.Flow.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import com.weldania.smsdk.activity.SmallAccountManagerActivity;
import com.weldania.smsdk.app.MResource;
import com.weldania.smsdk.bean.SmallaccountBean;
import com.weldania.smsdk.standin.StandInServer;
import com.weldania.smsdk.userdata.UserInfoHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.Callable;

/** Small-account management from the account tab's small-account button. */
@RunWith(RobolectricTestRunner.class)
public class SmallAccountTest extends SdkTest {
    /**
     * Taken from Flow.server() before login, so registerUser and the later checks on names, forms
     * and counts all go through this one reference.
     */
    private StandInServer server;
    /**
     * Set by openManager from Flow.next; grid, rowView, confirm and string all look things up
     * through it, so no helper works before it is set.
     */
    private SmallAccountManagerActivity manager;

    @Before
    public void openManager() {
        server = Flow.server();
        server.registerUser("player01", "abc12345");
        // Flow.login returns the game screen, and WalletTest.accountTab turns it into the screen
        // whose small-account button is clicked.
        click(WalletTest.accountTab(Flow.login("player01", "abc12345")), "btn_small_account_manager");
        manager = Flow.next(SmallAccountManagerActivity.class);
        // Waiting for the first row makes sure the list answer has arrived before any test reads
        // the grid; a fresh registration is expected to show a single small account.
        waitForRows(1);
    }

    /**
     * Polls until the adapter count equals rows exactly, so one row too many keeps it waiting as
     * much as one too few; the label, e.g. "2 small accounts", names the wait if it runs out.
     */
    private void waitForRows(final int rows) {
        Flow.waitFor(rows + " small accounts", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return grid().getAdapter().getCount() == rows;
            }
        });
    }

    private GridView grid() {
        return (GridView) view(manager, "gv_small_account");
    }

    /** The row views of position i, laid out as the grid shows them. */
    private TextView rowView(int i, String id) {
        GridView grid = grid();
        // getView with a null convertView builds a fresh row for position i; the TextView found in
        // it carries whatever click listener the adapter set, which is how a row's switch button
        // is pressed without scrolling the grid.
        return (TextView) grid.getAdapter().getView(i, null, grid).findViewById(MResource.getIdByName(manager, "id", id));
    }

    /**
     * Acts on the latest shown dialog, so it must follow the click that opened the add or rename
     * dialog; both dialogs use the same name field, and idling the main looper afterwards lets
     * posted work such as toasts run before the caller asserts.
     */
    private Dialog confirm(String id, String name) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(MResource.getIdByName(manager, "id", "et_add_account_name"))).setText(name);
        dialog.findViewById(MResource.getIdByName(manager, "id", id)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    private void waitForToast(final String text) {
        Flow.waitFor("toast " + text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Before any toast the latest text is null, so the comparison stays false rather
                // than failing.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    private String string(String name) {
        return MResource.getString(manager, name);
    }

    @Test
    public void listsAddsAndRenamesSmallAccounts() {
        // The playing account's name is shown before anything is added.
        assertEquals("小号1", ((TextView) view(manager, "tv_logining_account")).getText().toString());
        click(manager, "tv_add_account");
        Dialog add = confirm("btn_add_account", "战士");
        waitForRows(2);
        // A successful add closes its dialog once the new row is in.
        assertTrue(!add.isShowing());
        click(manager, "tv_modify_small_account_now");
        confirm("btn_add_account", "法师");
        waitForToast(string("x7_modify_small_account_succeed"));
        // The playing account, renamed from "小号1" to "法师", stays first; the added "战士" follows it.
        assertEquals(Arrays.asList("法师", "战士"), server.smallAccountNames("player01", Flow.APP_KEY));
    }

    @Test
    public void switchMakesTheChosenAccountTheNextLoginAndLogsTheGameOut() {
        click(manager, "tv_add_account");
        confirm("btn_add_account", "战士");
        waitForRows(2);
        // Row 1 is the account added just now; row 0 is the one being played.
        rowView(1, "tv_switch_account").performClick();
        ShadowDialog.getLatestDialog().findViewById(MResource.getIdByName(manager, "id", "btn_sure_for_switch_account")).performClick();
        waitForToast(string("x7_logout_success"));
        SmallaccountBean chosen = (SmallaccountBean) grid().getAdapter().getItem(1);
        assertEquals("战士", chosen.smallaccount_name);
        // The switch request carries the guid of the chosen row.
        assertEquals(chosen.guid, server.lastForm("/smallaccount/smallaccount_switch").get("guid"));
        assertTrue(manager.isFinishing());
    }

    @Test
    public void sellIsRefusedForThePlayingAccountAndRecoverGoesToTheMarket() {
        // Selling is refused for the account in play with a toast, before anything else happens.
        click(manager, "bt_cancle_back");
        waitForToast("正在登录的小号不能出售");
        click(manager, "bt_cancle_sure");
        // No market app here: the install prompt shows.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void addAndRenameRules() {
        click(manager, "tv_add_account");
        // A name of only spaces gets the same hint as an empty one, so the check ignores
        // whitespace.
        confirm("btn_add_account", "   ");
        assertEquals(string("x7_add_small_account_hint_1"), ShadowToast.getTextOfLatestToast());
        confirm("btn_add_account", "五个字名字");
        assertEquals(string("x7_small_account_name_rule"), ShadowToast.getTextOfLatestToast());
        // Both refusals above are decided on the screen: the add route was never called.
        assertEquals(0, server.requestCount("/smallaccount/smallaccount_add"));
        confirm("btn_add_account", "战士");
        waitForRows(2);

        click(manager, "tv_modify_small_account_now");
        confirm("btn_add_account", "");
        assertEquals(string("x7_modify_small_account_hint"), ShadowToast.getTextOfLatestToast());
        // The rename dialog has to be opened again before the second attempt.
        click(manager, "tv_modify_small_account_now");
        confirm("btn_add_account", "太长的名字");
        // Unlike the earlier checks, this refusal is awaited rather than read at once, because its
        // toast arrives later.
        waitForToast("小号名称须为1到4个字");
    }
}
