package com.weldania.smsdk;

import static com.weldania.smsdk.Flow.click;
import static com.weldania.smsdk.Flow.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.weldania.smsdk.activity.OtherAvtivity;
import com.weldania.smsdk.activity.PayActivitySDK;
import com.weldania.smsdk.activity.UserCentreActivitySDK;
import com.weldania.smsdk.standin.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The wallet from the account tab's purse button: recharge and purchase history. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {
    private StandInServer server;

    /** The user centre opened from the game's tv1 link, on its account tab. */
    static UserCentreActivitySDK accountTab(OtherAvtivity game) {
        click(game, "tv1");
        UserCentreActivitySDK centre = Flow.next(UserCentreActivitySDK.class);
        click(centre, "rb_main_user_center");
        return centre;
    }

    @Before
    public void setUp() {
        server = Flow.server();
        server.registerUser("player01", "abc12345");
    }

    @Test
    public void purseOpens() {
        click(accountTab(Flow.login("player01", "abc12345")), "btn_person_center_purse");
        PayActivitySDK purse = Flow.next(PayActivitySDK.class);
        assertEquals("0", ((android.widget.TextView) view(purse, "tv_purse_balance")).getText().toString());
    }
}
