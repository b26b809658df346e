/*
 * Lets the user add a named sub-account ("小号"). initView binds the name field and submit button,
 * schedules a delayed input task in portrait, and keeps a reference to the session's smallaccount
 * list. onClick validates the name and the account count, locks the button and starts a background
 * create task. addLocalAccount inserts into that same list object, so the change lands in
 * SessionManager's list and not in a copy.
 */
package com.weldania.smsdk.activity;

import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.weldania.smsdk.app.MResource;
import com.weldania.smsdk.app.PlatformManager;
import com.weldania.smsdk.bean.SmallaccountBean;
import com.weldania.smsdk.manager.SessionManager;
import com.weldania.smsdk.manager.TaskManager;
import com.weldania.smsdk.myview.MyTitle;
import com.weldania.smsdk.utils.LogUtils;
import com.weldania.smsdk.utils.OkHttpUtils;
import com.weldania.smsdk.utils.PhoneInfo;
import com.weldania.smsdk.utils.StrUtilsSDK;
import com.weldania.smsdk.utils.ToastUtils;
import com.weldania.smsdk.utils.UIUtilsSDK;

import java.util.List;
import java.util.Timer;

public class CreateSmallHaoActivitySDK extends BaseActivitySDK implements View.OnClickListener {

    EditText nameEdit;
    Button commitButton;
    /**
     * Cleared on the first valid submission so repeated taps do not send duplicate requests;
     * nothing in this class sets it back to true.
     */
    boolean canSubmit = true;
    private List<SmallaccountBean> smallAccounts;

    @Override
    public final void initView() {
        setContentView(MResource.getIdByName(getApplication(), "layout", "activity_create_smallhao_sdk"));
        nameEdit = (EditText) findViewById(MResource.getIdByName(getApplication(), "id", "create_smallhao_username_et"));
        commitButton = (Button) findViewById(MResource.getIdByName(getApplication(), "id", "create_smallhao_commit_btn"));
        MyTitle myTitle = new MyTitle(this);
        myTitle.getCenter_title().setText("添加小号");
        UIUtilsSDK.addActivity(this);
        // Orientation is compared as the string "portrait"; in any other orientation no delayed
        // task is scheduled.
        if ("portrait".equals(PhoneInfo.getPhoneOrientation(this))) {
            scheduleTask();
        }
        smallAccounts = SessionManager.getInstance().smallaccount;
    }

    // 竖屏时延迟500毫秒执行
    private void scheduleTask() {
        // Each call creates its own Timer, and the task fires once after 500 ms.
        Timer timer = new Timer();
        DelayedInputTask task = new DelayedInputTask(this);
        timer.schedule(task, 500);
    }

    @Override
    public final void initListener() {
        commitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == commitButton) {
            final String smallAccountName = nameEdit.getText().toString().trim();
            if(StrUtilsSDK.IsKong(smallAccountName)){
                ToastUtils.show(this,"请输入要添加的小号名称");
                return;
            }
            if (canSubmit) {
                // A null list is treated like a full one. The count is checked before the length,
                // so a 9-character name with 10 existing accounts shows only the count message.
                if (smallAccounts == null || smallAccounts.size() >= 10) {
                    ToastUtils.show(this, "小号数量不能超过10个");
                } else if (smallAccountName.length() <= 0 || smallAccountName.length() > 8) {
                    ToastUtils.show(this, "亲，小号的名称不能大于8个字符！");
                } else {
                    // The lock and grey colour are applied before mid and appkey are checked, and
                    // they stay applied when that check fails and only a log line is written.
                    canSubmit = false;
                    commitButton.setBackgroundColor(Color.parseColor("#cccccc"));
                    // member_data must already be non-null in SessionManager when the button is
                    // pressed.
                    final String mid = SessionManager.getInstance().member_data.mid;
                    final String appkey = PlatformManager.getInstance().getAppkey();
                    if(!StrUtilsSDK.IsKong(mid,appkey,smallAccountName)){
                        createSmallAccount(mid,appkey,smallAccountName);
                    }else{
                        LogUtils.e("创建小号有空参数");
                    }
                }
            }
        }
    }

    /**
     * 创建小号
     */
    private void createSmallAccount(final String mid,final String appkey,final String smallAccountName) {
        OkHttpUtils okHttpUtils = new OkHttpUtils();
        TaskManager.getInstance().execute(new CreateSmallAccountTask(this,okHttpUtils,mid,appkey,smallAccountName));
    }

    /**
     * Builds the local entry with is_sell "-1" and inserts it at index 0, so the newest account
     * heads the list; when the list is null nothing is stored.
     */
    protected final void addLocalAccount(final String guid, final String smallaccount_name) {
        SmallaccountBean sb = new SmallaccountBean();
        sb.guid = guid;
        sb.smallaccount_name = smallaccount_name;
        sb.is_sell = "-1";
        if (smallAccounts != null)
            smallAccounts.add(0, sb);
    }

}
