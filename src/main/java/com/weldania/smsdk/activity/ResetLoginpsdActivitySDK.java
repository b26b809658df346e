/*
 * Shows a screen where the user types a new password twice for the account whose phone number the
 * previous screen passed in, then sends it through a background task. initView reads the
 * "phonenum", "from" and "mobilecode" extras. The "from" value picks the title in initView and
 * picks which task runs in submit, so both chains must stay in step when a source is added. The
 * commit button's listener leads to submit, which validates the input and then hands this activity
 * to one of four tasks on TaskManager. saveUserBean and saveAccount store the session user and the
 * encoded credentials, and saveAccount also announces success by broadcast.
 */
package com.weldania.smsdk.activity;

import android.content.Intent;
import android.graphics.Color;
import android.util.Base64;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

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
import com.weldania.smsdk.utils.LogUtils;
import com.weldania.smsdk.utils.OkHttpUtils;
import com.weldania.smsdk.utils.StrUtilsSDK;
import com.weldania.smsdk.utils.ToastUtils;
import com.weldania.smsdk.utils.UIUtilsSDK;

public class ResetLoginpsdActivitySDK extends BaseActivitySDK {

    /**
     * 确认密码
     */
    private EditText confirmPasswordEditText;
    /**
     * 登录密码
     */
    private EditText passwordEditText;
    /**
     * 用户名
     */
    private EditText usernameEditText;

    /**
     * 确认密码
     */
    private String confirmPassword;
    /**
     * 登录密码
     */
    String password;
    /**
     * 确认提交按钮
     */
    Button commitButton;
    /**
     * 上一个界面传过来的手机号码
     */
    String phoneNumber;
    /**
     * Which screen opened this one, matched against fixed strings; a missing or unmatched value
     * leaves the layout's own title and makes submit send nothing after its checks pass.
     */
    private String from;
    /**
     * Code passed in with the "mobilecode" extra; like password and phoneNumber it is
     * package-visible, and here it is only masked in the log.
     */
    String mobileCode;

    /**
     * Guards only the phone-registration path: the first valid submit sets it false, and nothing
     * in this class sets it back, so later taps do nothing unless it is reset elsewhere.
     */
    boolean canSubmit = true;
    private SMLoginListener smLoginListener;
    private X7LandOrientateDialog landDialog;
    private X7PortOrientateDialog portDialog;
    private AccountStore accountStore;

    @Override
    public final void initView() {
        setContentView(MResource.getIdByName(getApplicationContext(), "layout", "activity_reset_loginpsd_sdk"));
        MyTitle myTitle = new MyTitle(this);

        usernameEditText = (EditText)findViewById(MResource.getIdByName(getApplicationContext(),"id","reset_loginpsd_et_username"));
        passwordEditText = (EditText) findViewById(MResource.getIdByName(getApplicationContext(), "id", "reset_loginpsd_et_password"));
        confirmPasswordEditText = (EditText) findViewById(MResource.getIdByName(getApplicationContext(), "id", "reset_loginpsd_et_confirmpassword"));
        commitButton = (Button) findViewById(MResource.getIdByName(getApplicationContext(), "id", "reset_loginpsd_btn_commit"));
        ImageView iv_passwordDeletView = (ImageView) findViewById(MResource.getIdByName(getApplicationContext(), "id", "reset_loginpsd_iv_deletepassword"));
        ImageView iv_confirmpasswordDeletView = (ImageView) findViewById(MResource.getIdByName(getApplicationContext(), "id", "reset_loginpsd_iv_deleteconfirmpassword"));
        EditTextUtil.EditClear(passwordEditText, iv_passwordDeletView);
        EditTextUtil.EditClear(confirmPasswordEditText, iv_confirmpasswordDeletView);
        UIUtilsSDK.addActivity(this);
        PlatformManager.getInstance().getSMLoginListener();
        //获得上一个界面传过来的手机号
        Intent intent = this.getIntent();
        if (intent != null) {
            phoneNumber = intent.getStringExtra("phonenum");
            from = intent.getStringExtra("from");
            mobileCode = intent.getStringExtra("mobilecode");
            // Logs only whether the code arrived, printing "***" in place of its value.
            LogUtils.d("mobilecode11:" + (mobileCode == null ? "null" : "***"));
        }

        //设置标题
        if ("findpsd".equals(from) ) {   //忘记密码页面来的
            myTitle.getCenter_title().setText("设置登录密码");
        } else if ("phoneRegister".equals(from)) {
            myTitle.getCenter_title().setText("设置登录密码");
        } else if ("modifypaypsd".equals(from)) {
            myTitle.getCenter_title().setText("设置支付密码");
        } else if("modifylogin".equals(from)){//修改登录密码
            myTitle.getCenter_title().setText("设置登录密码");
        }else if("modifypay".equals(from)){//修改支付密码
            myTitle.getCenter_title().setText("设置支付密码");

        }

        // Shows the passed phone number as the account name and disables the field so it cannot be
        // edited.
        usernameEditText.setText(phoneNumber);
        usernameEditText.setClickable(false);
        usernameEditText.setEnabled(false);

        // saveAccount writes through this store, so it must exist before any save.
        accountStore = new AccountStore(this);

    }

    @Override
    public final void initListener() {
        commitButton.setOnClickListener(new ResetLoginpsdClickListener(this));

    }

    /**
     * 提交新密码
     */
    protected final void submit() {
        // Both values are trimmed, so leading and trailing spaces count toward neither the length
        // nor the equality check.
        password = passwordEditText.getText().toString().trim();
        confirmPassword = confirmPasswordEditText.getText().toString().trim();
        // Emptiness is checked first, so an empty field gets the "empty" message rather than the
        // length message.
        if (StrUtilsSDK.IsKong(password,confirmPassword)) {
            ToastUtils.show(this, "密码或者确认密码为空！");
            return;
        }else {    //密码不为空

            // Allowed length is 6 to 16 characters after trimming: "abc12" (5) is rejected,
            // "abc123" (6) passes, and 17 characters are rejected. Only password is measured; the
            // equality check below makes the confirm value follow.
            if (password.length() < 6 || password.length() > 16) {
                ToastUtils.show(this, "密码长度不符合要求！");
                return;
            }

            if (!password.equals(confirmPassword)) {
                ToastUtils.show(this, "两次密码不一致！");
                return;
            }
            // Dispatch on the source screen. "modifypaypsd" and "modifypay" both lead to the
            // pay-password task, and any other value sends nothing.
            if("findpsd".equals(from)){ //通过忘记密码进来的设置新密码
                requestFindPsd();
            } else if ("phoneRegister".equals(from)){  //通过手机快速注册进来的设置新密码
                // Only this path is guarded against repeat taps, and the button is recoloured once
                // it has been used.
                if (canSubmit) {
                    canSubmit = false;
                    commitButton.setBackgroundColor(Color.parseColor("#cccccc"));
                    requestPhoneRegister();
                }

            } else if ("modifypaypsd".equals(from)){  //通过修改密码进来的--设置新密码
                requestModifyPay();
            } else if ("modifylogin".equals(from)){  //修改登录密码(已登录状态)
                requestModifyLogin();
            }else if ("modifypay".equals(from)){  //修改支付密码(已登录状态)
                requestModifyPay();
            }
        }
    }

    /**
     * 修改登录密码
     */
    private void requestModifyLogin() {
        OkHttpUtils okHttpUtils = new OkHttpUtils();
        // Each request gets a new OkHttpUtils. The task receives the activity itself, not the
        // typed values, and runs on TaskManager.
        TaskManager.getInstance().execute(new ModifyLoginTask(this, okHttpUtils));
    }

    /**
     * 设置支付密码
     */
    private void requestModifyPay() {
        OkHttpUtils okHttpUtils = new OkHttpUtils();
        TaskManager.getInstance().execute(new ModifyPayTask(this, okHttpUtils));
    }

    /**
     * 通过手机注册
     */
    private void requestPhoneRegister() {
        OkHttpUtils okHttpUtils = new OkHttpUtils();
        TaskManager.getInstance().execute(new RegisterPhoneTask(this, okHttpUtils));
    }

    /**
     *解析用户信息，并保存
     */
    protected static void saveUserBean(String content) {
        // Replaces the session-wide user with the parsed JSON; the method is static, so no
        // activity instance is needed.
        SessionManager.userBaseInfo = JsonParseUtils.parse(content, UserBaseInfoBean.class);
    }

    /**
     *保存注册登录的账号和密码
     */
    protected final void saveAccount(String username, String password) {
        // When either value is empty nothing is saved and no broadcast is sent.
        if (!StrUtilsSDK.IsKong(username, password)) {
            // Base64.DEFAULT adds a line break to its output, so the stored strings end in a
            // newline, and any lookup must encode the same way to match.
            String account = new String(Base64.encodeToString(username.getBytes(), Base64.DEFAULT));
            String pass = new String(Base64.encodeToString(password.getBytes(), Base64.DEFAULT));
            accountStore.saveUsername(account);
            // The encoded name is saved as the current username first, then as the key for the
            // encoded password.
            accountStore.saveAccount(account, pass);

            sendLoginSuccessBroadcast();
        }
    }

    /**
     * 发送注册成功或者登录成功的广播
     */
    private void sendLoginSuccessBroadcast() {
        Intent intent = new Intent();
        // Carries only the "regis_loginSuccess" action and no extras; receivers registered for
        // that action react to it.
        intent.setAction("regis_loginSuccess");
        sendBroadcast(intent);
    }

    /**
     * 找回密码后设置新密码
     */
    private void requestFindPsd() {
        OkHttpUtils okHttpUtils = new OkHttpUtils();
        TaskManager.getInstance().execute(new ResetFindPsdTask(this,okHttpUtils));
    }

    /**
     * 关闭当前界面
     */
    private void loginAfterReset() {
        closeActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
}
