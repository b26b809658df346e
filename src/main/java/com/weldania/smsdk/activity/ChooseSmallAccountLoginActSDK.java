/*
 * Shows the logged-in user's small accounts in a list and logs in with whichever row is tapped,
 * through LoginFlow. The list starts as a copy of the one held in UserInfoHolder. After the add
 * dialog creates an account on the server, refreshSmallAccounts reloads the list and showAccounts
 * swaps it in. A help text fetched by loadSmallAccountNote fills two places: an inline panel,
 * placed under the first row once layout is done, and a one-button dialog. The creatingAccount
 * flag, noteContent and the showAlert preference are the state shared between the dialogs, the
 * click handler and the layout setup.
 */
package com.weldania.smsdk.activity;

import android.annotation.TargetApi;
import android.os.Build;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.weldania.smsdk.SdkApiRequests;
import com.weldania.smsdk.abstrat.LoginListener;
import com.weldania.smsdk.abstrat.OkhttpCallBackListener;
import com.weldania.smsdk.abstrat.SMLoginListener;
import com.weldania.smsdk.adapter.SmallAccountLoginAdapter;
import com.weldania.smsdk.app.MResource;
import com.weldania.smsdk.app.PlatformManager;
import com.weldania.smsdk.bean.Smallaccount;
import com.weldania.smsdk.myview.DialogFor2Button2;
import com.weldania.smsdk.myview.DialogForOneButton;
import com.weldania.smsdk.userdata.UserInfoHolder;
import com.weldania.smsdk.utils.HttpRequestHelper;
import com.weldania.smsdk.utils.LogUtils;
import com.weldania.smsdk.utils.LoginFlow;
import com.weldania.smsdk.utils.SdkContextUtils;
import com.weldania.smsdk.utils.StrUtilsSDK;
import com.weldania.smsdk.utils.ToastUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * 选择小号登入页面，
 */
public class ChooseSmallAccountLoginActSDK extends X7BaseAct2SDK {

    /**
     * Holds the same list that is handed to the adapter, so a click position indexes both alike;
     * showAccounts replaces the list and the adapter items together.
     */
    private List<Smallaccount> smallAccountList;
    private TextView noteText;
    private TextView addAccountText;
    private ListView accountListView;
    private TextView dialogText;
    private ImageView dialogCancel;
    private SmallAccountLoginAdapter accountAdapter;
    private RelativeLayout noteDialogLayout;
    private LoginFlow loginManager;
    /**
     * True while no create request is pending. sureClick sets it false just before calling the
     * server. Both callbacks of createSmallAccount set it back to true, as does the
     * empty-parameter check, so a second confirm in the meantime only shows the count-limit toast.
     */
    private boolean creatingAccount = true;
    /**
     * HTML help text from loadSmallAccountNote. It stays null until that request returns errorno
     * 0.
     */
    private String noteContent;


    @Override
    public String getLayoutName() {
        return "x7_act_choose_smallaccount";
    }


    @Override
    public void initData() {
        super.initData();
        accountAdapter = new SmallAccountLoginAdapter(this, MResource.getIdByName(this, "layout", "x7_item_login_small_account"));

        // The adapter is filled only when the stored list has entries; otherwise the list view
        // starts empty. The screen works on a copy, so clearing it at finish leaves the user's list.
        List<Smallaccount> storedList = UserInfoHolder.getUserInfo().smallaccount_list;
        smallAccountList = storedList == null ? null : new ArrayList<>(storedList);

        if (smallAccountList != null && smallAccountList.size() > 0) {
            accountAdapter.setItems(smallAccountList);
        }

        // The request runs asynchronously. Its reply stores noteContent and posts the rendered
        // text into dialogText. A non-zero errorno leaves both untouched.
        loadSmallAccountNote("-1");
    }

    @Override
    public void initViews() {
        super.initViews();
        noteText = (TextView) findViewByName("tv_small_account_note");
        addAccountText = (TextView) findViewByName("tv_add_account");
        accountListView = (ListView) findViewByName("small_account_list");
        noteDialogLayout = (RelativeLayout) findViewByName("small_dialog");
        dialogText = (TextView) findViewByName("small_dialog_text");

        // ScrollingMovementMethod lets the panel's text scroll inside its fixed bounds when the
        // note is longer than the panel.
        dialogText.setMovementMethod(ScrollingMovementMethod.getInstance());
        dialogCancel = (ImageView) findViewByName("small_dialog_cancel");

        loginManager = new LoginFlow(this);

        accountListView.setAdapter(accountAdapter);
        // Visibility comes from the showAlert preference, which defaults to true. The panel
        // therefore shows until the user closes it once with dialogCancel.
        applyNoteVisibility();

        accountListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position indexes smallAccountList directly, which holds because the
                // adapter was given that same list. Only failure is handled here: it logs the
                // message, shows a toast and closes this screen. The success callback is empty.
                loginManager.loginWithSmallAccount(ChooseSmallAccountLoginActSDK.this, UserInfoHolder.userInfo.member_data.mid,
                        smallAccountList.get(position).guid, UserInfoHolder.userInfo.gid, true, new LoginListener() {
                            @Override
                            public void loginSuccess() {
                            }

                            @Override
                            public void loginFailForOwn(String errorMsg) {
                                LogUtils.e("loginFail" + errorMsg);
                                ToastUtils.show(ChooseSmallAccountLoginActSDK.this, getStringByName("x7_smallaccountLoginfail"));
                                finish();
                            }
                        });
            }
        });

        accountListView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener first means the placement runs only on the first global
                // layout pass, not on every later relayout.
                accountListView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                float itemY = 0;
                float itemX = accountListView.getX();
                float listY = accountListView.getY();
                View firstChild = accountListView.getChildAt(0);
                // With a first row laid out, the panel goes just below it and 20 px in. For
                // example, a list at x=0, y=100 with a 60 px row puts the panel at (20, 160). With
                // no rows yet, the panel sits at the list's own top-left corner.
                if (firstChild != null) {
                    itemY = firstChild.getHeight();
                    itemX += 20;
                }
                noteDialogLayout.setX(itemX);
                noteDialogLayout.setY(listY + itemY);
            }
        });
    }


    @Override
    public void bindClickListeners() {
        super.bindClickListeners();
        noteText.setOnClickListener(this);
        addAccountText.setOnClickListener(this);
        dialogCancel.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == noteText) {
            showNoteDialog();
        } else if (v == addAccountText) {
            showAddAccountDialog();
        } else if (v == dialogCancel) {
            noteDialogLayout.setVisibility(View.GONE);
            // Persisting false keeps the panel hidden on later visits, because applyNoteVisibility reads
            // the same key.
            prefs.edit().putBoolean("showAlert", false).apply();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                SMLoginListener loginListener = PlatformManager.getInstance().getLoginListener();
                if (loginListener != null) {
                    loginListener.onLoginCancell("用户取消了登录");
                    PlatformManager.getInstance().loginInProgress = false;
                }
                break;
        }

        return super.onKeyDown(keyCode, event);
    }

    private void applyNoteVisibility() {
        boolean showAlert = prefs.getBoolean("showAlert", true);
        if (showAlert) {
            noteDialogLayout.setVisibility(View.VISIBLE);
        } else {
            noteDialogLayout.setVisibility(View.GONE);
        }
    }

    public void showNoteDialog() {
        DialogForOneButton dialogForOneButton = new DialogForOneButton(this, MResource.getIdByName(this,
                "style", "X7WhiteDialog")) {
            @Override
            public void sureClick() {
                dismiss();
            }
        };

        // Nothing opens until loadSmallAccountNote has stored noteContent.
        if (noteContent != null) {
            dialogForOneButton.setDataForDialog(getStringByName("x7_smallAccountnote"), Html.fromHtml(noteContent), getStringByName("x7_know"));
            dialogForOneButton.show();
        }
    }

    public void showAddAccountDialog() {
        DialogFor2Button2 dialog = new DialogFor2Button2(this, MResource.getIdByName(this, "style", "X7WhiteDialog")) {
            @Override
            public void sureClick() {
                String smallAccountName = edAddAccount.getText().toString().trim();
                // Rules are checked in order. An empty name only shows a hint. While a request is
                // in flight (creatingAccount false), any name gets the count-limit toast.
                // Otherwise a trimmed name of 1 to 4 characters is sent, so "abcd" is sent and
                // "abcde" gets the naming-rule toast.
                if (StrUtilsSDK.isExitEmptyParameter(smallAccountName)) {
                    ToastUtils.show(ChooseSmallAccountLoginActSDK.this, getStringByName("x7_add_small_account_hint_1"));
                } else {
                    if (creatingAccount) {
                        if (smallAccountName.length() > 0 && smallAccountName.length() <= 4) {
                            // call service
                            creatingAccount = false;
                            String memberId = UserInfoHolder.getUserInfo().member_data.mid;
                            String appKey = PlatformManager.getInstance().getAppKey();
                            // The flag is restored at once here because no request will run whose
                            // callback could restore it.
                            if (StrUtilsSDK.isExitEmptyParameter(memberId, appKey, smallAccountName)) {
                                LogUtils.e("创建小号有空参数");
                                creatingAccount = true;
                            } else {
                                // The dialog is passed on so it is dismissed only after the server
                                // accepts the name. On a server error it stays open and the error
                                // message is shown as a toast.
                                createSmallAccount(smallAccountName, this);
                            }
                        } else {
                            ToastUtils.show(ChooseSmallAccountLoginActSDK.this, getStringByName("x7_small_account_name_rule"));
                        }
                    } else {
                        ToastUtils.show(ChooseSmallAccountLoginActSDK.this, getStringByName("x7_small_account_num_limit"));
                    }
                }
            }

            @Override
            public void cancelClick() {
                dismiss();
            }
        };
        dialog.show();
    }

    private void createSmallAccount(final String smallAccountName, final DialogFor2Button2 dialog) {
        SdkApiRequests.getInstance().addSmallAccount(smallAccountName, new HttpRequestHelper(), this, new OkhttpCallBackListener() {
            @Override
            public void onSuccess(Call call, String json) {
                try {
                    // The flag is reset before parsing, so a malformed reply caught below still
                    // allows another attempt.
                    creatingAccount = true;
                    JSONObject jb = new JSONObject(json);
                    int errno = jb.getInt("errorno");
                    if (errno == 0) {
                        ToastUtils.show(ChooseSmallAccountLoginActSDK.this, getStringByName("x7_add_small_account_succeed"));
                        dialog.dismiss();
                        // After a successful create, the whole list is reloaded from the server
                        // instead of the new account being added locally.
                        refreshSmallAccounts();
                    } else {
                        String errorMsg = jb.getString("errormsg");
                        LogUtils.log("CreateSmallHaoActivitySDK小号信息提交错误：" + errorMsg);
                        ToastUtils.show(ChooseSmallAccountLoginActSDK.this, jb.getString("errormsg"));
                    }
                } catch (Exception e) {
                    LogUtils.log("CreateSmallHaoActivitySDK增加小号出错" + e);
                    LogUtils.e(e.toString());
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                creatingAccount = true;
            }
        });
    }

    private void refreshSmallAccounts() {
        // 刷新
        SdkApiRequests.getInstance().getLoginSmallAccounts(new HttpRequestHelper(), this, new OkhttpCallBackListener() {
            @Override
            public void onSuccess(Call call, String json) {
                try {
                    JSONObject jb = new JSONObject(json);
                    int errno = jb.getInt("errorno");
                    if (errno == 0) {
                        // The list arrives as a JSON string that showAccounts parses with Gson.
                        // optString gives an empty string when the key is absent; Gson turns that
                        // into null, which leaves the current list in place.
                        String accounts = jb.optString("smallaccount_list");
                        showAccounts(accounts);
                        accountAdapter.notifyDataSetChanged();
                    } else {
                        String errorMsg = jb.getString("errormsg");
                        LogUtils.log("CreateSmallHaoActivitySDK刷新小号信息提交错误：" + errorMsg);
                        ToastUtils.show(ChooseSmallAccountLoginActSDK.this, jb.getString("errormsg"));
                    }
                } catch (Exception e) {
                    LogUtils.log("CreateSmallHaoActivitySDK增加小号出错" + e);
                    LogUtils.e(LogUtils.getStackTraceString(e));
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                ToastUtils.show(ChooseSmallAccountLoginActSDK.this, getStringByName("x7_refresh_smallAccountList"));
            }
        });
    }

    private void showAccounts(final String accountStr) {
        final List<Smallaccount> accounts = new Gson().fromJson(accountStr, new TypeToken<List<Smallaccount>>() {
        }.getType());

        // A null or empty parsed list keeps the current list and adapter items unchanged.
        if (accounts == null || accounts.size() == 0) {
            return;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The field and the adapter items are replaced together on the UI thread, so click
                // positions keep matching the rows shown.
                smallAccountList = accounts;
                accountAdapter.setItems(smallAccountList);
            }
        });
    }


    protected void loadSmallAccountNote(String countryCode) {
        // This call goes through the HttpRequestHelper singleton from the utils.http package, not
        // the HttpRequestHelper class imported above.
        com.weldania.smsdk.utils.http.HttpRequestHelper.getInstance().requestSmallAccountIntro(this, countryCode, new OkhttpCallBackListener() {
            @Override
            public void onSuccess(Call call, String json) {
                try {
                    JSONObject jb = new JSONObject(json);
                    int errno = jb.getInt("errorno");
                    if (errno == 0) {
                        noteContent = jb.getString("content");
                        // The text is posted to the main handler so that dialogText is changed on
                        // the main thread. noteContent itself is assigned in the callback before
                        // the post.
                        SdkContextUtils.getMainHandler().post(new Runnable() {
                            @Override
                            @TargetApi(Build.VERSION_CODES.N)
                            public void run() {
                                dialogText.setText(Html.fromHtml(noteContent));
                            }
                        });
                    }
                } catch (Exception e) {
                    LogUtils.e("小号提示内容出错：" + LogUtils.getStackTraceString(e));
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.e("getSDKYunXinGroupInfo出错：" + LogUtils.getStackTraceString(e));
            }
        });
    }

    @Override
    protected void onActivityFinishing() {
        // The copied list is emptied, then it, the list view and the adapter are released as the
        // screen finishes.
        StrUtilsSDK.clear(smallAccountList);
        StrUtilsSDK.setNull(smallAccountList,
                accountListView, accountAdapter);
    }
}
