/*
 * Shows support contact details. initView inflates the layout by resource name, titles the screen,
 * registers the activity with UIUtilsSDK and shows a loading indicator, and loadData starts a
 * background task that fetches the contact info. The task's result reaches onDataLoaded, which
 * parses the JSON into a ConnectionInfoBean, keeps it in info and posts it to handler as a Message
 * whose what is 1.
 */
package com.weldania.smsdk.activity;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.google.gson.Gson;
import com.weldania.smsdk.app.MResource;
import com.weldania.smsdk.bean.ConnectionInfoBean;
import com.weldania.smsdk.manager.TaskManager;
import com.weldania.smsdk.myview.MyTitle;
import com.weldania.smsdk.utils.OkHttpUtils;
import com.weldania.smsdk.utils.UIUtilsSDK;

/**
 * 客服详情Activity
 */
public class ConnectionActivitySDK extends BaseActivitySDK {
    /**
     * Holds the same value, 1, that onDataLoaded writes as a literal into message.what.
     */
    private static int loadSuccessWhat = 1;
    TextView qqText;
    TextView telephoneText;
    TextView timeText;
    ConnectionInfoBean info;

    @Override
    public final void initView() {
        setContentView(MResource.getIdByName(getApplication(), "layout", "activity_connection_sdk"));
        new MyTitle(this).getCenter_title().setText("客服");
        UIUtilsSDK.addActivity(this);
        qqText = (TextView) findViewById(MResource.getIdByName(getApplication(), "id", "connection_qq_tv"));
        telephoneText = (TextView) findViewById(MResource.getIdByName(getApplication(), "id", "connection_telephone_tv"));
        timeText = (TextView) findViewById(MResource.getIdByName(getApplication(), "id", "connection_time_tv"));
        showLoading((Activity) this);
    }

    @Override
    public final void loadData() {
        requestConnectionInfo();
    }

    private void requestConnectionInfo() {
        // A fresh OkHttpUtils is built for each request and handed to the task.
        OkHttpUtils okHttpUtils = new OkHttpUtils();
        TaskManager.getInstance().execute(new ConnectionInfoTask(this, okHttpUtils));
    }

    /**
     * 数据加载成功后在回调函数中回调
     */
    protected final void onDataLoaded(String dataString) {
        // Gson throws on malformed JSON, so in that case info keeps its old value and no message
        // is sent.
        info = new Gson().fromJson(dataString, ConnectionInfoBean.class);
        // Message.obtain takes a message from the shared pool instead of allocating a new one.
        Message message = Message.obtain();
        message.obj = info;
        message.what = 1;
        handler.sendMessage(message);
    }

    /**
     * As a field initializer, the handler exists from construction, before any task can call
     * onDataLoaded.
     */
    private Handler handler = new ConnectionHandler(this);
}
