package com.weldania.smsdk;

import static com.weldania.smsdk.Flow.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.weldania.smsdk.activity.OtherAvtivity;
import com.weldania.smsdk.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Login jobs from FirstActivity's go button through the real screens and the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends SdkTest {

    @Test
    public void passwordLoginChoosesSmallAccountAndOpensGame() {
        StandInServer server = Flow.server();
        server.registerUser("player01", "abc12345");
        OtherAvtivity game = Flow.login("player01", "abc12345");
        assertEquals(1, server.requestCount("/smallaccount/smallaccount_choose"));
        assertTrue(((TextView) view(game, "tv_gid")).getText().toString().startsWith("游戏GID: "));
    }
}
