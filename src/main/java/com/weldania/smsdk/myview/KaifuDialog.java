/*
 * Dialog announcing a server opening. setKaifuData fills in a highlighted time, a description and
 * a gid. Tapping the join button hands that gid to MarketJumper and closes the dialog. Closing
 * also finishes an auto-login host activity.
 */
package com.weldania.smsdk.myview;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.weldania.smsdk.activity.AutoLoginActivitySDK;
import com.weldania.smsdk.activity.X7BaseAct2SDK;
import com.weldania.smsdk.app.MResource;
import com.weldania.smsdk.utils.LogUtils;
import com.weldania.smsdk.utils.MarketJumper;
import com.weldania.smsdk.utils.StrUtilsSDK;

public class KaifuDialog extends BaseShowAndDissMisDialog {
    private TextView tvTitleKaifu;
    private TextView tvTitle;
    private TextView tvContent;
    private TextView tvJoinIm;
    private String jumpJsonData;

    public KaifuDialog(@NonNull Context context) {
        // The one-argument form applies the X7WhiteDialogNoBack style, resolved by name.
        this(context, MResource.getIdByName(context, "style", "X7WhiteDialogNoBack"));
    }


    public KaifuDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        initView(context);
    }

    private void initView(Context context) {
        setContentView(MResource.getIdByName(activity, "layout", "x7_kaifu_dialog"));
        tvTitleKaifu = (TextView) getViewById("tv_title_kaifu");
        tvTitle = (TextView) getViewById("tv_title");
        tvContent = (TextView) getViewById("tv_content");
        tvJoinIm = (TextView) getViewById("tv_join_im");
        tvJoinIm.setOnClickListener(this);
    }

    /**
     * 设置开服信息的数据
     *
     * @param time
     * @param icon
     * @param content
     * @param gid
     */
    public void setKaifuData(final String time, String icon, final String content, final String gid) {
        // Time, content and gid are all required; if any is reported empty, the call only logs and
        // leaves the views unchanged.
        if (StrUtilsSDK.isExitEmptyParameter(time, content, gid)) {
            LogUtils.e("设置开服信息数据出错");
            return;
        }
        // View updates are posted to the UI thread, so this method can be called from any thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The time is wrapped in an orange font tag between two string resources; for time
                // "20:00" the HTML is hint1 + <font color='#ff9900'>20:00</font> + hint2.
                tvTitleKaifu.setText(Html.fromHtml(MResource.getString(activity, "kaifu_hint_1") + "<font color='#ff9900'>" + time + "</font>" + MResource.getString(activity, "kaifu_hint2")));
                tvContent.setText(content);
                jumpJsonData = gid;
            }
        });

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // jumpJsonData is only set inside the posted runnable, so a tap before setKaifuData has
        // run passes null to MarketJumper.
        if (v == tvJoinIm) {
            MarketJumper.getInstance().openMarketWithData(activity, jumpJsonData);
            dismiss();
        }
    }


    @Override
    public void dismiss() {
        super.dismiss();
        if (activity instanceof AutoLoginActivitySDK) {
            ((AutoLoginActivitySDK) activity).finishActivity((X7BaseAct2SDK) activity);
        }
    }
}
