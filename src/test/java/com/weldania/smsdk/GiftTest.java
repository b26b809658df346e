/*
 * Drives the gift tab of the user centre under Robolectric against the StandInServer. Each test
 * registers a player and logs in through Flow, opens the user centre from the game's tv1 button
 * and selects the gift tab. It then works on the unclaimed or received ListView that
 * GiftFragmentSdkMain hosts in its ViewPager. The SDK answers asynchronously, so the private
 * helpers poll with Flow.waitFor until rows, texts or dialogs appear, and they read codes back
 * from TransitionDialogSDK and the application clipboard. The server field is set before each test
 * and is queried afterwards for request counts and the last form sent to a path.
 */
package com.weldania.smsdk;

import static com.weldania.smsdk.Flow.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.weldania.smsdk.activity.GiftInfoActivitySDK;
import com.weldania.smsdk.activity.OtherAvtivity;
import com.weldania.smsdk.activity.UserCentreActivitySDK;
import com.weldania.smsdk.app.MResource;
import com.weldania.smsdk.fragment.GiftFragmentSdkMain;
import com.weldania.smsdk.myview.DialogForOneButton;
import com.weldania.smsdk.myview.PhoneBindDialog;
import com.weldania.smsdk.myview.TransitionDialogSDK;
import com.weldania.smsdk.standin.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

/** Gift jobs of the user centre: the two lists, the detail page and its codes, through the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GiftTest extends SdkTest {
    /**
     * Taken from Flow before every test; used to register accounts and to inspect what the SDK
     * requested.
     */
    private StandInServer server;

    @Before
    public void setUp() {
        server = Flow.server();
    }

    @Test
    public void unclaimedListShowsSectionsAndPullUpAsksPage2() {
        UserCentreActivitySDK centre = openGiftTab("0912345678");
        final ListView list = list(centre, 0);
        // The first page of the unclaimed list yields ten adapter rows, and waitRows waits for
        // exactly that count, not a minimum.
        waitRows(list, 10);
        // The page number comes from the last form posted to the card list path, so this checks
        // that the opening request asked for page 1.
        assertEquals("1", server.lastForm("/game_card/card_list").get("page"));
        // The title helper returns "" for a row whose header is hidden, so equality here also
        // proves that rows 0 and 1 show their section headers.
        assertEquals(text(centre, "x7_gift_for_limit_time"), title(list, 0));
        assertEquals(text(centre, "x7_gift_for_usual"), title(list, 1));

        // A negative dy first scrolls to the last row and then drags upward, which the list treats
        // as load-more.
        pull(list, -400);
        // Page 2 adds four rows, taking the count from 10 to 14.
        waitRows(list, 14);
        assertEquals("2", server.lastForm("/game_card/card_list").get("page"));
        // Page 2's everyday and recharge gifts join their sections.
        assertEquals(text(centre, "x7_gift_for_limit_time"), title(list, 0));
        // Row 13, the last of the 14, opens the recharge section.
        assertEquals(text(centre, "x7_gift_for_recharge"), title(list, 13));
    }

    @Test
    public void detailReceivesCodeAndResult18RefreshesBothLists() {
        UserCentreActivitySDK centre = openGiftTab("0912345678");
        ListView list = list(centre, 0);
        waitRows(list, 10);
        // Tapping row 0 starts the detail screen, and Flow.next returns the GiftInfoActivitySDK
        // that the tap opened.
        list.performItemClick(list.getChildAt(0), 0, 0);
        final GiftInfoActivitySDK info = Flow.next(GiftInfoActivitySDK.class);
        // The name is filled in only after the detail request answers, so the test waits for it
        // before it taps the receive button.
        waitText(info, "tv_gift_info_name", "限时体验礼包");
        Flow.click(info, "iv_gift_info_clicked");
        TransitionDialogSDK dialog = waitDialog(TransitionDialogSDK.class);
        String sn = dialog.getMessage().getText().toString();
        // The code comes from the server's get_sn answer, and for this gift it starts with
        // GIFT101-.
        assertTrue(sn, sn.startsWith("GIFT101-"));
        // The dialog's ensure button copies the code; the detail page then shows it after the
        // x7_get_voucher label and a colon.
        dialog.ensure.performClick();
        assertEquals(sn, clipboard());
        assertEquals(text(info, "x7_get_voucher") + ":" + sn, ((TextView) view(info, "tv_gift_receive_code")).getText().toString());

        // The count is taken before finishing, so the assertion below can see exactly one new card
        // list request.
        int lists = server.requestCount("/game_card/card_list");
        info.finish();
        // Finishing the detail screen after a code was received sets result code 18.
        assertEquals(18, shadowOf(info).getResultCode());
        // Robolectric does not pass results between activities by itself, so the result is handed
        // to the centre by hand.
        shadowOf(centre).receiveResult(info.getIntent(), shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
        // Advancing the main looper by 1100 ms lets the centre's posted refresh work run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        waitRows(list(centre, 1), 1);
        // One more card list request means the unclaimed list reloaded once, while the received
        // list now shows the new gift.
        assertEquals(lists + 1, server.requestCount("/game_card/card_list"));
    }

    @Test
    public void receivedListCopiesTheCode() {
        UserCentreActivitySDK centre = openGiftTab("0912345678");
        ListView list = list(centre, 0);
        waitRows(list, 10);
        // receiveCode taps row 0's button, reads the code from the dialog and closes it with
        // cancel.
        String sn = receiveCode(list, 0);

        ListView received = list(centre, 1);
        waitRows(received, 1);
        // The first row of the received list heads the everyday section.
        assertEquals(text(centre, "x7_gift_for_usual"), title(received, 0));
        // The row's button copies the stored code to the clipboard and opens a DialogForOneButton.
        rowButton(received, 0).performClick();
        assertEquals(sn, clipboard());
        assertTrue(ShadowDialog.getLatestDialog() instanceof DialogForOneButton);
    }

    @Test
    public void taohaoDrawsSharedCodesAndDrawsAgain() {
        UserCentreActivitySDK centre = openGiftTab("0912345678");
        ListView list = list(centre, 0);
        waitRows(list, 10);
        // Row 2 is a taohao gift; once its detail loads, its button reads x7_gift_taohao instead
        // of the receive text.
        list.performItemClick(list.getChildAt(2), 2, 2);
        GiftInfoActivitySDK info = Flow.next(GiftInfoActivitySDK.class);
        waitText(info, "iv_gift_info_clicked", text(info, "x7_gift_taohao"));
        Flow.click(info, "iv_gift_info_clicked");
        final TransitionDialogSDK dialog = waitDialog(TransitionDialogSDK.class);
        String first = dialog.getMessage().getText().toString();
        // The taohao message is the x7_gift_code label followed by a code that starts with
        // TAO302-.
        assertTrue(first, first.startsWith(text(info, "x7_gift_code") + "TAO302-"));
        // Cancel on this dialog draws again instead of only closing it.
        dialog.cancel.performClick();
        Flow.waitFor("second code", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both conditions are needed: the second get_random_sn request, and the dialog
                // showing again with the new code.
                return server.requestCount("/game_card_sn/get_random_sn") == 2 && dialog.isShowing();
            }
        });
        // The redrawn code must differ from the first one.
        assertTrue(!first.equals(dialog.getMessage().getText().toString()));
    }

    /** Error paths: bind phone first, an already received gift copies instead of asking again, no more data. */
    @Test
    public void withoutPhoneTheDetailAsksToBindPhone() {
        // Registered by user name without a phone, unlike openGiftTab, which registers a phone
        // number.
        server.registerUser("player01", "abc12345");
        OtherAvtivity game = Flow.login("player01", "abc12345");
        Flow.click(game, "tv1");
        UserCentreActivitySDK centre = Flow.next(UserCentreActivitySDK.class);
        Flow.click(centre, "rb_main_gift");
        ListView list = list(centre, 0);
        waitRows(list, 10);
        list.performItemClick(list.getChildAt(0), 0, 0);
        GiftInfoActivitySDK info = Flow.next(GiftInfoActivitySDK.class);
        waitText(info, "tv_gift_info_name", "限时体验礼包");
        Flow.click(info, "iv_gift_info_clicked");
        // Receiving without a bound phone shows PhoneBindDialog instead of a code.
        waitDialog(PhoneBindDialog.class);
    }

    @Test
    public void receivedGiftCopiesWithoutAskingAgainAndShortListHasNoMore() {
        UserCentreActivitySDK centre = openGiftTab("0912345678");
        ListView list = list(centre, 0);
        waitRows(list, 10);
        String sn = receiveCode(list, 3); // closing the code dialog refreshes the list
        // Lets the delayed list refresh run before the row is polled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        final ListView rows = list;
        Flow.waitFor("row 3 received", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Row 3's button changes its text to x7_gift_copy once the refreshed list marks
                // the gift as received.
                return MResource.getString(rows.getContext(), "x7_gift_copy").equals(rowButton(rows, 3).getText().toString());
            }
        });
        rowButton(list, 3).performClick();
        assertEquals(sn, clipboard());
        // get_sn was requested once in the whole test, so the second tap copied the stored code
        // instead of asking again.
        assertEquals(1, server.requestCount("/game_card_sn/get_sn"));

        ListView received = list(centre, 1);
        waitRows(received, 1);
        // The received list holds a single row, so load-more finds no further page and shows the
        // x7_no_more_data toast.
        pull(received, -400);
        assertEquals(text(centre, "x7_no_more_data"), ShadowToast.getTextOfLatestToast());
        // The last received-list form still asked for page 1, so the pull sent no request for page
        // 2.
        assertEquals("1", server.lastForm("/game_card/has_receive_card").get("page"));
    }

    /**
     * Registers the phone with a fixed password, logs in through Flow, opens the user centre from
     * the game's tv1 button and selects the rb_main_gift tab.
     */
    private UserCentreActivitySDK openGiftTab(String phone) {
        server.registerPhone(phone, "abc12345");
        OtherAvtivity game = Flow.login(phone, "abc12345");
        Flow.click(game, "tv1");
        UserCentreActivitySDK centre = Flow.next(UserCentreActivitySDK.class);
        Flow.click(centre, "rb_main_gift");
        return centre;
    }

    /** The list of gift page i (0 unclaimed, 1 received), shown as a player swipes to it. */
    private static ListView list(UserCentreActivitySDK centre, int page) {
        ((ViewPager) view(centre, "gift_viewpager")).setCurrentItem(page);
        // Runs the page switch before the fragment's view is looked up.
        idle();
        // Both pages use the same lv_gifts_list id, so the root view of the chosen child fragment
        // decides which list is returned.
        GiftFragmentSdkMain main = (GiftFragmentSdkMain) centre.getSupportFragmentManager().findFragmentByTag("mGiftFragmentSdk_main");
        View root = page == 0 ? main.giftFragment.getView() : main.receivedFragment.getView();
        return (ListView) root.findViewById(MResource.getIdByName(centre, "id", "lv_gifts_list"));
    }

    /** Taps the row's receive button and closes the dialog that shows the code; returns the code. */
    private static String receiveCode(ListView list, int row) {
        // Expects one unclaimed row's receive button; the dialog it opens carries the code as its
        // message.
        rowButton(list, row).performClick();
        TransitionDialogSDK dialog = waitDialog(TransitionDialogSDK.class);
        String sn = dialog.getMessage().getText().toString();
        // Cancel closes the dialog; on the unclaimed list this also starts a list refresh.
        dialog.cancel.performClick();
        return sn;
    }

    private static TextView rowButton(ListView list, int row) {
        // getView with no convertView builds a fresh row from the adapter instead of reading a
        // laid-out child, so rows outside the visible area can be read too.
        View v = list.getAdapter().getView(row, null, list);
        return (TextView) v.findViewById(MResource.getIdByName(list.getContext(), "id", "tv_gift_click"));
    }

    private static void waitText(final GiftInfoActivitySDK info, final String id, final String expected) {
        Flow.waitFor(id + " = " + expected, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return expected.equals(((TextView) view(info, id)).getText().toString());
            }
        });
    }

    /**
     * Polls until the latest dialog is of the given type and still showing; an earlier dialog of
     * another type does not count. It then returns that dialog cast to the type.
     */
    private static <T extends Dialog> T waitDialog(final Class<T> type) {
        Flow.waitFor(type.getSimpleName(), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                return type.isInstance(d) && d.isShowing();
            }
        });
        return type.cast(ShadowDialog.getLatestDialog());
    }

    private static String clipboard() {
        ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // Reads the primary clip of the application's ClipboardManager as text.
        return cm.getText().toString();
    }

    private static void waitRows(final ListView list, final int rows) {
        Flow.waitFor(rows + " rows", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // An exact count, so a list with more rows than expected keeps the wait going.
                return list.getAdapter().getCount() == rows;
            }
        });
    }

    /** Title text of row i, "" when hidden. */
    private static String title(ListView list, int row) {
        View v = list.getAdapter().getView(row, null, list);
        TextView t = (TextView) v.findViewById(MResource.getIdByName(list.getContext(), "id", "tv_gift_title"));
        return t.getVisibility() == View.VISIBLE ? t.getText().toString() : "";
    }

    private static String text(Context c, String name) {
        return MResource.getString(c, name);
    }

    /** A finger drag on the list: dy below 0 pulls up (load more), above 0 pulls down (refresh). */
    private static void pull(ListView list, int dy) {
        if (dy < 0) {
            list.setSelection(list.getAdapter().getCount() - 1); // scrolled to the end first
            idle();
        }
        long t = SystemClock.uptimeMillis();
        // The finger goes down at y 500 and up at 500 + dy 100 ms later; with dy -400 it ends at y
        // 100, an upward drag of 400 px.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 500, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 500 + dy, 0));
        // The 1100 ms of looper time lets the load or refresh that the list posts run before the
        // caller checks rows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    private static void idle() {
        // Runs only the main-looper tasks that are already due; the clock does not advance.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
