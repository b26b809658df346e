/*
 * Builds a message tab that pairs a WebView page from the user-center content URL with a chat
 * entry. The chat entry opens a group chat, or, when is_user_im is "-1", an app market. initViews
 * finds views by name, sets up the chat entry (badge, gift banner, broadcast receiver) and then
 * loads the URL with query parameters and custom headers. The inner MessageReceiver handles four
 * actions built from the package name and the team id; it updates the unread badge, its background
 * or the announcement notice, or finishes the host activity. isLoadError holds page errors until
 * consumeLoadError reads and clears it, and onDestroy unregisters the receiver.
 */
package com.weldania.smsdk.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldania.smsdk.SdkConstants;
import com.weldania.smsdk.app.MResource;
import com.weldania.smsdk.app.PlatformManager;
import com.weldania.smsdk.bean.im.YunXinBaseInfoBean;
import com.weldania.smsdk.manager.YunXinInfoHolder;
import com.weldania.smsdk.myview.MyWebView;
import com.weldania.smsdk.userdata.UserInfoHolder;
import com.weldania.smsdk.utils.ApkInstaller;
import com.weldania.smsdk.utils.DeviceInfoUtils;
import com.weldania.smsdk.utils.LogUtils;
import com.weldania.smsdk.utils.MarketJumper;
import com.weldania.smsdk.utils.SdkContextUtils;
import com.weldania.smsdk.utils.StrUtilsSDK;
import com.weldania.smsdk.utils.WebViewHelper;
import com.weldania.smsdk.utils.im.ImGroupChatHelper;

import java.util.HashMap;
import java.util.Map;

public class MsgFragmentSDK extends BaseFragmentSDK {
    //用户联系点
    private TextView tv_user_contact;
    private TextView tv_un_read_msg;
    private MyWebView web_view;

    private String contentUrl;
    /**
     * Set by the WebViewClient on a load error. It is cleared only by consumeLoadError.
     */
    public boolean isLoadError = false;
    /**
     * Filled in registerMessageReceiver and used to rebuild action names and the announcement key.
     * It stays null on the "-1" path.
     */
    private String teamId;

    private LinearLayout fragment_msg_yunXinGift_layout;
    private IntentFilter filter;
    /**
     * Created lazily in registerMessageReceiver. Being non-null is what tells onDestroy it must
     * unregister.
     */
    private MessageReceiver uiReceiver;
    private ImageView layout_x7_yunXinGift_close_iv;

    @Override
    public View createView() {
        return View.inflate(hostActivity, MResource.getIdByName(hostActivity, "layout", "x7_fragment_msg_sdk"), null);
    }

    @Override
    public void initViews() {

        fragment_msg_yunXinGift_layout = (LinearLayout) findViewByName("fragment_msg_yunXinGift_layout");
        layout_x7_yunXinGift_close_iv = (ImageView) findViewByName("layout_x7_yunXinGift_close_iv");

        web_view = (MyWebView) findViewByName("web_view");

        tv_user_contact = (TextView) findViewByName("tv_user_contact");
        tv_un_read_msg = (TextView) findViewByName("tv_un_read_msg");
        // Runs after every view lookup, because it touches tv_user_contact and the gift views. It
        // also runs before the WebView is configured.
        initChatEntry();
        tv_user_contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onChatClick();
            }
        });
        initWebView();
    }

    private void initWebView() {
        web_view.getSettings().setJavaScriptEnabled(true);
        web_view.setBackgroundColor(Color.parseColor("#ffffff"));
        // White background with alpha 0, which makes the WebView background transparent.
        web_view.getBackground().setAlpha(0);

        contentUrl = SdkConstants.userCenterUrl + "/content_message/index_v5";
        Map<String, String> params = new HashMap<>();
        params.put("appkey", PlatformManager.getInstance().getAppKey());
        params.put("mid", UserInfoHolder.getUserInfo().member_data.mid);
        // The helper's result is appended to the path as is, so any query separator must come from
        // its output.
        String str = StrUtilsSDK.officicalPayGetParamSortString(params);
        contentUrl = contentUrl + str;

        // loadContentPage also installs the WebViewClient. WebViewHelper and the chrome client are
        // attached after the first load call.
        loadContentPage();

        WebViewHelper webViewHelper = new WebViewHelper(hostActivity);
        webViewHelper.setWebView(web_view);
        web_view.setWebChromeClient(new WebChromeClient());
    }

    private void initChatEntry() {
        // Compares against the literal "-1", so any other value, null included, takes the
        // group-chat path.
        if (!"-1".equals(UserInfoHolder.userInfo.is_user_im)) {//网游
            if (YunXinInfoHolder.getInfo().isInitYunXin) {
                initYunXinSession();
            }
            initGiftBanner();
            String isMute = ImGroupChatHelper.getInstance().getTeamMuteState();
            int unReadAmount = ImGroupChatHelper.getInstance().getUnReadMessageAmount();
            // The count is turned into a string because updateUnreadBadge accepts text and parses
            // it back.
            updateUnreadBadge(unReadAmount + "", isMute);
            registerMessageReceiver();
        } else {//单机
            tv_user_contact.setText(getStringByName("x7_chat_customer"));
            // setCompoundDrawablesRelative needs API 17, so older devices keep the text without
            // the icon.
            if (Build.VERSION.SDK_INT >= 17) {
                Drawable drawable = hostActivity.getResources().getDrawable(MResource.getIdByName(hostActivity, "drawable", "x7_chat"));
                // setCompoundDrawablesRelative uses the drawable's bounds as given, so they are
                // set to its minimum size first.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                tv_user_contact.setCompoundDrawablesRelative(drawable, null, null, null);
            }
        }
    }

    public void onChatClick() {
        if (!"-1".equals(UserInfoHolder.userInfo.is_user_im)) {//网游 去群聊
            tv_un_read_msg.setVisibility(View.GONE);
            ImGroupChatHelper.getInstance().jumpToGroupChat(hostActivity);
            fragment_msg_yunXinGift_layout.setVisibility(View.GONE);
            // Sets a flag on the shared PlatformManager instance after leaving for the group chat.
            PlatformManager.getInstance().needRefresh = true;
        } else {//单机 跳转应用市场
            MarketJumper.getInstance().openMarket(hostActivity);
        }
    }

    //更新未读叹号
    private void updateUnreadBadge(String unReadAmount, String isMute) {
        if (tv_un_read_msg != null) {
            // A pending announcement takes priority over the count.
            if (ImGroupChatHelper.getInstance().hasAnnouncement()) {
                showNewAnnouncement();
            } else if (StrUtilsSDK.allIsNotKong(unReadAmount)) {
                // Non-numeric text throws NumberFormatException; the receiver's catch logs it when
                // it comes from a broadcast. Examples: "5" shows "5", "150" shows "150+", and "0"
                // hides the badge.
                int amount = Integer.parseInt(unReadAmount);
                if (amount > 0) {
                    if (amount > 99) {
                        unReadAmount = amount + "+";
                    }
                    // A mute state of "1" picks the green background, and any other value picks
                    // the normal badge drawable.
                    if ("1".equals(isMute)) {
                        tv_un_read_msg.setBackgroundResource(MResource.getIdByName(SdkContextUtils.getAppContext(), "drawable", "x7_radius_90_solid_green"));
                    } else {
                        tv_un_read_msg.setBackgroundResource(MResource.getIdByName(SdkContextUtils.getAppContext(), "drawable", "x7_un_read_msg"));
                    }
                    tv_un_read_msg.setText(unReadAmount);
                    tv_un_read_msg.setVisibility(View.VISIBLE);
                } else {
                    tv_un_read_msg.setVisibility(View.GONE);
                }
            } else {
                tv_un_read_msg.setVisibility(View.GONE);
            }
        } else {
            tv_un_read_msg.setVisibility(View.GONE);
        }

    }

    private void loadContentPage() {
        Map<String, String> headers = new HashMap<>();
        // The area code comes from preferences, defaulting to "886". The User-Agent header is
        // replaced by a device id from DeviceInfoUtils.
        headers.put("AREA-CODE", sharedPrefs.getString("system_area_code", "886"));
        headers.put("User-Agent", DeviceInfoUtils.getInstance().getDeviceId2());
        web_view.loadUrl(contentUrl, headers);
        web_view.setVisibility(View.VISIBLE);
        web_view.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Reloads every navigation with the same captured headers. Returning true stops
                // the WebView from loading the URL itself as well.
                view.loadUrl(url, headers);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Nothing resets this on a later successful load; only consumeLoadError clears it.
                isLoadError = true;
            }
        });
    }

    /**
     * Read-and-clear: after any number of errors, the first call returns true and the next returns
     * false until another error occurs.
     */
    public boolean consumeLoadError() {
        if (isLoadError) {
            isLoadError = false;
            return true;
        } else {
            return false;
        }
    }

    private void initYunXinSession() {
        String easyPackageName = "com.netease.nim.uikit";
        YunXinBaseInfoBean infoBean = YunXinInfoHolder.getInfo();
        if (infoBean != null) {
            // Opens the chat activity only when is_join is "1" and the package is installed;
            // otherwise it does nothing.
            if ("1".equals(infoBean.is_join)) {//已加群
                if (ApkInstaller.isPackageInstalled(easyPackageName)) {
                    ImGroupChatHelper.getInstance().startYunXinActivity(hostActivity, easyPackageName, false);
                    return;
                }
            }
        }
    }

    private void registerMessageReceiver() {
        if (uiReceiver == null) {
            uiReceiver = new MessageReceiver();
        }

        if (filter == null) {
            filter = new IntentFilter();
        }

        teamId = YunXinInfoHolder.getInfo().group_tid;
        // Action names follow "<package>$<teamId>$<event>". onReceive rebuilds the same strings
        // from teamId, so teamId must not change after registration.
        filter.addAction(SdkContextUtils.getPackageName2() + "$" + teamId + "$unReadMessage");
        filter.addAction(SdkContextUtils.getPackageName2() + "$" + teamId + "$teamMute");
        filter.addAction(SdkContextUtils.getPackageName2() + "$" + teamId + "$teamAnnouncement");
        filter.addAction(SdkContextUtils.getPackageName2() + "$" + teamId + "$jumpToFloatView");
        // Registered on the host activity and balanced by unregisterReceiver in onDestroy.
        hostActivity.registerReceiver(uiReceiver, filter);
    }

    //查看更新后公告是否已阅
    private void checkAnnouncement(String newAnnouncement) {
        // Returns early when StrUtilsSDK treats the text as empty.
        if (!StrUtilsSDK.allIsNotKong(newAnnouncement)) {
            return;
        }
        SharedPreferences shared = SdkContextUtils.getSharedPrefs();

        String mid = UserInfoHolder.userInfo.member_data.mid;

        // The key is per member and team, for example mid "m1" and teamId "t9" give
        // "m1$t9SAVE_teamAnnouncement_text". This method only reads it.
        String oldAnnounceKey = mid + "$" + teamId + "SAVE_teamAnnouncement_text";
        String oldAnnouncement = shared.getString(oldAnnounceKey, "");

        // Any difference, including the stored default "", shows the new-announcement notice.
        if (!oldAnnouncement.equals(newAnnouncement)) {
            showNewAnnouncement();
        }
    }

    private void showNewAnnouncement() {
        tv_un_read_msg.setText(getStringByName("x7_have_newAnnouncement"));
        tv_un_read_msg.setBackgroundResource(MResource.getIdByName(SdkContextUtils.getAppContext(), "drawable", "x7_un_read_msg"));
        tv_un_read_msg.setVisibility(View.VISIBLE);
    }

    private void initGiftBanner() {
        final String mid = UserInfoHolder.userInfo.member_data.mid;
        final String gid = UserInfoHolder.userInfo.gid;
        // Defaults to showing the banner. The key is per member and game id, for example
        // "m1$g2showGift".
        boolean isShow = sharedPrefs.getBoolean(mid + "$" + gid + "showGift", true);
        if (isShow) {
            fragment_msg_yunXinGift_layout.setVisibility(View.VISIBLE);
        }

        layout_x7_yunXinGift_close_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                fragment_msg_yunXinGift_layout.setVisibility(View.GONE);
                // Storing false keeps the banner hidden on later opens for the same member and
                // game id.
                sharedPrefs.edit().putBoolean(mid + "$" + gid + "showGift", false).commit();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (filter != null) {
            filter = null;
        }

        if (uiReceiver != null) {
            // uiReceiver is null when the receiver was never registered, so the "-1" path skips
            // unregistering.
            hostActivity.unregisterReceiver(uiReceiver);
            uiReceiver = null;
        }
    }

    class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                // Each branch recomputes its action string from the current package name and
                // teamId before comparing.
                if ((SdkContextUtils.getPackageName2() + "$" + teamId + "$unReadMessage").equals(action)) {//更新未读
                    String unReadAmount = intent.getStringExtra("X7SDK_sdkMode_unReadAmount");
                    LogUtils.logDebug("收到群消息未读数;" + unReadAmount);
                    String isMute = ImGroupChatHelper.getInstance().getTeamMuteState();
                    updateUnreadBadge(unReadAmount, isMute);
                } else if ((SdkContextUtils.getPackageName2() + "$" + teamId + "$teamMute").equals(action)) {//群免打扰
                    String isMute = intent.getStringExtra("X7SDK_sdkMode_IsMute");
                    LogUtils.logDebug("群免打扰模式;" + isMute);
                    // While an announcement is pending, the badge keeps its announcement
                    // background and mute changes are ignored.
                    if (!ImGroupChatHelper.getInstance().hasAnnouncement()) {
                        if ("1".equals(isMute)) {
                            tv_un_read_msg.setBackgroundResource(MResource.getIdByName(context, "drawable", "x7_radius_90_solid_green"));
                        } else {
                            tv_un_read_msg.setBackgroundResource(MResource.getIdByName(context, "drawable", "x7_un_read_msg"));
                        }
                    }
                } else if ((SdkContextUtils.getPackageName2() + "$" + teamId + "$teamAnnouncement").equals(action)) {//群公告
                    String newAnnouncement = intent.getStringExtra("X7SDK_sdkMode_newAnnouncement");
                    LogUtils.logDebug("群新公告;" + newAnnouncement);
                    checkAnnouncement(newAnnouncement);
                } else if ((SdkContextUtils.getPackageName2() + "$" + teamId + "$jumpToFloatView").equals(action)) {//跳转到悬浮球界面
                    String isJumpToFloatView = intent.getStringExtra("X7SDK_sdkMode_isJumpToFloatView");
                    LogUtils.logDebug("是否回到悬浮球界面;" + isJumpToFloatView);
                    // Only the extra value "1" finishes the host activity; anything else just
                    // logs.
                    if ("1".equals(isJumpToFloatView)) {
                        hostActivity.finish();
                    }
                }
            } catch (Exception e) {
                // Any failure while handling a broadcast is logged with its stack trace and not
                // rethrown.
                LogUtils.logError("MsgFragmentSDK接收处理云信广播出错：" + LogUtils.getStackTraceString(e));
            }
        }

    }
}
