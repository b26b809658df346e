/*
 * Screen shown after a payment that displays a recommended ad image taken from the intent. Tapping
 * the image reports an ad record for the order and then opens a market page with the extendsData
 * extra; the market jump happens whether the report succeeds or fails. When the screen is
 * destroyed, it tells PlatformManager's pay listener that payment succeeded, so the listener is
 * told only after this screen closes.
 */
package com.weldania.smsdk.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldania.smsdk.abstrat.OkhttpCallBackListener;
import com.weldania.smsdk.abstrat.SMPayListener;
import com.weldania.smsdk.app.PlatformManager;
import com.weldania.smsdk.SdkApiRequests;
import com.weldania.smsdk.utils.HttpRequestHelper;
import com.weldania.smsdk.utils.ImageLoader2;
import com.weldania.smsdk.utils.MarketJumper;
import com.weldania.smsdk.utils.SdkContextUtils;

import java.io.IOException;

import okhttp3.Call;

public class PayResultAdActivity extends X7BaseAct2SDK {
    private String orderId;
    private String imageUrl, extendsData;
    private ImageView adImageView;
    private TextView hintView;

    @Override
    public String getLayoutName() {
        return "x7_activity_pay_result_ad";
    }

    @Override
    public void initData() {
        super.initData();
        Intent intent = getIntent();
        // Each extra is null when the caller leaves it out, and that null is passed on as is to
        // the image load or to the report.
        orderId = intent.getStringExtra("id");
        imageUrl = intent.getStringExtra("recommendImage");
        extendsData = intent.getStringExtra("extendsData");
    }

    @Override
    protected void onActivityFinishing() {

    }

    @Override
    public void initViews() {
        super.initViews();

        ((TextView) findViewByName("tv_pay_result_hint")).setText(getStringByName("x7_pay_result_hint"));

        adImageView = (ImageView) findViewByName("iv_ad_recommend");
        // Posting defers the image load to a later pass of the main thread, after initViews has
        // returned.
        SdkContextUtils.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                ImageLoader2.getInstance().loadImage(adImageView,
                        imageUrl);
            }
        });
        adImageView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == adImageView) {
            // Each tap sends its own report with a new helper, so repeated taps produce repeated
            // reports and market jumps.
            SdkApiRequests.getInstance().reportAdRecord(this, new HttpRequestHelper(), orderId, new OkhttpCallBackListener() {
                @Override
                public void onSuccess(Call call, String responseString) {
                    MarketJumper.getInstance().openMarketWithData(PayResultAdActivity.this, extendsData);
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    MarketJumper.getInstance().openMarketWithData(PayResultAdActivity.this, extendsData);
                }
            });

        }
        // The base click handling runs after the ad tap is handled.
        super.onClick(v);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Success is reported each time this activity is destroyed, after super.onDestroy; if no
        // listener is set, nothing is reported.
        SMPayListener payListener = PlatformManager.getInstance().getPayListener();
        if (payListener != null)
            payListener.onPaySuccess("支付成功");
    }
}
