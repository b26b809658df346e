/*
 * Shows one news item in a web view. initView reads the item id from the "newId" intent extra and
 * wires the web and chrome clients. loadData shows a loading indicator and loads the news detail
 * URL with a signed query, where the sign is the MD5 of the id joined with three key parts and a
 * fixed suffix.
 */
package com.weldania.smsdk.activity;

import android.app.Activity;
import android.widget.ProgressBar;

import com.weldania.smsdk.SdkConfig;
import com.weldania.smsdk.app.MResource;
import com.weldania.smsdk.gfirst.FirstKeyPart;
import com.weldania.smsdk.hsecond.SecondKeyPart;
import com.weldania.smsdk.keytail.KeyTail;
import com.weldania.smsdk.myview.MyTitle;
import com.weldania.smsdk.myview.MyWebView;
import com.weldania.smsdk.pri.PrivateKeyPart;
import com.weldania.smsdk.utils.LogUtils;
import com.weldania.smsdk.utils.Md5Utils;
import com.weldania.smsdk.utils.UIUtilsSDK;

public class MessageInfoActivitySDK extends BaseActivitySDK {

    private String newsId;
    private MyWebView webView;
    ProgressBar progressBar;

    @Override
    public final void initView() {
        setContentView(MResource.getIdByName(getApplicationContext(), "layout", "activity_message_info_sdk"));
        new MyTitle(this).getCenter_title().setText("消息详情");
        UIUtilsSDK.addActivity(this);
        webView = (MyWebView) findViewById(MResource.getIdByName(getApplicationContext(), "id", "message_info_details_wv"));
        progressBar = (ProgressBar) findViewById(MResource.getIdByName(getApplicationContext(), "id", "message_info_progress"));
        // If the extra is missing, newsId is null and the concatenations below insert the text
        // "null".
        newsId = getIntent().getStringExtra("newId");
        LogUtils.d("新闻id" + newsId);
        bindWebClients();
    }


    @Override
    public final void loadData() {
        showLoading((Activity) this);
        new KeyTail();
        // 签名由新闻id与各段密钥拼接后取MD5
        String sign = Md5Utils.encode(newsId + (new PrivateKeyPart().getPart()) + (new FirstKeyPart().getPart()) + (new SecondKeyPart().getPart()) + "531a").trim();
        // newsId is placed in the query without URL encoding, so only URL-safe ids reach the
        // server unchanged.
        webView.loadUrl(SdkConfig.BASE_URL + "/news/news_details?" + "news_id=" + newsId + "&" + "sign=" + sign);

    }

    private void bindWebClients() {
        webView.setWebViewClient(new MessageWebViewClient(this));
        webView.setWebChromeClient(new MessageWebChromeClient(this));
    }
}
