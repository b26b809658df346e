/*
 * A logout confirmation that shows an advertisement image next to confirm and cancel buttons.
 * setData supplies the ad bean and loads its image. An ad click reports the click and opens a
 * market page, confirm logs the user out through PlatformManager, and cancel notifies and then
 * clears the registered logout listener. The background dim and blur flags are removed, so the
 * screen behind stays undimmed.
 */
package com.weldania.smsdk.myview;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldania.smsdk.SdkApiRequests;
import com.weldania.smsdk.abstrat.SMLoginOutListener;
import com.weldania.smsdk.app.MResource;
import com.weldania.smsdk.app.PlatformManager;
import com.weldania.smsdk.bean.LoginOutAdBean;
import com.weldania.smsdk.utils.HttpRequestHelper;
import com.weldania.smsdk.utils.ImageLoader2;
import com.weldania.smsdk.utils.MarketJumper;

public class AdLoginOutDialog extends BaseShowAndDissMisDialog {
    private Context context;
    private ImageView ivAdForLoginOut;
    private TextView tvLoginOut;
    private TextView tvLoginOutCancel;
    private LoginOutAdBean loginOutBean;

    public AdLoginOutDialog(@NonNull Context context) {
        // Theme 0 lets Dialog fall back to its default theme.
        this(context,0);
    }

    public AdLoginOutDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        initView(context);

    }

    private void initView(Context context) {
        View inflate = LayoutInflater.from(context).inflate(MResource.getIdByName(context,"layout",
                "x7_login_out_for_ad"), null);
        setContentView(inflate);

        ivAdForLoginOut = (ImageView) getViewById("iv_ad_for_login_out");
        tvLoginOut = (TextView) getViewById("tv_login_out");
        tvLoginOutCancel = (TextView) getViewById("tv_login_out_cancel");

        ivAdForLoginOut.setOnClickListener(this);
        tvLoginOut.setOnClickListener(this);
        tvLoginOutCancel.setOnClickListener(this);
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND | WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        // Back presses and outside touches no longer close it, so only the logout and cancel
        // buttons end it.
        setCancelable(false);
    }

    @Override
    public void onClick(View view) {
        if (view == ivAdForLoginOut){
//            点击广告后要做数据上报
            SdkApiRequests.getInstance().reportQuitAdClick(activity, loginOutBean.getQuit_ad_id(), new HttpRequestHelper() );
            // The ad click leaves the dialog open.
            MarketJumper.getInstance().openMarketForContext((Context) activity,loginOutBean.getExtends_data());
        }else if (view == tvLoginOut){
            PlatformManager.getInstance().logout(false,false);
            dismiss();
        }else if (view == tvLoginOutCancel){
            dismiss();
            // The listener is cleared after it is told of the cancel, so it is notified at most
            // once per registration.
            SMLoginOutListener logoutListener = PlatformManager.getInstance().getLogoutListener();
            if (logoutListener != null){
                logoutListener.loginOutCancel();
                PlatformManager.getInstance().setLogoutListener((SMLoginOutListener) null);
            }
        }

        // The base onClick has an empty body, so this call adds no behaviour.
        super.onClick(view);
    }

    /**
     * Call before show, so the ad id and link are present when the image is clicked.
     */
    public void setData(LoginOutAdBean adBean) {
        this.loginOutBean = adBean;
        ImageLoader2.getInstance().loadLogoutImage(ivAdForLoginOut,adBean.getQuit_ad_img());
    }
}
