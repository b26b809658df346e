/*
 * Shows the current user's small accounts in a list with a header and a footer, loads them through
 * a signed POST request, and switches to the one picked. initViews builds the views, the adapter
 * and the confirmation dialog. onResume reloads the list every time the screen comes back and
 * removes the footer once ten or more accounts are held. switchAccount stores the chosen GUID in
 * preferences under the current username and finishes every registered activity. It then reports
 * through the platform's logout listener, so the host app can clear its own user state.
 */
package com.weldania.smsdk.activity;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lidroid.xutils.http.client.HttpRequest;
import com.weldania.smsdk.app.MResource;
import com.weldania.smsdk.app.PlatformManager;
import com.weldania.smsdk.bean.RegisterBean;
import com.weldania.smsdk.signkey.SignKeyProvider;
import com.weldania.smsdk.signpart.SignPartProvider;
import com.weldania.smsdk.signsalt.SignSaltProvider;
import com.weldania.smsdk.signinfo.SignInfoProvider;
import com.weldania.smsdk.session.UserSessionManager;
import com.weldania.smsdk.myview.MyTitle;
import com.weldania.smsdk.myview.TransitionDialogSDK;
import com.weldania.smsdk.utils.LogUtils;
import com.weldania.smsdk.utils.Md5Utils;
import com.weldania.smsdk.utils.SPUtils;
import com.weldania.smsdk.utils.SmollHaoUtils;
import com.weldania.smsdk.utils.StrUtilsSDK;
import com.weldania.smsdk.utils.ToastUtils;
import com.weldania.smsdk.utils.UIUtilsSDK;

import java.util.LinkedList;
import java.util.List;

/**
 * 小号界面
 */
public class SmollHaoActivitySDK extends BaseActivitySDK {
    ListView accountListView;

    LinearLayout footerView;
    private LinearLayout headerView;
    /**
     * Backing data for the adapter; it starts empty in initViews and switchAccount reads it
     * directly by index.
     */
    List<RegisterBean.Smallaccount> smallAccounts;
    SmallAccountAdapter adapter;
    TransitionDialogSDK switchDialog;
    private String presentId;

    @Override
    public void initViews() {
        setContentView(MResource.getIdByName(getApplication(),"layout","activity_smallhao_sdk"));
        new MyTitle(this).getCenter_title().setText("小号管理");
        accountListView = (ListView) findViewById(MResource.getIdByName(getApplication(),"id","small_userinfo_listview"));
        footerView = (LinearLayout) View.inflate(getApplication(), MResource.getIdByName(getApplication(),"layout","item_foot_xioahao"), null);
        headerView = (LinearLayout) View.inflate(getApplication(), MResource.getIdByName(getApplication(),"layout","item_xiaohao_header"), null);
        // Registers this screen in the shared activity list, so a later switchAccount also
        // finishes it along with the others.
        UIUtilsSDK.addActivity(this);
        footerView.setOnClickListener(new FooterClickListener(this));
        smallAccounts = new LinkedList<>();
        // The list was created empty on the line above, so the footer is always added here;
        // onResume is what removes it once the count reaches ten.
        if(smallAccounts.size() < 10)
            accountListView.addFooterView(footerView);
        accountListView.addHeaderView(headerView);
        if(adapter == null)
            adapter = new SmallAccountAdapter(this);
        accountListView.setAdapter(adapter);
        presentId = SmollHaoUtils.getPresentID();
        switchDialog = new TransitionDialogSDK(this, MResource.getIdByName(getApplication(),"style","WhiteDialog"));
        switchDialog.getTitile().setText("切换提示");
        switchDialog.getMessage().setText("确定要切换小号吗？");
        switchDialog.getCancel().setText("取消");
        switchDialog.getEnsure().setText("确认");
    }

    @Override
    public void bindListeners() {
        accountListView.setOnItemClickListener(new ItemClickListener(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        setCurrentActivity(this);
        // Runs on every resume, not just the first one, so the list is refreshed whenever the user
        // comes back from another screen.
        loadAccountList();
        if(smallAccounts.size() >= 10)
            accountListView.removeFooterView(footerView);
    }

    private void loadAccountList() {
        //联网加载小号列表
        String appkey = PlatformManager.getInstance().getAppkey();
        String mid = UserSessionManager.getInstance().getMid();

        // Both values feed the request and the signature; if either is empty only a toast is shown
        // and no request is sent.
        if(StrUtilsSDK.IsKong(mid,appkey))
            ToastUtils.show(this,"有空参数");
        else{
            String url = "https://developer.gameplatform.example/smallaccount/smallaccount_list";
            params.addBodyParameter("mid", mid);
            params.addBodyParameter("appkey", appkey);
            // The signature is the MD5 of appkey, mid and four provider values, joined in this
            // exact order with no separators and then trimmed; changing the order or any part
            // gives a different digest.
            String sign = Md5Utils.encode(appkey + mid + new SignInfoProvider().getSignInfo() + new SignPartProvider().getSignPart() + new SignSaltProvider().getSignSalt() + new SignKeyProvider().getSignKey()).trim();
            params.addBodyParameter("sign", sign);
            http.send(HttpRequest.HttpMethod.POST, url,
                    params,
                    new AccountListCallback(this)
            );
        }
    }

    /**
     * 根据小号GUID设置切换小号
     * @param position
     */
    private void switchAccount(int position) {
        String guid = smallAccounts.get(position).getGuid();
        // The username is the preference key, so each user keeps one selected small account and a
        // new choice overwrites the old one.
        SPUtils.put(UserSessionManager.getInstance().getUsername(),guid);
        try {
            // Reads the value straight back, and only a non-empty stored GUID goes on to the
            // switch.
            if(!StrUtilsSDK.IsKong(SPUtils.get(UserSessionManager.getInstance().getUsername(), "")
            )){
                adapter.notifyDataSetChanged();
                List<FragmentActivity> activityList = UIUtilsSDK.getActivityList();
                LogUtils.d(activityList.size()+"");
                // Finishes every activity registered through addActivity, including this one, so
                // no open screen still shows the old account.
                for (int i = 0; i < activityList.size(); i++) {
                    LogUtils.d("activityList:" + activityList.get(i));
                    activityList.get(i).finish();
                }
                // The host's onLogoutSuccess handler is where local user info gets cleared, so the
                // next login uses the newly selected account.
                PlatformManager.getInstance().getSMLogoutListener().onLogoutSuccess();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception thrown inside the try, whether from preferences, the adapter or
            // finishing activities, reaches the host as a logout failure carrying the exception's
            // text.
            PlatformManager.getInstance().getSMLogoutListener().onLogoutFailed(e + "");
        }
    }
}
