/*
 * WebView screen that loads a URL passed in the intent. It appends the message identifiers from a
 * JSON extra as a signed parameter string and sends an AREA-CODE header read from preferences.
 * initData builds url and initViews loads it, so initData must have run first. The web view's
 * background is made fully transparent, and its margins are set in code. On the back key, one
 * specific "action" extra makes the screen return a result code and finish instead of using the
 * default handling.
 */
package com.weldania.smsdk.activity;

import android.content.Intent;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.weldania.smsdk.app.MResource;
import com.weldania.smsdk.bean.MessageBean;
import com.weldania.smsdk.myview.MyWebView;
import com.weldania.smsdk.utils.LogUtils;
import com.weldania.smsdk.utils.StrUtilsSDK;
import com.weldania.smsdk.utils.UrlAndConstanUtils;
import com.weldania.smsdk.utils.WebViewHelper;

import java.util.HashMap;
import java.util.Map;

public class PayRecordActivitySDK extends X7BaseAct2SDK {


    private MyWebView webView;
    private TextView titleView;
    private TextView backButton;
    private String url;
    private String jsonData;

    @Override
    public void initViews() {
        // The slide animation ids are looked up by name, like the views.
        overridePendingTransition(MResource.getIdByName(this, "anim", "x7_slide_in_right"), MResource.getIdByName(this, "anim", "x7_slide_out_right"));
        super.initViews();
        View innerView = findViewByName("rl_webview");
        // The cast requires the view's parent to be a FrameLayout. The margins below are raw
        // pixels, not dp, so they look different on different screen densities.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) innerView.getLayoutParams();
        layoutParams.rightMargin = 20;
        layoutParams.bottomMargin = 30;
        layoutParams.leftMargin = 30;
        innerView.setLayoutParams(layoutParams);
        webView = (MyWebView) findViewByName("wv_message_info_details");
        webView.setBackgroundColor(Color.parseColor("#ffffff"));
        // White with alpha 0 leaves the web view background fully transparent, so whatever is
        // behind it shows through until the page paints.
        webView.getBackground().setAlpha(0);
        setUpWebView();
        Map<String, String> headerMap = new HashMap<>();
        // When no area code has been saved, the header is sent as "886".
        headerMap.put("AREA-CODE", prefs.getString("system_area_code", "886"));
        // url must already hold the signed address built in initData.
        webView.loadUrl(url, headerMap);
        new WebViewHelper(this).setWebView(webView);
        titleView = (TextView) findViewByName("x7title_center");
        titleView.setVisibility(View.GONE);
        backButton = (TextView) findViewByName("x7title_back");
    }

    @Override
    public void bindClickListeners() {
        super.bindClickListeners();
        backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == backButton) {
            finishActivity(this);
        }
    }

    @Override
    public String getLayoutName() {
        return "x7_activity_message_info_sdk";
    }

    @Override
    public void initData() {
        super.initData();
        Intent intent = getIntent();
        if (intent != null) {
            url = intent.getStringExtra("url");
            jsonData = intent.getStringExtra("jsonData");
            // The JSON extra supplies appkey, mid and content_message_id, which are the only three
            // values signed into the URL.
            MessageBean messageBean = new Gson().fromJson(jsonData, MessageBean.class);
            Map<String, String> map = new HashMap<>();
            map.put("appkey", messageBean.appkey);
            map.put("mid", messageBean.mid);
            map.put("content_message_id", messageBean.content_message_id);
            String sign = StrUtilsSDK.officicalPayGetParamSortString(map);
            // Whatever officicalPayGetParamSortString returns is appended to the url extra exactly
            // as it is, with no separator added.
            url += sign;
        } else {
            // With no intent, the screen returns its result code and closes before any URL is
            // built.
            finishWithResult();
        }
    }

    @Override
    protected void onActivityFinishing() {

    }

    private void setUpWebView() {
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The loading dialog is dismissed once the page finishes loading.
                dismissLoadingDialog();
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);

            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // For this literal action, back returns the result code to the caller and finishes
                // instead of the default back handling.
                if (getIntent() != null && "userIdentification_SelectLoginActivitySDK".equals(getIntent().getStringExtra("action"))) {
                    finishWithResult();
                    return true;
                }
        }
        // There is no break after the case, so back for any other action, and every other key,
        // fall through to the default handling.
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Sets the result code from UrlAndConstanUtils.rCPR() with an empty intent and finishes, so
     * the caller learns how the screen ended from the code alone.
     */
    private void finishWithResult() {
        LogUtils.info("走了ActivityForResult()");
        Intent intent = new Intent();
        setResult(UrlAndConstanUtils.rCPR(), intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
