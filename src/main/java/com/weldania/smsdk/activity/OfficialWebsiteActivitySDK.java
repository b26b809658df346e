/*
 * Shows a web page whose address and title depend on the "from" intent extra. Five known values
 * load a built URL in the embedded MyWebView, sending an AREA-CODE header. Any other value leaves
 * the WebView unset and opens the official site in an external viewer through ACTION_VIEW.
 * initData stores the intent, prefs, from and orientation that initViews relies on. onRestart
 * finishes the activity, so returning to it after the external viewer closes it.
 */
package com.weldania.smsdk.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.weldania.smsdk.SdkConstants;
import com.weldania.smsdk.app.PlatformManager;
import com.weldania.smsdk.myview.MyWebView;
import com.weldania.smsdk.userdata.UserInfoHolder;
import com.weldania.smsdk.utils.LogUtils;
import com.weldania.smsdk.utils.StrUtilsSDK;
import com.weldania.smsdk.utils.UrlAndConstanUtils;
import com.weldania.smsdk.utils.WebViewHelper;

import java.util.HashMap;
import java.util.Map;

public class OfficialWebsiteActivitySDK extends X7BaseAct2SDK {
    private MyWebView webView;
    private TextView titleView;
    private TextView backView;
    String url = "";
    private Intent intent;
    private String from;
    private TextView extraTitleView;
    private boolean landscape;

    /**
     * For "myCard", payWay 4 shows the PayPal title; unknown values of from fall back to the
     * MyCard title.
     */
    private void setTitleByFrom() {
        if ("phonexieyi".equals(from)) {
            titleView.setText(getStringByName("x7_user_agreement"));
        } else if ("realNameAuthentication".equals(from)) {
            titleView.setText(getStringByName("x7_real_name_authentication"));
        } else if ("channel".equals(from)) {
            titleView.setText(getStringByName("x7_channel_fee_explain"));
        } else if ("myCard".equals(from)) {
            if (4 == getIntent().getIntExtra("payWay", 0))
                titleView.setText(getStringByName("x7_paypal"));
            else
                titleView.setText(getStringByName("x7_mycard_title"));
        } else {
            titleView.setText(getStringByName("x7_mycard_title"));
        }
    }

    @Override
    public String getLayoutName() {
        return "x7_activity_officical_website_sdk";
    }

    @Override
    public void initData() {
        super.initData();
        intent = getIntent();
        prefs = PlatformManager.getInstance().createPrefs();
        from = intent.getStringExtra("from");
        if ("realNameAuthentication".equals(from)) {
        }
        int ori = getResources().getConfiguration().orientation;
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            landscape = true;
        } else if (ori == Configuration.ORIENTATION_PORTRAIT) {
            landscape = false;
        }
    }

    @Override
    public void initViews() {
        super.initViews();
        titleView = (TextView) findViewByName("x7title_center");
        backView = (TextView) findViewByName("x7title_back");
        setTitleByFrom();
        // The non-short-circuit | evaluates every comparison; the WebView is only looked up for
        // these five values, and for any other value it stays null.
        if ("phonexieyi".equals(from) | "realNameAuthentication".equals(from) | "x7_back_port".equals(from) | "channel".equals(from) | "myCard".equals(from)) {
            webView = (MyWebView) findViewByName("webview");
            webView.setBackgroundColor(Color.parseColor("#ffffff"));
        }
        if (intent != null) {
            if ("phonexieyi".equals(from)) {
                url = SdkConstants.userCenterUrl + "/config/reg_agreement";
                loadPage();
            } else if ("realNameAuthentication".equals(from)) {
                // The type parameter is "1" in portrait and "2" in landscape.
                String type = "1";
                if (landscape)
                    type = "2";
                Map<String, String> map = new HashMap<>();
                map.put("mid", UserInfoHolder.userInfo.member_data.mid);
                map.put("type", type);
                // The real-name address is the URL stored in the user info plus the parameter
                // string that StrUtilsSDK builds from the map.
                url = UserInfoHolder.userInfo.result_real_url_v5 + StrUtilsSDK.officicalPayGetParamSortString(map);
                loadPage();
            } else if ("x7_back_port".equals(from)) {
                url = SdkConstants.userCenterUrl + "/game_message/index";
                Map<String, String> map = new HashMap<>();
                map.put("page", "1");
                map.put("appkey", PlatformManager.getInstance().getAppKey());
                map.put("mid", UserInfoHolder.getUserInfo().member_data.mid);
                // The guid is read from prefs under the key returned by sPLG, with an empty
                // default.
                map.put("guid", prefs.getString(UrlAndConstanUtils.sPLG(), ""));
                url += StrUtilsSDK.officicalPayGetParamSortString(map);
                loadPage();
            } else if ("channel".equals(from)) {
                url = SdkConstants.userCenterUrl + "/config/channel_rate";
                loadPage();
            } else if ("myCard".equals(from)) {
                // The page address comes from the "url" extra; the WebViewHelper and chrome client
                // are attached after the load has started.
                url = getIntent().getStringExtra("url");
                loadPage();
                WebViewHelper webViewHelper = new WebViewHelper(this);
                webViewHelper.setWebView(webView);
                webView.setWebChromeClient(new WebChromeClient());
            } else {
                if (PlatformManager.getInstance().saveInterState)
                    url = "http://tw.official-site.example/";
                else
                    url = "http://www.official-site.example/";
            }
        } else {
            if (PlatformManager.getInstance().saveInterState)
                url = "http://tw.official-site.example/";
            else
                url = "http://www.official-site.example/";
        }
        // A null WebView means from was not one of the five known values, so the chosen
        // official-site URL is handed to an external viewer.
        if (webView == null) {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri content_url = Uri.parse(url);
            intent.setData(content_url);
            startActivity(intent);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Coming back to this activity, for example from the external viewer, closes it instead of
        // showing it again.
        finish();
    }

    @Override
    public void bindClickListeners() {
        super.bindClickListeners();
        backView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == backView) {
            finishActivity(this);
            // For "myCard", leaving through back also asks PlatformManager to check the payment
            // state.
            if ("myCard".equals(from)) {
                PlatformManager.getInstance().checkPayState();
            }
        }
    }

    private void loadPage() {
        Map<String, String> map = new HashMap<>();
        // Sends the stored area code as an "AREA-CODE" header, defaulting to "886". Only called in
        // branches that have already found the WebView.
        map.put("AREA-CODE", prefs.getString("system_area_code", "886"));
        webView.loadUrl(url, map);
        webView.setVisibility(View.VISIBLE);

        // The client is set after loadUrl. onPageFinished dismisses the loading dialog, and
        // shouldOverrideUrlLoading keeps every link inside this view; pages loaded from links get
        // no AREA-CODE header.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                dismissLoadingDialog();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                view.loadUrl(url);
                return true;
            }

        });
    }

    @Override
    public void cancelLoginAndExit() {
        super.cancelLoginAndExit();
    }

    @Override
    protected void onResume() {
        super.onResume();

        Intent intent = getIntent();
        Uri urlIntent = intent.getData();
        // A launch with a data URI only logs its parts; the values do not change what is loaded.
        if (urlIntent != null) {
            String name = urlIntent.getQueryParameter("name");
            String rscheme = urlIntent.getScheme();
            String rhost = urlIntent.getHost();
            String rport = urlIntent.getPort() + "";
            String rpath = urlIntent.getPath();
            String rquery = urlIntent.getQuery();

            LogUtils.e("获得的数据name=" + name + "/rscheme" + rscheme + "/rhosthost" + rhost + "/rport" + rport + "/rpath" + rpath + "/rquery" + rquery);

        }
    }

    @Override
    protected void onActivityFinishing() {

    }


}
