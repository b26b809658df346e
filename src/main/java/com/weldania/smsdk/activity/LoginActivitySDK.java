/*
 * Runs the SDK's account-and-password login screen. initData loads the saved login records into
 * accountList, and initViews fills the two inputs from the first record. Clicks then go to the
 * account drop-down, to LoginFlow for the login itself, or to the other SDK screens. On first
 * launch a permission dialog leads to onRequestPermissionsResult, which builds the user agent from
 * the device id and fetches customer info; later launches skip the dialog and do this directly.
 * Every cancel path reports onLoginCancell to the platform's SMLoginListener and clears
 * PlatformManager.loginInProgress.
 */
package com.weldania.smsdk.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldania.smsdk.abstrat.AccountChangeListener;
import com.weldania.smsdk.abstrat.LoginListener;
import com.weldania.smsdk.abstrat.SMLoginListener;
import com.weldania.smsdk.app.MResource;
import com.weldania.smsdk.app.PlatformManager;
import com.weldania.smsdk.bean.UserLoginInfoBean;
import com.weldania.smsdk.db.UserLoginManager;
import com.weldania.smsdk.fragment.ChanFragmentSDK;
import com.weldania.smsdk.myview.ChooseAccountPopup;
import com.weldania.smsdk.myview.DialogFor2Button;
import com.weldania.smsdk.service.AppServer;
import com.weldania.smsdk.utils.ActivityLauncher;
import com.weldania.smsdk.utils.ClearTextHelper;
import com.weldania.smsdk.utils.DeviceInfoUtils;
import com.weldania.smsdk.utils.FacebookLoginHelper;
import com.weldania.smsdk.utils.LogUtils;
import com.weldania.smsdk.utils.LoginFlow;
import com.weldania.smsdk.utils.ScreenUtils;
import com.weldania.smsdk.utils.SdkContextUtils;
import com.weldania.smsdk.utils.StrUtilsSDK;
import com.weldania.smsdk.utils.ToastUtils;
import com.weldania.smsdk.utils.UrlAndConstanUtils;

import java.util.ArrayList;
import java.util.List;

/**
登录页面
 */
public class LoginActivitySDK extends X7BaseAct2SDK implements AdapterView.OnItemClickListener, AccountChangeListener {
    private RelativeLayout outsideLayout;
    private LinearLayout usernameLayout;
    private EditText usernameInput;
    private EditText passwordInput;
    private Button loginButton;
    private TextView registerView;
    private TextView forgetPasswordView;
    private TextView facebookLoginView;
    private TextView userLoginView;
    private View fbDivider;
    private ImageView moreAccountButton;
    private ImageView passwordEyeSwitch;
    private View dividerLine;
    /**
     * Performs the actual login request and sends the login broadcast after a result from the
     * screen that uses the rCSL() request code.
     */
    private LoginFlow loginManager;
    /**
     * Saved login records that the drop-down, onItemClick, the registration receiver and
     * setAccountList all share; loadAccountList and setAccountList may replace or refill it.
     */
    private List<UserLoginInfoBean> accountList;
    private RegisterSuccessReceiver registerReceiver;
    private IntentFilter intentFilter;
    /**
     * Created on the first showAccountPopup call and reused after that, so it stays null until the
     * user first opens the drop-down.
     */
    private ChooseAccountPopup accountPopup;

    /**
     * These request codes must match the codes checked in onRequestPermissionsResult;
     * showPermissionDialog asks for READ_PHONE_STATE and WRITE_EXTERNAL_STORAGE together under
     * REQUEST_PHONE_AND_STORAGE.
     */
    private static final int REQUEST_PHONE_STATE = 2;
    private static final int REQUEST_STORAGE = 3;
    private static final int REQUEST_PHONE_AND_STORAGE = 4;
    private SMLoginListener loginListener;
    /**
     * Starts true because the password field starts masked; togglePasswordVisibility flips it on
     * each tap.
     */
    private boolean passwordHidden = true;

    @Override
    public String getLayoutName() {
        return "x7_act_password_login";
    }


    @Override
    public void initData() {
        super.initData();
        // LoginFlow is built here so that performLogin and onActivityResult have it ready.
        loginManager = new LoginFlow(this);
        // Passing true forwards the read flag to UserLoginManager.loadLoginInfos; initViews later
        // prefills the fields from the list loaded here.
        loadAccountList(true);

    }

    @Override
    public void initViews() {
        super.initViews();
        // AppServer is started only when PlatformManager already holds an application context.
        if (PlatformManager.getInstance().getAppContext() != null) {
            Intent intent = new Intent(this, AppServer.class);
            startService(intent);
        }
        userLoginView = (TextView) findViewByName("x7_userLogin");
        registerView = (TextView) findViewByName("x7_registerAccount");
        forgetPasswordView = (TextView) findViewByName("x7_forgetPassword");
        facebookLoginView = (TextView) findViewByName("x7_facebook_login");
        fbDivider = findViewByName("ssss1");
        // When isSaveInterState() is false, the Facebook entry is hidden and the divider next to
        // it is shown.
        if (!PlatformManager.getInstance().isSaveInterState()) {
            facebookLoginView.setVisibility(View.GONE);
            fbDivider.setVisibility(View.VISIBLE);
        }
        usernameLayout = (LinearLayout) findViewByName("ll_login_username");
        usernameInput = (EditText) findViewByName("et_login_username");
        passwordInput = (EditText) findViewByName("et_login_password");
        loginButton = (Button) findViewByName("btn_login");
        moreAccountButton = (ImageView) findViewByName("iv_more_account");
        passwordEyeSwitch = (ImageView) findViewByName("x7_userLogin_passwordEyeSwitch_iv");
        ImageView clearUsernameView = (ImageView) findViewByName("iv_delete_user_name");
        ImageView clearPasswordView = (ImageView) findViewByName("iv_delete_password");
        dividerLine = findViewByName("view_line");
        outsideLayout = (RelativeLayout) findViewByName("rl_outside");
        ClearTextHelper.bindClearButton(usernameInput, clearUsernameView);
        ClearTextHelper.bindClearButton(passwordInput, clearPasswordView);
        // The listener is cached here for cancelLogin; onBackPressed reads it from PlatformManager
        // again.
        loginListener = PlatformManager.getInstance().getLoginListener();
        registerSuccessReceiver();
        initDeviceInfo();
        // Index 0 is taken to be the most recent login; when the list is null or empty, both
        // fields stay blank.
        if (accountList != null && accountList.size() > 0) {
            //初始化界面的时候，先获取到最新的用户登录信息
            usernameInput.setText(accountList.get(0).getUserName());
            passwordInput.setText(accountList.get(0).getPassword());
        }
    }

    @Override
    public void bindClickListeners() {
        super.bindClickListeners();
        loginButton.setOnClickListener(this);
        userLoginView.setOnClickListener(this);
        registerView.setOnClickListener(this);
        forgetPasswordView.setOnClickListener(this);
        facebookLoginView.setOnClickListener(this);
        moreAccountButton.setOnClickListener(this);
        outsideLayout.setOnClickListener(this);
        passwordEyeSwitch.setOnClickListener(this);
        // When the username is emptied, the password is cleared as well, so a saved password is
        // never left paired with a different name. deleteAccount and the registration receiver
        // rely on this when they clear the username.
        usernameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (usernameInput.getText().toString() == null |
                        usernameInput.getText().toString().length() == 0) {
                    passwordInput.setText("");
                }
            }
        });
        // The listener removes itself on its first call, so the status bar height is written to
        // prefs under "statusBarHeight" only once, after the first layout pass.
        ViewTreeObserver vto = loginButton.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                loginButton.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                int height = ScreenUtils.getStatusBarHeight(LoginActivitySDK.this);
                prefs.edit().putInt("statusBarHeight", height).commit();
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Every click first closes an open drop-down. A tap on the more-account button therefore
        // closes the drop-down and shows it again with the current list.
        if (accountPopup != null && accountPopup.isShowing()) {
            accountPopup.dismiss();
        }
        if (moreAccountButton == v) {
            //显示切换账号
            showAccountPopup();
        } else if (v == loginButton) {
            //登录
            loginWithInput();
        } else if (v == userLoginView) {
            //手机号登录
            ActivityLauncher.getInstance().startPhoneCodeLoginActivity(this);
        } else if (v == registerView) {
            //快速注册
            ActivityLauncher.getInstance().startPhoneRegisterPrefilled(this, "register", null);
        } else if (v == forgetPasswordView) {
            //忘记密码
            ActivityLauncher.getInstance().startForgetPasswordActivity(this);
        } else if (v == facebookLoginView) {
            //fb 登录
            FacebookLoginHelper.getInstance().loginWithFacebook(this);
        } else if (v == outsideLayout) {
            if (accountPopup != null && accountPopup.isShowing()) {
                accountPopup.dismiss();
            }
        } else if (v == passwordEyeSwitch) {
            //密码的眼睛
            togglePasswordVisibility();
        }
    }

    /**
     * Does nothing when no accounts are saved. The popup's width is copied from the username row
     * only once, when the popup is built. Picking an entry fills both inputs through setAccount.
     */
    private void showAccountPopup() {
        if (accountList == null || accountList.size() == 0) {
            return;
        }
        if (accountPopup == null) {
            accountPopup = new ChooseAccountPopup(this) {
                @Override
                public void setAccount(UserLoginInfoBean data) {
                    usernameInput.setText(data.getUserName());
                    passwordInput.setText(data.getPassword());
                }
            };
            //宽度和输入框一直
            int width = usernameLayout.getWidth();
            accountPopup.setWidth(width);
        }

        // The data is reset on each show so that accounts reloaded by the receiver or by
        // setAccountList appear.
        accountPopup.setData(accountList);
        accountPopup.showAsDropDown(dividerLine);
    }


    /**
     * The stored value under the rDP() key is 0 until showPermissionDialog's button writes 1.
     * While it is 0, checkPermissions runs. After that, the user agent is built from the device id
     * when READ_PHONE_STATE is granted and from an empty string when it is not, and customer info
     * is fetched in both cases.
     */
    private void initDeviceInfo() {
        int permission = prefs.getInt(UrlAndConstanUtils.rDP(), 0);
        //0 初始值，1 权限提示过了
        if (permission == 0) {
            //之前没有弹出过权限的弹框，那现在需要先弹出权限的弹框
            checkPermissions();
        } else {
            if (ContextCompat.checkSelfPermission(LoginActivitySDK.this,
                    Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                DeviceInfoUtils.getInstance().buildUserAgent("");
            } else {
                fetchDeviceId();
            }
            PlatformManager.getInstance().fetchCustomerInfo(LoginActivitySDK.this);
        }
    }

    /**
     * Inputs are trimmed first. If either is empty, a toast is shown and no request is made.
     * Otherwise inner spaces are also removed, so "ab c" and "p w" are sent as "abc" and "pw".
     */
    private void loginWithInput() {
        String accountName = usernameInput.getText().toString().trim();
        String accountPwd = passwordInput.getText().toString().trim();
        if (StrUtilsSDK.isExitEmptyParameter(accountName, accountPwd)) {
            ToastUtils.show(this, getStringByName("x7_login_error_hint"));
        } else {
            if (accountName.contains(" ") || accountPwd.contains(" ")) {
                accountName = accountName.replace(" ", "");
                accountPwd = accountPwd.replace(" ", "");
            }
            performLogin(accountName, accountPwd);
        }
    }

    /**
     * Both LoginListener callbacks are empty, so any success or failure handling happens inside
     * LoginFlow.loginWithAccount and not on this screen.
     */
    private void performLogin(final String accountName, final String accountPwd) {
        loginManager.loginWithAccount(accountName, accountPwd, true, new LoginListener() {
            @Override
            public void loginFailForOwn(String Content) {
            }

            @Override
            public void loginSuccess() {

            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true for the back key consumes it, so super.onKeyDown never sees it; all other
        // keys pass through.
        switch (keyCode) {
            // The back key reports the cancel once and closes the page.
            case KeyEvent.KEYCODE_BACK: {
                //那就是返回键了
                cancelLogin("用户点击了物理返回键");
                finishActivity(this);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    //通知登录监听已取消登录
    public void cancelLogin(String reason) {
        if (loginListener == null) {
            ToastUtils.show(this, "登录的监听为空");
        } else {
            loginListener.onLoginCancell(reason);
            PlatformManager.getInstance().loginInProgress = false;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private Fragment createChanFragment() {
        return new ChanFragmentSDK();
    }

    /**
     * Replaces accountList with the list returned by UserLoginManager, passing the read flag
     * through. If that call throws, the error is logged and the field keeps the value it had
     * before the call.
     */
    private void loadAccountList(boolean read) {
        try {
            if (accountList == null) {
                accountList = new ArrayList<>();
            }
            accountList = UserLoginManager.getInstance().loadLoginInfos(LoginActivitySDK.this, read);
        } catch (Exception e) {
            LogUtils.logError(LogUtils.getStackTrace(e));
            LogUtils.logError("LoginActivitySDK界面，设置用户登录信息出错setUserLoginListInfo()");
        }
    }

    /**
     * successUsername arrives Base64-encoded and is decoded before comparison; for example,
     * "dXNlcjE=" decodes to "user1". Both inputs are cleared only when the trimmed username input
     * is non-empty and equals the decoded name. The type argument is not read.
     */
    public void clearMatchingAccount(String successUsername, int type) {
        String accountName = new String(Base64.decode(successUsername.getBytes(), Base64.DEFAULT));
        String inputAccount = usernameInput.getText().toString().trim();
        if (!StrUtilsSDK.isExitEmptyParameter(inputAccount) && inputAccount.equals(accountName)) {
            usernameInput.setText(null);
            passwordInput.setText(null);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The bounds check keeps an out-of-range position from throwing.
        if (accountList != null && accountList.size() > 0 && position >= 0 && position < accountList.size()) {
            UserLoginInfoBean tempBean = accountList.get(position);
            usernameInput.setText(tempBean.getUserName());
            passwordInput.setText(tempBean.getPassword());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each time this screen comes to the front, the platform is marked as not logged in.
        PlatformManager.getInstance().setLoggedIn(false);
    }

    /**
     * The receiver is registered on the application context instead of this activity, which is why
     * onDestroy must unregister it there. The receiver and filter are created only once, but the
     * action is added on every call.
     */
    private void registerSuccessReceiver() {
        //在界面初始化的时候调用
        if (registerReceiver == null) {
            registerReceiver = new RegisterSuccessReceiver();
            intentFilter = new IntentFilter();
        }
        //快速注册成功
        intentFilter.addAction(UrlAndConstanUtils.x7sdkRLS());
        SdkContextUtils.getAppContext().registerReceiver(registerReceiver, intentFilter);
    }

    /**
     * Refills the shared accountList in place, so the popup keeps pointing at the same list
     * object. If the new list is empty, the drop-down is dismissed. Otherwise the popup's data is
     * reset on the UI thread through runOnUiThread.
     */
    @Override
    public void setAccountList(List<UserLoginInfoBean> list) {
        accountList.clear();
        accountList.addAll(list);
        if (list == null || list.size() == 0) {
            accountPopup.dismiss();
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    accountPopup.setData(accountList);
                }
            });
        }
    }

    @Override
    public void deleteAccount(UserLoginInfoBean userLoginInfoBean) {
        // Only the username is cleared here; the username text watcher then clears the password as
        // well.
        if (usernameInput.getText().toString().equals(userLoginInfoBean.getUserName())) {
            usernameInput.setText(null);
        }
    }

    /**
     * Handles the registration-success broadcast by emptying both inputs and reloading the saved
     * accounts with the read flag set to false.
     */
    class RegisterSuccessReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {//其次，重写BroadcastReceiver的onReceive()方法
            LogUtils.logDebug("RegisSusFiniRec");
            try {
                if (intent == null) {
                    return;
                }
                String action = intent.getAction();
                if (UrlAndConstanUtils.x7sdkRLS().equals(action)) {
                    //快速注册，也要存起来
                    usernameInput.setText(null);
                    passwordInput.setText(null);
                    LogUtils.logDebug("BC_X7SDK_regisLoginSuccess");
                    loadAccountList(false);
                }
            } catch (Exception e) {
                LogUtils.logError(LogUtils.getStackTrace(e));
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering here matches the application-context registration in
        // registerSuccessReceiver; setting the field to null keeps a second call from
        // unregistering twice.
        if (registerReceiver != null) {
            SdkContextUtils.getAppContext().unregisterReceiver(registerReceiver);
            registerReceiver = null;
        }
        super.onDestroy();
    }

    //检查权限
    public void checkPermissions() {
        try {
            boolean hasReadPhonePermission = ContextCompat.checkSelfPermission(LoginActivitySDK.this,
                    Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
            if (hasReadPhonePermission) {
                //都不需要先提示
                fetchDeviceId();
                PlatformManager.getInstance().fetchCustomerInfo(LoginActivitySDK.this);
            } else {
                showPermissionDialog(true);
                loadAccountList(true);
            }
        } catch (Exception e) {
            LogUtils.logError(LogUtils.getStackTrace(e));
        }
    }

    @Override
    @SuppressLint("Override")
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Each requested permission is logged together with its grant result. The results are not
        // used for branching, because fetchDeviceId and checkStoragePermission each check the
        // permission again themselves.
        for (int i = 0; i < permissions.length; i++) {
            LogUtils.logError("permissions" + permissions[i]);
            LogUtils.logError("grantResults" + grantResults[i]);
        }
        // The two permissions are handled according to the request code. Codes this screen does
        // not own go to super, and customer info is fetched afterwards whatever the code.
        if (requestCode == REQUEST_PHONE_STATE) {
            fetchDeviceId();
        } else if (requestCode == REQUEST_STORAGE) {
            checkStoragePermission();
        } else if (requestCode == REQUEST_PHONE_AND_STORAGE) {
            fetchDeviceId();
            checkStoragePermission();
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        //权限 申请成后，最后尝试获取一个客服信息
        PlatformManager.getInstance().fetchCustomerInfo(LoginActivitySDK.this);
    }

    /**
     * Reloads the saved accounts with read set to false when WRITE_EXTERNAL_STORAGE is missing,
     * and with read set to true when it is granted.
     */
    private void checkStoragePermission() {
        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            loadAccountList(false);
        } else {
            loadAccountList(true);
        }
    }

    /**
     * Without READ_PHONE_STATE, the user agent is built from an empty string; with it, from
     * TelephonyManager.getDeviceId(). Any exception thrown along the way is logged, and in that
     * case no user agent is built here.
     */
    private void fetchDeviceId() {
        try {
            TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                DeviceInfoUtils.getInstance().buildUserAgent("");
                return;
            }
            String DEVICE_ID = tm.getDeviceId();
            DeviceInfoUtils.getInstance().buildUserAgent(DEVICE_ID);
        } catch (Exception e) {
            LogUtils.logError(LogUtils.getStackTrace(e));
        }
    }

    /**
     * Shows a single-button explanation dialog. Tapping the button stores 1 under rDP(), so later
     * launches skip the dialog, and then starts the system permission request. With show set to
     * true, the body joins two string resources with a newline.
     */
    private void showPermissionDialog(boolean show) {
        DialogFor2Button dialog = new DialogFor2Button(LoginActivitySDK.this, MResource.getIdByName(LoginActivitySDK.this, "style", "X7WhiteDialog")) {
            @Override
            public void sureClick() {
                // Writing 1 here sends later launches down the non-dialog branch of
                // initDeviceInfo.
                prefs.edit().putInt(UrlAndConstanUtils.rDP(), 1).commit();
                String[] permissions = new String[0];
                int requestcode = 0;
                if (show) {
                    permissions = new String[] {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    requestcode = REQUEST_PHONE_AND_STORAGE;
                } else if (show) {
                    permissions = new String[] {Manifest.permission.READ_PHONE_STATE};
                    requestcode = REQUEST_PHONE_STATE;
                }
                ActivityCompat.requestPermissions(LoginActivitySDK.this, permissions, requestcode);
            }

            @Override
            public void cancelClick() {

            }
        };
        dialog.setSingelButton();
        String content = "";
        if(show) {
            content = getStringByName("x7_imie_permission_hint") + "\n" + getStringByName("x7_use_for_imei");
        }
        dialog.setDataForDialog(getStringByName("x7_permission_hint"), content, getStringByName("x7_know"), "");
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // Only the rCSL() request code is handled; for it, LoginFlow sends its login
            // broadcast. Exceptions are logged.
            if (requestCode == UrlAndConstanUtils.rCSL()) {
                loginManager.sendLoginBroadcast();
            }
        } catch (Exception e) {
            LogUtils.logError(LogUtils.getStackTrace(e));
        }
    }

    @Override
    public void onBackPressed() {
        // super finishes the screen first; the cancellation is then reported and loginInProgress
        // reset, but only when a listener exists.
        super.onBackPressed();
        //点击物理键已取消登录
        SMLoginListener loginListener = PlatformManager.getInstance().getLoginListener();
        if (loginListener != null) {
            loginListener.onLoginCancell("用户取消了登录");
            PlatformManager.getInstance().loginInProgress = false;
        }
    }

    @Override
    public void finishActivity(X7BaseAct2SDK mb) {
        super.finishActivity(mb);
        // The drop-down is dismissed together with the screen so that it does not stay attached to
        // a finished window.
        if (accountPopup != null && accountPopup.isShowing()) {
            accountPopup.dismiss();
        }
    }

    @Override
    protected void onActivityFinishing() {
        //清空数据
        StrUtilsSDK.clear(accountList);
        StrUtilsSDK.setNull(accountList);
    }
    /**
     * 点击显示或隐藏密码时,切换图标,输入框可见事件
     */
    private void togglePasswordVisibility() {//密码的眼睛
        String pswStr = passwordInput.getEditableText().toString().trim();
        if (passwordHidden) {
            passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            passwordEyeSwitch.setImageResource(MResource.getIdByName(SdkContextUtils.getAppContext(), "drawable", "x7_icon_eye_open_iv"));
            passwordHidden = false;
        } else {
            passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
            passwordEyeSwitch.setImageResource(MResource.getIdByName(SdkContextUtils.getAppContext(), "drawable", "x7_icon_eye_close_iv"));
            passwordHidden = true;
        }
        if (StrUtilsSDK.allIsNotKong(pswStr)) {
            passwordInput.setSelection(pswStr.length());
        }
    }
}
