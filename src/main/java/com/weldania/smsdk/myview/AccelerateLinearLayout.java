/*
 * A compound view that inflates a speed-ball layout and lets the user step a speed multiplier down
 * or up through five fixed values. The current step is read from and written back to
 * PlatformManager's shared initStatus, so a new instance starts at the last chosen speed. Each
 * click first checks a saved preference flag. While that flag is true, only a notice dialog
 * appears; otherwise the step moves, the label updates and Speedup.speedup receives the parsed
 * multiplier. setLayoutChangeH sizes the two step buttons from the ball's height.
 */
package com.weldania.smsdk.myview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldania.smsdk.app.MResource;
import com.weldania.smsdk.app.PlatformManager;
import com.weldania.smsdk.plugin.Speedup;
import com.weldania.smsdk.utils.LogUtils;
import com.weldania.smsdk.utils.SdkContextUtils;

public class AccelerateLinearLayout extends LinearLayout implements View.OnClickListener {
    private Context context;
    private TextView tvSpeedCut;
    private TextView tvSpeedUp;
    private TextView tvSpeed;
    //0 0.5倍   1 1倍   2   2倍    3   5倍   4   10倍
    private int index;
    /**
     * The speed step indexes this array, and the chosen entry is both shown on the label and
     * parsed as the float multiplier.
     */
    private String[] speedNum = {"0.5", "1", "2", "5", "10"};

    public AccelerateLinearLayout(Context context) {
        this(context,null);
    }

    public AccelerateLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView(context);
    }

    private void initView(Context context) {
        View inflate = LayoutInflater.from(context).inflate(MResource.getIdByName
                (context, "layout", "x7_speed_ball"), null);
        addView(inflate);

        tvSpeedCut = (TextView) findViewById(MResource.getIdByName
                (context, "id", "tv_speed_cut"));
        tvSpeed = (TextView) findViewById(MResource.getIdByName
                (context, "id", "tv_speed"));
        tvSpeedUp = (TextView) findViewById(MResource.getIdByName
                (context, "id", "tv_speed_up"));
        // initStatus is used directly as an array index, so it must hold 0 to 4 before this view
        // is built.
        index = PlatformManager.getInstance().initStatus;
        tvSpeed.setText("✖ " + speedNum[index]);
        tvSpeedUp.setOnClickListener(this);
        tvSpeedCut.setOnClickListener(this);
        tvSpeed.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // 未关闭提示前，点击只弹出提示
        if (SdkContextUtils.getSharedPrefs().getBoolean("is_show_speed_notice",false)){
            // While the flag is true, every click ends here, including one on the centre label.
            // The dialog's dismiss writes the flag as false, so later clicks change the speed.
            AccelerateNoticeDialog noticeDialog = new AccelerateNoticeDialog(context,MResource.getIdByName(context,"style","X7SpeedBallDialog"));
            noticeDialog.show();
            return;
        }

        if (view == tvSpeedCut) {
            --index;
            // Clamps at the slowest step. A click on the centre label matches neither branch and
            // just re-applies the current speed.
            if (index <= 0) {
                index = 0;
            }
        } else if (tvSpeedUp == view) {
            ++index;
            // 4 is the last index of speedNum, so "10" is the top step.
            if (index > 4) {
                index = 4;
            }
        }

        // Failures from the speed call are only logged. By then the label and the saved initStatus
        // have already been updated.
        try {
            tvSpeed.setText("✖ " + speedNum[index]);
            PlatformManager.getInstance().initStatus = index;
            Speedup.speedup(context, Float.parseFloat(speedNum[index]));
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }

    public void setLayoutChangeH(int ballHeight) {
        // Each button gets half of what is left after reserving 60dp. For example, a 300px ball at
        // a density where 60dp is 90px gives (300-90)/2 = 105px squares. One params object is
        // shared by both buttons.
        int childHieght = (ballHeight - SdkContextUtils.dpToPx(60)) / 2;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.height = childHieght;
        params.width = childHieght;
        tvSpeedUp.setLayoutParams(params);
        tvSpeedCut.setLayoutParams(params);
    }
}
