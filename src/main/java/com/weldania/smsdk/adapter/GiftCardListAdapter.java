/*
 * Binds each gift card row from its state and VIP flag, then turns a tap into one action: a
 * get-code request, a shared-code draw, a clipboard copy, or a switch to the group chat. Requests
 * go through SdkApiRequests with callbacks that parse the JSON reply, treat errorno "0" as
 * success, and show a toast or dialog on the context, which is cast to Activity for this. The two
 * code dialogs are built on first use and reused, and taohaoCardId carries the card of the latest
 * draw to the re-draw button. Section titles depend on the three counts, which must be set before
 * rows are bound. Closing the success dialog, or a success reply without card_item, asks
 * refreshCallback to reload the list.
 */
package com.weldania.smsdk.adapter;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldania.smsdk.SdkApiRequests;
import com.weldania.smsdk.abstrat.OkhttpCallBackListener;
import com.weldania.smsdk.activity.UserCentreActivitySDK;
import com.weldania.smsdk.app.MResource;
import com.weldania.smsdk.bean.GiftCardBean;
import com.weldania.smsdk.fragment.RefreshCallback;
import com.weldania.smsdk.myview.GiftCodeCopyDialog;
import com.weldania.smsdk.myview.TransitionDialogSDK;
import com.weldania.smsdk.utils.HttpRequestHelper;
import com.weldania.smsdk.utils.LogUtils;
import com.weldania.smsdk.utils.MarketJumper;
import com.weldania.smsdk.utils.SdkContextUtils;
import com.weldania.smsdk.utils.StrUtilsSDK;
import com.weldania.smsdk.utils.ToastUtils;

import java.io.IOException;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * Lists the gift cards of the unclaimed tab. The row button follows card_state as on the gift
 * detail page: 1 and 4 receive a code, 2 draws a shared code (淘号), 3 copies the received code,
 * 6 opens the group chat on the message tab. VIP cards lead to QQ or customer service. Section
 * titles come from the three counts set by the caller.
 */
public class GiftCardListAdapter extends ItemListAdapter<GiftCardBean> {
    /**
     * Must be an Activity: the requests and the dialogs use it as such.
     */
    private Context mContext;
    /**
     * Used only by openGroupChat, to reach the message tab's radio button and the message
     * fragment.
     */
    private UserCentreActivitySDK userCentreActivity;
    /**
     * May be null; every use checks it first.
     */
    private RefreshCallback refreshCallback;
    private TransitionDialogSDK codeSucceedDialog;//领取成功对话框
    private TransitionDialogSDK taohaoDialog;//淘号对话框
    /**
     * Card whose shared code the 淘号 dialog shows.
     */
    private String taohaoCardId;

    /**
     * Row counts per section in list order: limited-time, usual, recharge.
     */
    private int limitTimeCount;
    /**
     * Example: counts 2, 3 and 1 put the titles at positions 0, 2 (0 + 2) and 5 (2 + 3).
     */
    private int usualCount;
    private int rechargeCount;

    /**
     * The same context is kept here as mContext and in the base class as context; getString and
     * getStringId use the base copy.
     */
    public GiftCardListAdapter(Context context, UserCentreActivitySDK userCentreActivity, int layout, RefreshCallback refreshCallback) {
        super(context, layout);
        mContext = context;
        this.userCentreActivity = userCentreActivity;
        this.refreshCallback = refreshCallback;
    }

    @Override
    public void bindView(ViewHolder viewHolder, final GiftCardBean cardBean, int position) {
        // The holder caches each view by id name, so a recycled row does not search its layout
        // again.
        TextView giftVip = (TextView) viewHolder.findView("iv_gift_vip");
        TextView giftName = (TextView) viewHolder.findView("tv_gift_name");
        TextView giftState = (TextView) viewHolder.findView("tv_gift_state");
        TextView giftCode = (TextView) viewHolder.findView("tv_gift_gift_code");
        TextView giftClick = (TextView) viewHolder.findView("tv_gift_click");
        RelativeLayout giftBack = (RelativeLayout) viewHolder.findView("rl_gift_back");
        //分类标题
        TextView tvTitle = (TextView) viewHolder.findView("tv_gift_title");

        // Set on every bind because a ListView recycles rows that may still carry another card's
        // views.
        giftBack.setBackgroundResource(MResource.getIdByName(mContext, "drawable", "x7_gift_item_back"));
        // Only the exact string "1" counts as VIP; null or any other value is non-VIP.
        boolean isVip = "1".equals(cardBean.getIs_vip());
        giftVip.setVisibility(isVip ? View.VISIBLE : View.GONE);
        giftName.setText(cardBean.getCardname());

        // The string literals are compared with equals on the literal side, so a null state never
        // throws and falls to the last branches.
        String cardState = cardBean.getCard_state();
        if ("3".equals(cardState)) {
            giftState.setText(getString("x7_already_get_gift"));
        } else {
            // The percentage is appended as sent, with nothing added between label and value.
            giftState.setText(getString("x7_surplus") + cardBean.getSurplus_percentage());
        }
        // A received non-VIP card shows its code.
        if ("3".equals(cardState) && !isVip) {
            giftCode.setVisibility(View.VISIBLE);
            giftCode.setText(getString("x7_get_voucher") + ":" + cardBean.getCard_sn());
        } else {
            giftCode.setVisibility(View.GONE);
        }

        // Every non-gray case uses this default; only a non-VIP state 4 card gets the gray
        // background.
        int clickBack = MResource.getIdByName(mContext, "drawable", "x7_gift_click_bg");
        // The VIP flag decides the label before the state does, so a VIP card in any state reads
        // as contact customer service.
        if (isVip) {
            giftClick.setText(getStringId("x7_contact_customer_Sv"));
        } else if ("2".equals(cardState)) {
            giftClick.setText(getStringId("x7_gift_taohao"));
        } else if ("3".equals(cardState)) {
            giftClick.setText(getStringId("x7_gift_copy"));
        } else {
            // Reached by states 1, 4 and 6, by null and by any other non-VIP value.
            giftClick.setText(getStringId("x7_gift_get"));
            if ("4".equals(cardState)) {
                clickBack = MResource.getIdByName(mContext, "drawable", "x7_gray_gift_bg");
            }
        }
        // Reapplied on each bind so a recycled row does not keep the gray background of an earlier
        // card.
        giftClick.setBackgroundResource(clickBack);

        updateTagVisibility(tvTitle, position);
        // A fresh listener per bind replaces the old one on a recycled button, so the tap always
        // acts on this row's cardBean.
        giftClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCardClick(cardBean);
            }
        });
    }

    /**
     * Dispatches by state alone, except in state 3, where the VIP flag picks between a new request
     * and a copy; states not listed here do nothing.
     */
    private void onCardClick(GiftCardBean cardBean) {
        String cardState = cardBean.getCard_state();
        if ("1".equals(cardState) || "4".equals(cardState)) {
            receiveGift(cardBean.getCardid());
        } else if ("2".equals(cardState)) {
            showGiftCode(cardBean.getCardid());
        } else if ("3".equals(cardState)) {
            if ("1".equals(cardBean.getIs_vip())) {
                receiveGift(cardBean.getCardid());
            } else {
                ClipboardManager cmb = (ClipboardManager) SdkContextUtils.getAppContext().getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(cardBean.getCard_sn());
                // A new copy dialog is built on each tap, unlike the two reused code dialogs.
                GiftCodeCopyDialog copyDialog = new GiftCodeCopyDialog(mContext, MResource.getIdByName(mContext, "style", "X7WhiteDialog"));
                copyDialog.setCardSn(cardBean.getCard_sn());
                copyDialog.show();
            }
        } else if ("6".equals(cardState)) {
            openGroupChat();
        }
    }

    /**
     * 领取礼包. A VIP reply opens QQ (enable_type 1) or customer service (2); otherwise the code is
     * shown. Without card_item the list is refreshed.
     */
    private void receiveGift(String cardId) {
        // The reply is handled in the callback below; any JSON error is caught and only logged, so
        // the user then sees nothing.
        SdkApiRequests.getInstance().getCardSn(new HttpRequestHelper(), mContext, cardId, new OkhttpCallBackListener() {
            @Override
            public void onSuccess(Call call, String response) {
                try {
                    JSONObject jsonobject = new JSONObject(response);
                    String errorno = jsonobject.optString("errorno");
                    if ("0".equals(errorno)) {
                        // optJSONObject gives null both when card_item is missing and when it is
                        // not an object; either case leads to the refresh branch.
                        JSONObject cardSnObj = jsonobject.optJSONObject("card_item");
                        if (cardSnObj != null) {
                            if ("1".equals(cardSnObj.optString("is_vip"))) {
                                String enableType = cardSnObj.optString("enable_type");
                                if ("1".equals(enableType)) {
                                    // The cast needs mContext to be an Activity, as the field
                                    // comment requires.
                                    MarketJumper.getInstance().openUrl((Activity) mContext, cardSnObj.optString("qq_key"));
                                } else if ("2".equals(enableType)) {
                                    // An enable_type other than "1" or "2" leaves the VIP reply
                                    // without any action.
                                    MarketJumper.getInstance().openMarket((Activity) mContext);
                                }
                            } else {
                                showGiftCodeSucceedDialog(cardSnObj.optString("sn"));
                            }
                        } else if (refreshCallback != null) {
                            refreshCallback.refresh();
                        }
                    } else {
                        showReceiveError(jsonobject);
                    }
                } catch (Exception e) {
                    LogUtils.error(LogUtils.stackTraceOf(e));
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure gets the same generic hint for both request kinds.
                ToastUtils.show((Activity) mContext, getString("x7_get_gift_fail_hint"));
            }
        });
    }

    /**
     * 淘号: draws a shared code and shows it in the reused code dialog.
     */
    private void showGiftCode(final String cardId) {
        // The arguments go in the order cardId then context, the reverse of getCardSn.
        SdkApiRequests.getInstance().getRandomCardSn(new HttpRequestHelper(), cardId, mContext, new OkhttpCallBackListener() {
            @Override
            public void onSuccess(Call call, String response) {
                try {
                    JSONObject jsonobject = new JSONObject(response);
                    String errorno = jsonobject.optString("errorno");
                    if ("0".equals(errorno)) {
                        JSONObject cardSnObj = jsonobject.optJSONObject("card_item");
                        String sn = null;
                        if (cardSnObj != null) {
                            sn = cardSnObj.optString("sn");
                        }
                        // Built once; later draws only change the message text and the remembered
                        // card.
                        if (taohaoDialog == null) {
                            initTaohaoDialog();
                        }
                        // The cancel button re-draws for the card of this call.
                        taohaoCardId = cardId;
                        // The message is the x7_gift_code text followed directly by the code,
                        // which the copy button relies on to strip the prefix.
                        taohaoDialog.getMessage().setText(getString("x7_gift_code") + sn);
                        // When the dialog is already open, a re-draw only updates its text in
                        // place.
                        if (!taohaoDialog.isShowing()) {
                            taohaoDialog.show();
                        }
                    } else {
                        showReceiveError(jsonobject);
                    }
                } catch (Exception e) {
                    LogUtils.error(LogUtils.stackTraceOf(e));
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                ToastUtils.show((Activity) mContext, getString("x7_get_gift_fail_hint"));
            }
        });
    }

    /**
     * Copy strips the x7_gift_code prefix that showGiftCode puts before the code; cancel draws
     * another code.
     */
    private void initTaohaoDialog() {
        // Listeners are set once here and read taohaoDialog and taohaoCardId when clicked, so they
        // always use the latest values.
        taohaoDialog = new TransitionDialogSDK(mContext, MResource.getIdByName(mContext, "style", "X7WhiteDialog"));
        taohaoDialog.getTitile().setText(Html.fromHtml(getString("x7_gift_taohao_hint")));
        taohaoDialog.getEnsure().setText(getString("x7_copy"));
        taohaoDialog.getEnsure().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClipboardManager cmb = (ClipboardManager) SdkContextUtils.getAppContext().getSystemService(Context.CLIPBOARD_SERVICE);
                // replace removes every occurrence of the prefix text, not only the leading one.
                cmb.setText(taohaoDialog.getMessage().getText().toString().replace(getString("x7_gift_code"), ""));
                taohaoDialog.dismiss();
            }
        });
        taohaoDialog.getCancel().setText(getString("x7_re_tao"));
        taohaoDialog.getCancel().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //换一个套号
                taohaoDialog.dismiss();
                // Dismisses first, then starts a new request; the dialog reopens only when that
                // reply succeeds.
                showGiftCode(taohaoCardId);
            }
        });
    }

    /**
     * Shows the received code with copy and cancel. Closing it either way refreshes the list,
     * since the card is now received.
     */
    private void showGiftCodeSucceedDialog(String code) {
        // No dialog and no refresh when StrUtilsSDK.isExitEmptyParameter reports the code as
        // empty.
        if (StrUtilsSDK.isExitEmptyParameter(code)) {
            return;
        }
        if (codeSucceedDialog == null) {
            // An anonymous subclass so copy and dismiss can add behaviour; it is created once and
            // reused for later codes.
            codeSucceedDialog = new TransitionDialogSDK(mContext, MResource.getIdByName(mContext, "style", "X7WhiteDialog")) {
                @Override
                public void clickForSure() {
                    ClipboardManager cmb = (ClipboardManager) SdkContextUtils.getAppContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    // The message holds the bare code here, so it is copied without any stripping.
                    cmb.setText(codeSucceedDialog.getMessage().getText().toString());
                    ToastUtils.show((Activity) mContext, GiftCardListAdapter.this.getString("x7_copy_succeed"));
                    // The superclass handling runs only after the copy and the toast.
                    super.clickForSure();
                }

                @Override
                public void dismiss() {
                    super.dismiss();
                    if (refreshCallback != null) {
                        refreshCallback.refresh();
                    }
                }
            };
            codeSucceedDialog.getTitile().setText(getString("x7_get_gift_code_succeed"));
            codeSucceedDialog.getCancel().setText(getString("x7_cancel"));
            codeSucceedDialog.getEnsure().setText(getString("x7_copy"));
            // With setCancelable(false) the back key does not close it, so the user must pick copy
            // or cancel.
            codeSucceedDialog.setCancelable(false);
        }
        // Set on every call because the dialog instance is reused across cards.
        codeSucceedDialog.getMessage().setText(code);
        codeSucceedDialog.show();
    }

    /**
     * A message about phone binding is replaced by the local hint; others are shown as sent.
     */
    private void showReceiveError(JSONObject jsonObject) {
        // optString yields an empty string when errormsg is missing; that matches neither phrase
        // and goes to the else branch.
        String msg = jsonObject.optString("errormsg");
        if (msg.contains("绑定手机") || msg.contains("手机绑定")) {
            ToastUtils.show((Activity) mContext, getString("x7_get_gift_error_hint"));
        } else {
            ToastUtils.show((Activity) mContext, msg);
        }
    }

    /**
     * State 6 gifts are given in the group chat: switch to the message tab, then open the chat,
     * as the user centre does when the gift detail page returns RESULT_OK.
     */
    private void openGroupChat() {
        // Checking the radio button switches to the message tab; the chat opens 1000 ms later
        // through postDelayed2, after the switch.
        userCentreActivity.getMsgTabRadio().setChecked(true);
        SdkContextUtils.postDelayed2(new Runnable() {
            @Override
            public void run() {
                userCentreActivity.getMsgFragment().onChatClick();
            }
        }, 1000);
    }

    /**
     * These setters do not call notifyDataSetChanged, so they must run before the rows are bound
     * or the adapter is refreshed.
     */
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
     * Shows a title only on the first row of a non-empty section.
     */
    private void updateTagVisibility(TextView tvTitle, int position) {
        // 0 means no title; getStringId also returns 0 for an unknown name, which hides the title
        // as well.
        int titleId = 0;
        // The checks run in order, so with limitTimeCount 0 and usualCount 4, position 0 equals
        // limitTimeCount and gets the usual title.
        if (limitTimeCount != 0 && position == 0) {
            titleId = getStringId("x7_gift_for_limit_time");
        } else if (usualCount != 0 && position == limitTimeCount) {
            titleId = getStringId("x7_gift_for_usual");
        } else if (rechargeCount != 0 && position == limitTimeCount + usualCount) {
            titleId = getStringId("x7_gift_for_recharge");
        }
        if (titleId != 0) {
            tvTitle.setText(titleId);
            tvTitle.setVisibility(View.VISIBLE);
        } else {
            tvTitle.setVisibility(View.GONE);
        }
    }
}
