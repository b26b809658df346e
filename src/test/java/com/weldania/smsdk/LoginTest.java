package com.weldania.smsdk;

import static com.weldania.smsdk.Flow.click;
import static com.weldania.smsdk.Flow.next;
import static com.weldania.smsdk.Flow.type;
import static com.weldania.smsdk.Flow.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.weldania.smsdk.activity.AutoLoginActivitySDK;
import com.weldania.smsdk.activity.ChooseSmallAccountLoginActSDK;
import com.weldania.smsdk.activity.FirstActivity;
import com.weldania.smsdk.activity.LoginActivitySDK;
import com.weldania.smsdk.activity.OtherAvtivity;
import com.weldania.smsdk.activity.PermissionActivity;
import com.weldania.smsdk.activity.PhoneCodeLoginActivitySDK;
import com.weldania.smsdk.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Login jobs from FirstActivity's go button through the real screens and the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void passwordLoginChoosesSmallAccountAndOpensGame() {
        StandInServer server = Flow.server();
        server.registerUser("player01", "abc12345");
        FirstActivity first = Flow.launch();
        click(first, "go");
        next(PermissionActivity.class);
        next(AutoLoginActivitySDK.class);
        PhoneCodeLoginActivitySDK codeLogin = next(PhoneCodeLoginActivitySDK.class);
        click(codeLogin, "x7_userLogin");
        LoginActivitySDK login = next(LoginActivitySDK.class);
        type(login, "et_login_username", "player01");
        type(login, "et_login_password", "abc12345");
        click(login, "btn_login");
        ChooseSmallAccountLoginActSDK choose = next(ChooseSmallAccountLoginActSDK.class);
        ListView list = (ListView) view(choose, "small_account_list");
        list.performItemClick(list.getChildAt(0), 0, 0);
        OtherAvtivity game = next(OtherAvtivity.class);
        assertEquals(1, server.requestCount("/smallaccount/smallaccount_choose"));
        assertTrue(((TextView) view(game, "tv_gid")).getText().toString().startsWith("游戏GID: "));
    }
}
