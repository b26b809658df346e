/*
 * Lets a user create an account from a username and a password typed twice, checks both on the
 * device, and starts a registration task. initView builds the form, and initListener routes taps
 * on the three text fields, the register button and the phone button to onClick, while the
 * agreement text gets its own listener. validateUsername and validatePassword copy the trimmed
 * field text into the username and password fields. That is why onClick runs them before it uses
 * those values. saveUserBean and saveAccount record the user and the Base64-encoded credentials
 * and broadcast success, and loginAfterRegister closes the screen.
 */
package com.weldania.smsdk.activity;

import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldania.smsdk.abstrat.SMLoginListener;
import com.weldania.smsdk.app.MResource;
import com.weldania.smsdk.app.PlatformManager;
import com.weldania.smsdk.bean.UserBaseInfoBean;
import com.weldania.smsdk.db.AccountStore;
import com.weldania.smsdk.manager.SessionManager;
import com.weldania.smsdk.manager.TaskManager;
import com.weldania.smsdk.myview.MyTitle;
import com.weldania.smsdk.myview.X7LandOrientateDialog;
import com.weldania.smsdk.myview.X7PortOrientateDialog;
import com.weldania.smsdk.utils.EditTextUtil;
import com.weldania.smsdk.utils.JsonParseUtils;
import com.weldania.smsdk.utils.OkHttpUtils;
import com.weldania.smsdk.utils.StrUtilsSDK;
import com.weldania.smsdk.utils.ToastUtils;
import com.weldania.smsdk.utils.UIUtilsSDK;

/**
 * 用户名注册界面
 */
public class UsernameRegiserActivitySDK extends BaseActivitySDK implements View.OnClickListener {

    /**
     * 用户名
     */
    private EditText usernameEditText;
    /**
     * 密码
     */
    private EditText passwordEditText;
    /**
     * 确认密码
     */
    private EditText confirmPasswordEditText;
    /**
     * 手机注册按钮
     */
    private Button phoneNumberButton;

    private String usernamePattern;
    private String username;
    private String password;
    private String confirmPassword;
    Button registerButton;
    boolean canSubmit = true;
    private SMLoginListener smLoginListener;
    private X7LandOrientateDialog landDialog;
    private X7PortOrientateDialog portDialog;
    private AccountStore accountStore;
    private TextView agreementText;

    @Override
    public final void initView() {
        setContentView(MResource.getIdByName(getApplicationContext(), "layout", "activity_register_username_sdk"));
        MyTitle title = new MyTitle(this);
        title.getCenter_title().setText("用户名注册(不推荐)");
        UIUtilsSDK.addActivity(this);
        // Used with matches(), so the whole input must be one letter followed by 3 to 15 letters
        // or digits, 4 to 16 characters in all: "a123" passes, "abc" is too short and "1abc"
        // starts with a digit.
        usernamePattern = "^[a-zA-Z]{1}([a-zA-Z0-9]){3,15}";
        phoneNumberButton = (Button) findViewById(MResource.getIdByName(getApplicationContext(), "id", "register_username_btn_phonenumber"));
        agreementText = (TextView) findViewById(MResource.getIdByName(getApplicationContext(), "id", "register_username_userxieyi"));
        usernameEditText = (EditText) findViewById(MResource.getIdByName(getApplicationContext(), "id", "register_username_et_username"));
        passwordEditText = (EditText) findViewById(MResource.getIdByName(getApplicationContext(), "id", "register_username_et_password"));
        confirmPasswordEditText = (EditText) findViewById(MResource.getIdByName(getApplicationContext(), "id", "register_username_et_confirmpassword"));
        registerButton = (Button) findViewById(MResource.getIdByName(getApplicationContext(), "id", "register_username_btn_register"));
        PlatformManager.getInstance().getSMLoginListener();
        ImageView userImageView = (ImageView) findViewById(MResource.getIdByName(getApplicationContext(), "id", "register_username_iv_deleteuser"));
        ImageView passwordImageView = (ImageView) findViewById(MResource.getIdByName(getApplicationContext(), "id", "register_username_iv_deletpassword"));
        ImageView confirmPasswordImageView = (ImageView) findViewById(MResource.getIdByName(getApplicationContext(), "id", "register_username_iv_deleteuserconfirmpassword"));
        EditTextUtil.EditClear(usernameEditText, userImageView);
        EditTextUtil.EditClear(passwordEditText, passwordImageView);
        EditTextUtil.EditClear(confirmPasswordEditText, confirmPasswordImageView);
        accountStore = new AccountStore(this);

        //显示协议文字
        agreementText.setVisibility(View.VISIBLE);
        // Only the lead-in words get the font colour; the agreement name after them keeps the
        // view's own text colour.
        agreementText.setText(Html.fromHtml("<font color='#66333333'>注册即同意</font>《示例服务协议》"));
    }

    @Override
    public final void initListener() {
        // The text fields get click listeners so that tapping a later field checks the earlier
        // one; see onClick.
        usernameEditText.setOnClickListener(this);
        passwordEditText.setOnClickListener(this);
        confirmPasswordEditText.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        phoneNumberButton.setOnClickListener(this);
        //协议的点击事件
        agreementText.setOnClickListener(new AgreementClickListener2(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Tapping the password field checks the username, and tapping the confirm field checks the
        // password, each only showing a toast. For the register button both checks run, username
        // first, and && stops at the first failure, so only one toast appears.
        if (v == phoneNumberButton) {// 手机快速注册按钮被点击
            // Phone registration is reached by closing this screen, not by starting a new one.
            closeActivity(this);
        } else if (v == usernameEditText) {
            // 用户名文本框被点击
        } else if (v == passwordEditText) {
            // 密码文本框被点击
            validateUsername();
        } else if (v == confirmPasswordEditText) {
            // 确认密码文本框被点击
            validatePassword();
        } else if (v == registerButton && (validateUsername() && validatePassword())) {
            // username and password were just refreshed by the validators in the condition above,
            // so only the confirm value needs reading here.
            confirmPassword = confirmPasswordEditText.getText().toString().trim();//获取确认密码
            // 判断两次密码是否相同
            if (confirmPassword == null || !confirmPassword.equals(password)) {
                ToastUtils.show(this, "亲,两次密码不一致");
                return;
            }
            //注册申请
            if (canSubmit) {
                // Set before the empty check and never reset in this class, so after one attempt
                // further register taps do nothing.
                canSubmit = false;
                registerButton.setBackgroundColor(Color.parseColor("#cccccc"));
                // The validators above already require a username that matches the pattern and a
                // password of at least 6 characters; this check guards the same values once more.
                if (StrUtilsSDK.IsKong(username) || StrUtilsSDK.IsKong(password)) {
                    ToastUtils.show(this, "亲，有为空的数据参数哦");
                } else {
                    OkHttpUtils okHttpUtils = new OkHttpUtils();
                    // Unlike the reset screen, the task is given the username and password values
                    // as well as the activity.
                    TaskManager.getInstance().execute(new UsernameRegisterTask(this, okHttpUtils, username, password));
                }
            }
        }
    }

    /**
     * 验证密码是否合法
     */
    private boolean validatePassword() {
        // 获取密码文本框的值
        password = passwordEditText.getText().toString().trim();
        // 判断是否为空
        boolean pd = password == null;
        // 判断密码长度是否大于16大于则不合法
        pd |= password.length() > 16;
        // 判断密码长度是否小于6小于则不合法
        pd |= (password.length() < 6);
        // Example: "secret" (6) passes, while "12345" (5) and any 17-character value fail. The
        // trimmed text also stays in password for onClick.
        if (pd) {
            ToastUtils.show(this, "亲，密码格式错误");
            return false;
        }
        return true;
    }

    /**
     * 验证用户名是否合法
     */
    private boolean validateUsername() {
        // 获取用户名文本框的值
        username = usernameEditText.getText().toString().trim();
        // 判断是否匹配用户名规则
        boolean un = username.matches(usernamePattern);
        // On a failed match the toast is shown and the caller gets false; username still holds the
        // rejected text.
        if (!un) {
            ToastUtils.show(this, "亲，用户名格式错误");
            return false;
        }
        return true;
    }

    /**
     * 账号注册请求
     */
    private void requestRegister(String username, String password) {
        // The same empty guard and task start as the register path in onClick, but without the
        // canSubmit gate.
        if (StrUtilsSDK.IsKong(username) || StrUtilsSDK.IsKong(password)) {
            ToastUtils.show(this, "亲，有为空的数据参数哦");
        } else {
            OkHttpUtils okHttpUtils = new OkHttpUtils();
            TaskManager.getInstance().execute(new UsernameRegisterTask(this, okHttpUtils, username, password));
        }
    }

    /**
     *解析用户信息，并保存
     */
    protected static void saveUserBean(String content) {
        // Overwrites the session-wide user with the parsed response.
        SessionManager.userBaseInfo = JsonParseUtils.parse(content, UserBaseInfoBean.class);
    }

    /**
     *保存注册登录的账号和密码
     */
    protected final void saveAccount(String username, String password) {
        // When either value is empty the method skips everything, the broadcast included.
        if (!StrUtilsSDK.IsKong(username, password)) {
            // Base64.DEFAULT appends a line break, so stored values end in a newline; lookups must
            // encode the same way.
            String account = new String(Base64.encodeToString(username.getBytes(), Base64.DEFAULT));
            String pass = new String(Base64.encodeToString(password.getBytes(), Base64.DEFAULT));
            accountStore.saveUsername(account);
            accountStore.saveAccount(account, pass);

            sendLoginSuccessBroadcast();
        }
    }


    /**
     * 发送注册成功或者登录成功的广播
     */
    private void sendLoginSuccessBroadcast() {
        Intent intent = new Intent();
        // Uses the same "regis_loginSuccess" action as the password-reset screen, so one receiver
        // covers both.
        intent.setAction("regis_loginSuccess");
        sendBroadcast(intent);
    }

    /**
     * 关闭当前界面
     */
    protected final void loginAfterRegister() {
        // Closes through the inherited closeActivity helper.
        closeActivity(this);
    }
}
