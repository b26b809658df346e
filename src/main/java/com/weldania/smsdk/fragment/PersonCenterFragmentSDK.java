/*
 * Builds the account centre screen and fills it from UserInfoHolder.userInfo.member_data. It
 * inflates the domestic or the international layout according to
 * PlatformManager.isSaveInterState(). initViews first calls initData, which parses a cached
 * country list, and then binds the controls. onClick sends each tap to an ActivityLauncher screen,
 * a dialog or the country list. In the international layout, picking a country saves the name,
 * city code and area code to the shared preferences that also feed the location label. onResume
 * refreshes the phone-binding label and, when the host is on tab 0, refetches member info, which
 * is parsed through MemberInfoBean1.
 */
package com.weldania.smsdk.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.weldania.smsdk.abstrat.OkhttpCallBackListener;
import com.weldania.smsdk.activity.ShowLargePictureActivitySDK;
import com.weldania.smsdk.activity.UserCentreActivitySDK;
import com.weldania.smsdk.adapter.CountryListAdapter;
import com.weldania.smsdk.app.MResource;
import com.weldania.smsdk.app.PlatformManager;
import com.weldania.smsdk.bean.CountryDataBean;
import com.weldania.smsdk.bean.MemberInfoBean1;
import com.weldania.smsdk.SdkApiRequests;
import com.weldania.smsdk.myview.DialogFor2Button2;
import com.weldania.smsdk.myview.SwitchAccountDialog;
import com.weldania.smsdk.userdata.UserInfoHolder;
import com.weldania.smsdk.utils.StrUtilsSDK;
import com.weldania.smsdk.utils.ToastUtils;
import com.weldania.smsdk.utils.JsonUtils;
import com.weldania.smsdk.utils.MarketJumper;
import com.weldania.smsdk.utils.LogUtils;
import com.weldania.smsdk.utils.NetworkUtils;
import com.weldania.smsdk.utils.HttpRequestHelper;
import com.weldania.smsdk.utils.SdkContextUtils;
import com.weldania.smsdk.utils.CountryCodeUtils;
import com.weldania.smsdk.utils.DeviceIdStore;
import com.weldania.smsdk.utils.ImageLoader2;
import com.weldania.smsdk.utils.ActivityLauncher;
import com.weldania.smsdk.utils.im.ImGroupChatHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonCenterFragmentSDK extends BaseFragmentSDK implements View.OnClickListener {
    /**
     * Set by initData from createPrefs, then replaced in initViews by
     * SdkContextUtils.getSharedPrefs(). Every later read and write, such as the country choice and
     * the jwt string, goes to that second store.
     */
    private SharedPreferences prefs;
    private Button btnLoginPassword;/*登录密码*/
    /**
     * Copy of member_data.is_phone taken by refreshPhoneBindText. onClick treats "1" as bound and
     * "-1" as not bound, and does nothing for any other value.
     */
    private String isPhoneBound;//是否绑定手机
    public TextView tvLocation;//用户国籍
    private Button btnPayPassword;//支付密码
    private Button btnPhone, btnSmallAccountManager, btnPurse, btnAuthName;
    private int retryCount = 5;

    /**
     * Country choices parsed from cached JSON. When this is null or empty the adapter gets no
     * items, so the list has nothing to pick.
     */
    private List<CountryDataBean> countries;
    private CountryListAdapter countryAdapter;
    public ListView lvCountry;
    private ScrollView scrollView;
    private ImageView ivUserHead;
    private RelativeLayout rlOutside;
    private TextView tvUserContact;
    private TextView tvUserGroup;
    private TextView tvUnreadMsg;
    private TextView tvSwitchAccount;
    private TextView tvTitleCentre;
    private TextView tvUserAccountTitle;
    private TextView tvUserAccount;
    private ImageView ivChangeAt;
    /**
     * Created on the first switch-account tap and reused after that; onDestroy dismisses it.
     */
    private SwitchAccountDialog switchAccountDialog;

    @Override
    public View createView() {

        // If inflation throws, the error is logged and null is returned as the view.
        View view = null;
        try {
            //国内版本
            if (!PlatformManager.getInstance().isSaveInterState()) {
                view = View.inflate(hostActivity, MResource.getIdByName(hostActivity, "layout", "x7_act_personal_center_domestic"), null);
            } else {//国外版本
                view = View.inflate(hostActivity, MResource.getIdByName(hostActivity, "layout", "x7_act_personal_center_international"), null);
            }
        } catch (Exception e) {
            LogUtils.logError(e.toString());
        }
        return view;
    }

    @Override
    public void initData() {
        // Only the first call creates prefs and initialises DeviceIdStore with them. Because
        // initViews later sets prefs, a repeated initData keeps that replaced store.
        if (null == prefs) {
            prefs = PlatformManager.getInstance().createPrefs();
            DeviceIdStore.getInstance().init(getActivity(), prefs);
        }
        countries = new ArrayList<>();
        // Parses the JSON list saved under "locate_area". The result may be null, which is why
        // initViews checks it before handing it to the adapter.
        countries = (List<CountryDataBean>) JsonUtils.fromJson(prefs.getString("locate_area", "") , new TypeToken<List<CountryDataBean>>(){}.getType());
    }

    @Override
    public void initViews() {
        // initData has to run before the views are bound, because the country adapter below is
        // filled from countries.
        initData();
        btnSmallAccountManager = (Button) findViewByName("btn_small_account_manager");
        btnPurse = (Button) findViewByName("btn_person_center_purse");
        btnPhone = (Button) findViewByName("btn_person_center_phone");
        btnLoginPassword = (Button) findViewByName("btn_person_center_login_password");
        btnPayPassword = (Button) findViewByName("fragment_personcenter_paypassword");
        ivUserHead = (ImageView) findViewByName("iv_user_head");
        //国内版本
        if (!PlatformManager.getInstance().isSaveInterState()) {
            btnAuthName = (Button) findViewByName("btn_authName");
            btnAuthName.setOnClickListener(this);
        } else {//国外版本
            tvLocation = (TextView) findViewByName("tv_location");
            tvLocation.setOnClickListener(this);
            // Shows the saved country_name, with a literal default when no country has been chosen
            // yet.
            tvLocation.setText(SdkContextUtils.getSharedPrefs().getString("country_name", "台湾"));
            scrollView = (ScrollView) findViewByName("sl_personalCenter");
            lvCountry = (ListView)findViewByName("lv_choose_country");
            rlOutside = (RelativeLayout) findViewByName("rl_outside");
            countryAdapter = new CountryListAdapter(hostActivity, MResource.getIdByName(getActivity(), "layout", "x7_item_country"),1);
            lvCountry.setAdapter(countryAdapter);
            if (countries != null && countries.size() > 0) {
                countryAdapter.setItems(countries);
                countryAdapter.setHideTitles(true);
            }

            // 给国家列表设置点击事件
            lvCountry.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The position indexes countries directly, because the adapter was given that
                    // same list.
                    selectCountry(position);
                    lvCountry.setVisibility(View.GONE);
                }
            });
            // 给list设置一个触摸事件
            lvCountry.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // While the finger moves inside the list, the enclosing ScrollView is told not
                    // to take the gesture, so the list can scroll inside it. Returning false lets
                    // the ListView still handle the event itself.
                    if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        // 禁止ScrollView抢占Touch事件
                        scrollView.requestDisallowInterceptTouchEvent(true);
                    }
                    return false;
                }
            });
            // Tells the host that the slide-in finished, passing -1 when its position is "left"
            // and 1 otherwise.
            if (hostActivity instanceof UserCentreActivitySDK){
                UserCentreActivitySDK userCentreActivity = (UserCentreActivitySDK) hostActivity;
                userCentreActivity.onSlideFinished("left".equals(userCentreActivity.position)?-1:1);
            }
        }
        tvUserContact = (TextView) findViewByName("tv_user_contact");
        tvUserGroup = (TextView)findViewByName("tv_user_group");
        tvUnreadMsg = (TextView)findViewByName("tv_un_read_msg");
        tvSwitchAccount = (TextView) findViewByName("tv_switch_account");
        tvTitleCentre = (TextView) findViewByName("tv_title_centre");
        // These reads need UserInfoHolder.userInfo and its member_data to be filled before the
        // view is built.
        tvTitleCentre.setText(UserInfoHolder.userInfo.member_data.nickname);
        tvUserAccountTitle = (TextView) findViewByName("tv_tv_user_account_tittle");
        tvUserAccount = (TextView)findViewByName("tv_user_account");
        tvUserAccount.setText(UserInfoHolder.userInfo.member_data.username);
        ivChangeAt = (ImageView)findViewByName("tv_change_at");

        // From here on prefs is the same store that the location label reads from, so the writes
        // in selectCountry show up when the label is next loaded.
        prefs = SdkContextUtils.getSharedPrefs();
        //设置电话绑定文本
        refreshPhoneBindText();

        btnSmallAccountManager.setOnClickListener(this);
        btnPurse.setOnClickListener(this);
        btnPhone.setOnClickListener(this);
        btnLoginPassword.setOnClickListener(this);
        btnPayPassword.setOnClickListener(this);
        tvUserAccount.setOnClickListener(this);
        tvSwitchAccount.setOnClickListener(this);
        tvUserContact.setOnClickListener(this);
        tvUserGroup.setOnClickListener(this);
        // Shows the badge from PlatformManager.unreadCount as it is when the views are built.
        showUnreadCount(PlatformManager.unreadCount);
        loadAvatar();
        ivChangeAt.setOnClickListener(this);
        ivUserHead.setOnClickListener(this);

        // rlOutside exists only in the international layout. Tapping it hides the country list
        // through the first step of onClick.
        if (rlOutside != null)
            rlOutside.setOnClickListener(this);

        // The group chat entry is shown only when is_user_im is "1" or "2". onClick checks the
        // same two values again before opening the chat.
        if("1".equals(UserInfoHolder.userInfo.is_user_im)||"2".equals(UserInfoHolder.userInfo.is_user_im)) {
            tvUserGroup.setVisibility(View.VISIBLE);
        }
    }

    //加载用户头像
    public void loadAvatar(){
        // Sets member_data.avatar as the background of the head image through ImageLoader2.
        ImageLoader2.getInstance().setBackgroundImage(ivUserHead, UserInfoHolder.userInfo.member_data.avatar);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A phone bound or changed on another screen shows when the centre comes back.
        refreshPhoneBindText();
        // The host must be UserCentreActivitySDK, or this cast throws. Member info is refetched on
        // each resume where getCurrentTabIndex() returns 0.
        if (((UserCentreActivitySDK)hostActivity).getCurrentTabIndex() == 0) {
            refreshUserInfo();
        }
    }

    /**
     * Fetches member info only when a network is available. Otherwise it does nothing and shows no
     * message.
     */
    public void refreshUserInfo(){
        if(NetworkUtils.isNetworkAvailable()){
            fetchUserInfo();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses an open switch-account dialog so that it does not stay attached after the
        // fragment is destroyed.
        if(switchAccountDialog != null)
            switchAccountDialog.dismiss();
    }

    @Override
    public void onClick(View v) {
        //点击ui控件之后，隐藏国家选择的ListView
        if(lvCountry != null)
            lvCountry.setVisibility(View.GONE);

        if (v == btnSmallAccountManager) {
            ActivityLauncher.getInstance().startSmallAccountManager(hostActivity);
        } else if (v == btnPhone) {//绑定手机或换绑
            // A bound phone goes to the trusted-device flow with "changePhoneBind". An unbound
            // phone goes to the code flow tagged "personCenter_phone".
            if ("1".equals(isPhoneBound)) {
                ActivityLauncher.getInstance().startTrustDeviceActivity(hostActivity, "changePhoneBind");
            } else if ("-1".equals(isPhoneBound)) {//绑定手机
                ActivityLauncher.getInstance().startForgetPasswordWithCode(hostActivity, "personCenter_phone", null);
            }
        } else if (v == btnLoginPassword) {//修改登录密码
            ActivityLauncher.getInstance().startModifyLoginPassword(hostActivity);
        } else if (v == btnPayPassword) {//修改支付密码
            String has_pay_pwd = UserInfoHolder.userInfo.member_data.has_pay_pwd;//是否设置过支付密码
            // has_pay_pwd "1" opens the modify screen and "0" opens first-time setup; any other
            // value does nothing.
            if ("1".equals(has_pay_pwd)) {//修改支付密码
                ActivityLauncher.getInstance().startModifyPayPassword(hostActivity);
            } else if ("0".equals(has_pay_pwd)) {//首次设置支付密码
                ActivityLauncher.getInstance().startPayPasswordActivity(hostActivity, null);
            }
        } else if (v == btnPurse) {//用户钱包
            ActivityLauncher.getInstance().startPayActivity(hostActivity);
        } else if (v == tvLocation) {
            if (PlatformManager.getInstance().saveInterState) {//显示或隐藏国家列表
                if(lvCountry.getVisibility() == View.GONE)
                    lvCountry.setVisibility(View.VISIBLE);
                else
                    lvCountry.setVisibility(View.GONE);
            } else {
                ActivityLauncher.getInstance().startRealNameAuthentication(hostActivity);
            }
        } else if (v == btnAuthName) {//实名认证
            ActivityLauncher.getInstance().startRealNameAuthentication(hostActivity);
        }else if (v == tvUserContact){
            tvUnreadMsg.setVisibility(View.GONE);
            openCustomerService();
        } else if (v == tvUserGroup){
            //跳转到群聊
            if("1".equals(UserInfoHolder.userInfo.is_user_im)||"2".equals(UserInfoHolder.userInfo.is_user_im)){
                ImGroupChatHelper.getInstance().jumpToGroupChat(this.hostActivity);
                PlatformManager.getInstance().needRefresh = true;
            }

        } else if (v == tvSwitchAccount){
            if(switchAccountDialog == null)
                switchAccountDialog = new SwitchAccountDialog(getActivity(), MResource.getIdByName(getActivity().getApplicationContext(), "style", "X7WhiteDialog"));
            switchAccountDialog.show();
        }else if (v == ivChangeAt)
            showNicknameDialog();
        else if (v == ivUserHead)
        {
            // Opens the avatar full-screen with a fade instead of the default activity transition.
            Intent intent = new Intent(hostActivity,ShowLargePictureActivitySDK.class);
            startActivity(intent);
            hostActivity.overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
        }else if (v == tvUserAccount){
            // Copies the account name to the clipboard and confirms it with a toast.
            new ClipboardHelper(userCentreActivity.getApplicationContext(),tvUserAccount).copyText();
            ToastUtils.show(hostActivity,MResource.getString(hostActivity,"copy_account_success"));
        }
    }

    /**
     * 当用户选择国家后进行的操作
     *
     * @param position
     */
    private void selectCountry(int position) {
        CountryDataBean countryDataBean = countries.get(position);
        String areaCode = countryDataBean.getCode();
        String countryName = countryDataBean.getName();
        // An area code of "-1" or an empty one is replaced with "886" before saving. For example,
        // a row with code "-1" saves area_code "886" and the city_code that
        // CountryCodeUtils.findCountryName returns for "886". country_name keeps the row's own
        // name.
        if ("-1".equals(areaCode) || StrUtilsSDK.isExitEmptyParameter(areaCode)) {
            areaCode = "886";
        }

        // Each value is written in its own edit and committed synchronously, so all three are
        // stored before the label changes.
        prefs.edit().putString("country_name", countryName).commit();
        prefs.edit().putString("city_code", CountryCodeUtils.getInstance().findCountryName(areaCode)).commit();
        prefs.edit().putString("area_code", areaCode).commit();
        tvLocation.setText(countryName);
    }

    /**
     * 设置电话绑定文本
     */
    private void refreshPhoneBindText() {
        // Re-reads member_data on every call. Values other than "1" and "-1" leave the button text
        // as it was.
        isPhoneBound = UserInfoHolder.userInfo.member_data.is_phone;
        if ("1".equals(isPhoneBound)) {//已绑定
            btnPhone.setText(getStringByName("x7_change_bind"));
        } else if ("-1".equals(isPhoneBound)) {//未绑定
            btnPhone.setText(getStringByName("x7_phone_bingding"));
        }
    }


    /**
     * 更改昵称dialog
     */
    public void showNicknameDialog(){
        // Confirm submits the typed nickname, and the dialog stays open until the server accepts
        // it; cancel only dismisses.
        DialogFor2Button2 dialog = new DialogFor2Button2(hostActivity, MResource.getIdByName(hostActivity, "style", "X7WhiteDialog")){
            @Override
            public void sureClick() {
                submitNickname(this.edAddAccount, this);
            }

            @Override
            public void cancelClick() {
                this.dismiss();
            }
        };
        dialog.edAddAccount.setHint(getStringByName("x7_new_nickname"));
        dialog.setDataForDialog(getStringByName("x7_modify_nickName"),getStringByName("x7_sure_to_add"),getStringByName("x7_cancel"));
        dialog.show();
    }

    /**
     * 提交修改昵称的信息
     * @param inputText
     */
    private void submitNickname(EditText inputText,DialogFor2Button2 dialog){
        String editInput = inputText.getText().toString();
        // Empty input shows a prompt and sends no request.
        if(TextUtils.isEmpty(editInput)){
            ToastUtils.show(hostActivity,getStringByName("x7_input_new_nickName"));
            return;
        }

        SdkApiRequests.getInstance().editNickname(this.hostActivity, new HttpRequestHelper(), editInput, new OkhttpCallBackListener() {
            @Override
            public void onFailure(Call call, IOException e) {
                ToastUtils.show(hostActivity,getStringByName("x7_modify_nickName_fail"));
            }

            @Override
            public void onSuccess(Call call, String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // optInt gives 0 when errorno is missing, so such a response counts as
                    // success. On 0 the dialog closes; otherwise it stays open so the user can
                    // retry. The server's errormsg is shown in both cases.
                    int errorno = jsonObject.optInt("errorno");
                    String errormsg = jsonObject.optString("errormsg");
                    if (errorno == 0) {
                        //修改昵称成功
                        dialog.dismiss();
                        ToastUtils.show(hostActivity,errormsg);
                    } else {
                        ToastUtils.show(hostActivity,errormsg);
                    }
                } catch (JSONException e) {
                    LogUtils.logError(LogUtils.getStackTraceString(e));
                }
            }
        });
    }

    /**
     * 网络请求; 查询会员信息
     */
    private void fetchUserInfo() {
        // Failures are ignored. On errorno 0, the jwt_string from the response is stored under
        // "app_jwt_string", and then the whole response is parsed as member info.
        SdkApiRequests.getInstance().getMemberInfo(new HttpRequestHelper(), hostActivity, new OkhttpCallBackListener() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onSuccess(Call call, String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int errorno = jsonObject.optInt("errorno");
                    if (errorno == 0) {//返回jwt_string及用户信息
                        String jwtString = jsonObject.optString("jwt_string");

                        // commit writes synchronously, so the token is stored before
                        // saveMemberInfo runs.
                        prefs.edit().putString("app_jwt_string", jwtString).commit();
                        saveMemberInfo(jsonObject.toString());
                    }
                } catch (Exception e) {
                    LogUtils.logError(LogUtils.getStackTraceString(e));
                }
            }
        });
    }

    private void saveMemberInfo(String response) {
        // A response that does not parse gives null and is skipped; otherwise transToLoginUserInfo
        // is called on the parsed bean.
        MemberInfoBean1 memberInfo = JsonUtils.fromJson(response, MemberInfoBean1.class);
        if(memberInfo != null)
            memberInfo.transToLoginUserInfo();
    }
    //刷新国籍名字
    public void refreshCountryName(){
            // Re-reads country_name from the shared preferences. tvLocation is set only in the
            // international layout.
            tvLocation.setText(SdkContextUtils.getSharedPrefs().getString("country_name", getStringByName("x7_tw_1")));
    }

    /**
     * A count above 0 shows the number, so 3 becomes "3"; 0 or less hides the badge. Nothing
     * happens if the view is not bound yet.
     */
    private void showUnreadCount(int count){
        if(tvUnreadMsg != null){
            if(count > 0){
                tvUnreadMsg.setText(count+"");
                tvUnreadMsg.setVisibility(View.VISIBLE);
            }else{
                tvUnreadMsg.setVisibility(View.GONE);
            }
        }
    }

    private void openCustomerService(){
        // The customer-service entry passes the activity to MarketJumper.openMarket.
        MarketJumper.getInstance().openMarket(getActivity());
    }

    private boolean openQqChat(String afterUrl){
        Intent intent = new Intent();
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent"+"/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D"+ afterUrl));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    protected void releaseOnFinish() {
        super.releaseOnFinish();
        // On finish, hands the country list and its adapter to the StrUtilsSDK release helpers.
        StrUtilsSDK.clear(countries);
        StrUtilsSDK.setNull(countries,countryAdapter);
    }
}
