/*
 * Binds rows for gift cards the user already holds, each showing the received state, the expiry
 * text and an action button whose click depends on is_vip. A value of "-1" copies the card code to
 * the clipboard and shows it, while "1" asks the server for the VIP gift and follows the link or
 * customer-service route it returns. Three section counts, set by the caller before binding,
 * decide which rows carry a section header. The code dialogs are created lazily and reused across
 * clicks, and a RefreshCallback lets the host reload the list after a normal gift is handled or
 * the success dialog closes. The context must be an Activity, since toasts and jumps cast it.
 */
package com.weldania.smsdk.adapter;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.Html;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldania.smsdk.SdkApiRequests;
import com.weldania.smsdk.abstrat.OkhttpCallBackListener;
import com.weldania.smsdk.app.MResource;
import com.weldania.smsdk.bean.GiftReceiveCardBean;
import com.weldania.smsdk.fragment.RefreshCallback;
import com.weldania.smsdk.myview.DialogForOneButton;
import com.weldania.smsdk.myview.PhoneBindDialog;
import com.weldania.smsdk.myview.TransitionDialogSDK;
import com.weldania.smsdk.utils.ApkInstaller;
import com.weldania.smsdk.utils.HttpRequestHelper;
import com.weldania.smsdk.utils.LogUtils;
import com.weldania.smsdk.utils.MarketJumper;
import com.weldania.smsdk.utils.SdkContextUtils;
import com.weldania.smsdk.utils.StrUtilsSDK;
import com.weldania.smsdk.utils.ToastUtils;

import java.io.IOException;

import okhttp3.Call;

import org.json.JSONObject;

public class GiftReceiveCardAdapter extends ItemListAdapter<GiftReceiveCardBean> {
    private Context mContext;
    private TransitionDialogSDK copyCodeDialog;//复制礼包码对话框
    private TransitionDialogSDK taohaoDialog;//复制套号码对话框
    /**
     * Optional: every use checks it for null before calling refresh.
     */
    private RefreshCallback refreshCallback;

    private PhoneBindDialog phoneBindDialog;//绑定手机号对话框

    public GiftReceiveCardAdapter(Context context, int layout, RefreshCallback refreshCallback) {
        super(context, layout);
        mContext = context;
        this.refreshCallback = refreshCallback;
    }

    @Override
    public void bindView(final ViewHolder viewHolder, final GiftReceiveCardBean cardBean, int position) {
        TextView giftVip = (TextView) viewHolder.findView("iv_gift_vip");
        TextView giftName = (TextView) viewHolder.findView("tv_gift_name");
        TextView giftState = (TextView) viewHolder.findView("tv_gift_state");
        TextView giftCode = (TextView) viewHolder.findView("tv_gift_gift_code");
        TextView giftClick = (TextView) viewHolder.findView("tv_gift_click");
        RelativeLayout giftBack = (RelativeLayout) viewHolder.findView("rl_gift_back");
        //分类标题
        TextView tvTitle = (TextView) viewHolder.findView("tv_gift_title");

        //数据填充
        giftVip.setVisibility(View.GONE);
        giftName.setText(cardBean.getCardname());

        String isVip = cardBean.getIs_vip();
        if ("1".equals(isVip)) {
            // VIP cards get the customer-service label at a smaller 11sp size; any other value,
            // including "-1", gets the copy label.
            giftClick.setText(getStringId("x7_contact_customer_Sv"));
            giftClick.setTextSize(11);
        } else {
            giftClick.setText(getStringId("x7_copy"));
        }
        giftClick.setTextColor(Color.parseColor("#ffffff"));
        giftClick.setBackgroundResource(MResource.getIdByName(mContext, "drawable", "x7_gift_click_bg"));
        giftBack.setBackgroundResource(MResource.getIdByName(mContext, "drawable", "x7_gift_item_back"));
        // Every row here is already received, so the state text and its green color are fixed
        // rather than read from the bean.
        giftState.setText(getString("x7_already_get_gift"));
        giftState.setTextColor(Color.parseColor("#7ac51f"));
        giftCode.setVisibility(View.VISIBLE);
        // The code view is reused to show the expiry time, not the code itself.
        giftCode.setText(cardBean.getExpire_time());

        // Header visibility is recomputed on each bind because row views are recycled between
        // positions.
        updateTagVisibility(tvTitle, giftState, position);
        setCardClickListener(giftClick, cardBean);
    }

    private void setCardClickListener(TextView tvOperate, final GiftReceiveCardBean receiveCardBean) {
        receiveCardBean.getCard_state();
        // is_vip is captured once at bind time; values other than "1" and "-1" leave the click
        // without any effect.
        final String isVip = receiveCardBean.getIs_vip();
        //点击已领取情况
        tvOperate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ("1".equals(isVip)) {
                    //"1": vip礼包可用
                    receiveGift(receiveCardBean);
                } else if ("-1".equals(isVip)) {
                    //-1: 普通领取礼包
                    //复制
                    ClipboardManager cmb = (ClipboardManager) SdkContextUtils.getAppContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    cmb.setText(receiveCardBean.getCard_sn());
                    // The same code just put on the clipboard is shown, so the user sees what was
                    // copied.
                    showCopyCodeDialog(receiveCardBean.getCard_sn());
                }
            }
        });
    }

    /**
     * 领取礼包
     */
    private void receiveGift(final GiftReceiveCardBean receiveCardBean) {
        // Only an errorno of "0" or "-1" is acted on; other codes produce no visible result, and a
        // body that cannot be parsed only logs the stack trace.
        SdkApiRequests.getInstance().getCardSn(new HttpRequestHelper(), mContext, receiveCardBean.getCardid(), new OkhttpCallBackListener() {
            @Override
            public void onSuccess(Call call, String response) {
                try {
                    JSONObject jsonobject = new JSONObject(response);
                    String errorno = jsonobject.optString("errorno");
                    if ("0".equals(errorno)) {
                        // A present card_item marks a VIP result that needs a jump; an absent one
                        // means a normal gift, which is handled by asking the host to reload.
                        JSONObject cardSnObj = jsonobject.optJSONObject("card_item");
                        if (cardSnObj != null) {
                            //VIP礼包
                            final String is_vip = cardSnObj.optString("is_vip");
                            if ("1".equals(is_vip)) {
                                //qq_key = 跳转链接
                                //enable_type 跳转类型：1 跳qq群 2 跳客服
                                String enableType = cardSnObj.optString("enable_type");
                                if ("1".equals(enableType)) {
                                    //跳qq群
                                    String qqKey = cardSnObj.optString("qq_key");
                                    // qq_key is opened as a link through MarketJumper, with the
                                    // context cast to Activity.
                                    MarketJumper.getInstance().openUrl((Activity) mContext, qqKey);
                                } else if ("2".equals(enableType)) {
                                    // Any enable_type other than "1" and "2" falls through with no
                                    // action.
                                    openCustomerService();
                                }
                            }
                        } else if (refreshCallback != null) {
                            //普通礼包
                            refreshCallback.refresh();
                        }
                    } else if ("-1".equals(errorno)) {
                        showReceiveError(jsonobject);
                    }
                } catch (Exception e) {
                    LogUtils.error(LogUtils.stackTraceOf(e));
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure shows a generic failure hint and never triggers a refresh.
                ToastUtils.show((Activity) mContext, getString("x7_get_gift_fail_hint"));
            }
        });
    }

    /**
     * 获取套号并显示复制套号对话框
     */
    private void showGiftCode(final String cardId) {
        // Requests a random code for cardId and shows it in the reusable taohao dialog; a server
        // error goes through showReceiveError, and a network failure has no handling.
        SdkApiRequests.getInstance().getRandomCardSn(new HttpRequestHelper(), cardId, mContext, new OkhttpCallBackListener() {
            @Override
            public void onSuccess(Call call, String response) {
                try {
                    JSONObject jsonobject = new JSONObject(response);
                    String errorno = jsonobject.optString("errorno");
                    if ("0".equals(errorno)) {
                        JSONObject cardSnObj = jsonobject.optJSONObject("card_item");
                        // If card_item is missing, sn stays null, and the string concatenation
                        // below shows the text null after the label.
                        String sn = null;
                        if (cardSnObj != null) {
                            sn = cardSnObj.optString("sn");
                        }
                        if (taohaoDialog == null) {
                            // showTaohaoDialog assigns taohaoDialog, so after this branch the
                            // field is non-null for the lines below.
                            showTaohaoDialog(cardId);
                        }
                        // The message is the localized label followed by the code, for example
                        // label + "AB12"; the copy button strips the label back off.
                        taohaoDialog.getMessage().setText(getString("x7_gift_code") + sn);
                        taohaoDialog.show();
                    } else if ("-1".equals(errorno)) {
                        showReceiveError(jsonobject);
                    }
                } catch (Exception e) {
                    LogUtils.error(LogUtils.stackTraceOf(e));
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {

            }
        });
    }

    /**
     * Builds the dialog once and wires its buttons; it neither sets the message nor shows the
     * dialog, which showGiftCode does after every fetch.
     */
    private void showTaohaoDialog(final String cardid) {
        taohaoDialog = new TransitionDialogSDK(mContext, MResource.getIdByName(mContext, "style", "X7WhiteDialog"));
        taohaoDialog.getTitile().setText(Html.fromHtml(getString("x7_gift_taohao_hint")));
        taohaoDialog.getEnsure().setText(getString("x7_copy"));
        taohaoDialog.getEnsure().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClipboardManager cmb = (ClipboardManager) SdkContextUtils.getAppContext().getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the message with every occurrence of the label removed, so "<label>AB12"
                // yields "AB12".
                cmb.setText(taohaoDialog.getMessage().getText().toString().replace(getString("x7_gift_code"), ""));
                taohaoDialog.dismiss();
            }
        });
        taohaoDialog.getCancel().setText(getString("x7_re_tao"));
        taohaoDialog.getCancel().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //换一个套号
                showGiftCode(cardid);
                // The dialog closes now and is shown again with the new code when the async
                // request answers.
                taohaoDialog.dismiss();
            }
        });
    }

    private void showReceiveError(JSONObject jsonObject) {
        // A missing errormsg becomes an empty string through optString and is toasted as is; only
        // messages mentioning phone binding are replaced by the localized hint.
        String msg = jsonObject.optString("errormsg");
        if (msg.contains("绑定手机")) {
            ToastUtils.show((Activity) mContext, getString("x7_get_gift_error_hint"));
        } else {
            ToastUtils.show((Activity) mContext, msg);
        }
    }

    private void showCopyCodeDialog(final String cardSn) {
        // A fresh dialog is built per click, and its single button just dismisses it.
        DialogForOneButton dialog = new DialogForOneButton(mContext, MResource.getIdByName(mContext, "style", "X7WhiteDialog")) {
            @Override
            public void sureClick() {
                dismiss();
            }
        };
        dialog.setGoneSmallAccountNote();
        dialog.setDataForDialog(getString("x7_gift_code_copy"), cardSn, getString("x7_know"));
        dialog.show();
    }


    private void shareToQq(String url) {
        boolean isQq = ApkInstaller.isPackageInstalled("com.tencent.mobileqq");
        boolean isTengXun = ApkInstaller.isPackageInstalled("com.tencent.minihd.qq");
        boolean isLite = ApkInstaller.isPackageInstalled("com.tencent.qqlite");
        boolean isQqi = ApkInstaller.isPackageInstalled("com.tencent.mobileqqi");
        if (isQq || isTengXun || isLite || isQqi) {
            openQqUrl(url);
        } else {
            ToastUtils.show((Activity) mContext, getString("x7_install_qq_hint"));
        }
    }

    private boolean openQqUrl(String url) {
        Intent intent = new Intent();
        intent.setData(Uri
                .parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D"
                        + url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            SdkContextUtils.startActivity2(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private void openCustomerService() {
        MarketJumper.getInstance().openMarket((Activity) mContext);
    }


    /**
     * Sizes of the three consecutive sections (limited-time, usual, recharge) in list order; the
     * caller must set them before rows bind, or the headers land in the wrong places.
     */
    private int limitTimeCount;
    private int usualCount;
    private int rechargeCount;

    public void setLimitTimeCount(int limitTimeCount) {
        this.limitTimeCount = limitTimeCount;
    }

    public void setUsualCount(int usualCount) {
        this.usualCount = usualCount;
    }

    public void setRechargeCount(int rechargeCount) {
        this.rechargeCount = rechargeCount;
    }

    /**
     * Section starts are 0, limitTimeCount and limitTimeCount + usualCount; the first row of each
     * non-empty section shows its title, and later rows hide it. Example: counts 2, 3, 4 put
     * titles at positions 0, 2 and 5, while positions 1, 3, 4, 6, 7 and 8 hide the title. A
     * position that no block matches leaves the title view unchanged.
     */
    private void updateTagVisibility(TextView tvTitle, TextView giftState, int position) {

        //  如果同时存在
        //      限时体验                    第0条
        //      日常游戏                    第0+限时个数
        //      充值返利                    第0+限时个数+日常个数
        if (limitTimeCount != 0 && position < limitTimeCount) {
            if (position == 0) {
                tvTitle.setText(getStringId("x7_gift_for_limit_time"));
                tvTitle.setVisibility(View.VISIBLE);
            } else {
                tvTitle.setVisibility(View.GONE);
            }
        }

        if (usualCount != 0 && position >= limitTimeCount && position < limitTimeCount + usualCount) {
            if (position == limitTimeCount) {
                tvTitle.setText(getStringId("x7_gift_for_usual"));
                tvTitle.setVisibility(View.VISIBLE);
            } else {
                tvTitle.setVisibility(View.GONE);
            }
        }

        // The recharge block has no upper bound, so every position from its start to the end of
        // the list falls into it.
        if (rechargeCount != 0 && position >= (limitTimeCount + usualCount)) {
            if (position == (limitTimeCount + usualCount)) {
                tvTitle.setText(getStringId("x7_gift_for_recharge"));
                tvTitle.setVisibility(View.VISIBLE);
            } else {
                tvTitle.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Shows a success dialog with the code; an empty code returns without showing anything.
     */
    protected void showGiftCodeSucceedDialog(final String code) {
        if (StrUtilsSDK.isExitEmptyParameter(code)) {
            return;
        }
        // The dialog and its overrides are built once; later calls only refill the title, buttons
        // and message.
        if (copyCodeDialog == null) {
            copyCodeDialog = new TransitionDialogSDK(mContext, MResource.getIdByName(mContext, "style", "X7WhiteDialog")) {
                @Override
                public void clickForSure() {
                    ClipboardManager cmb = (ClipboardManager) SdkContextUtils.getAppContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    String currentCode = getMessage().getText().toString();
                    // Empty message text is neither copied nor announced, but the dialog's own
                    // sure handling still runs through super.
                    if (!StrUtilsSDK.isExitEmptyParameter(currentCode)) {
                        cmb.setText(currentCode);
                        ToastUtils.show((Activity) GiftReceiveCardAdapter.this.mContext, GiftReceiveCardAdapter.this.getString("x7_copy_succeed"));
                    }
                    super.clickForSure();
                }

                @Override
                public void dismiss() {
                    // The host refreshes whenever this dialog is dismissed, whichever path leads
                    // to dismiss.
                    super.dismiss();
                    if (refreshCallback != null) {
                        refreshCallback.refresh();
                    }
                }
            };
        }
        copyCodeDialog.getTitile().setText(getString("x7_get_gift_code_succeed"));
        copyCodeDialog.getCancel().setText(getString("x7_cancel"));
        copyCodeDialog.getEnsure().setText(getString("x7_copy"));
        // Not cancelable, so the back key cannot close it and closing has to go through the
        // dialog's buttons.
        copyCodeDialog.setCancelable(false);
        copyCodeDialog.getMessage().setText(code);
        copyCodeDialog.show();
    }
}
