/*
 * Binds the sub-account rows of SmallAccountManagerActivity: each row shows a name, and its state
 * flag chooses between a sold look without modify or switch actions and a normal look with both.
 * Modify clicks hand the item and that row's name field to the activity's showModifyDialog. Switch
 * clicks fill one shared switch dialog with the item's guid and name and show it. The layout
 * params object built in the constructor is shared by all rows.
 */
package com.weldania.smsdk.adapter;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldania.smsdk.activity.SmallAccountManagerActivity;
import com.weldania.smsdk.app.MResource;
import com.weldania.smsdk.bean.SmallaccountBean;
import com.weldania.smsdk.myview.SwitchSmallAccountDialog;
import com.weldania.smsdk.utils.SdkContextUtils;
import com.weldania.smsdk.utils.StrUtilsSDK;

public class SmallAccountAdapter extends ItemListAdapter<SmallaccountBean> {
    private SmallAccountManagerActivity activity;
    private SwitchSmallAccountDialog switchDialog;
    private LinearLayout.LayoutParams itemLayoutParams;
    /**
     * Overwritten on every bind, so it holds the field of the most recently bound row, not of any
     * row the user picked.
     */
    public EditText nameEditText;
    private TextView nameView;

    private int itemCount;


    public SmallAccountAdapter(SmallAccountManagerActivity activity, int layout) {
        super(activity, layout);
        this.activity = activity;

        itemLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        itemLayoutParams.weight = 1;
        itemLayoutParams.topMargin = SdkContextUtils.dpToPx(10);
    }

    @Override
    public void bindView(ViewHolder viewHolder, final SmallaccountBean item, int position) {

        LinearLayout itemLayout = (LinearLayout) viewHolder.findView("ll_small_account");
        TextView smallAccountName = (TextView) viewHolder.findView("tv_small_account_name");
        TextView switchAccount = (TextView) viewHolder.findView("tv_switch_account");
        ImageView ivModify = (ImageView) viewHolder.findView("iv_modify_small_account");
        TextView tvSellState = (TextView) viewHolder.findView("tv_sell_state");

        smallAccountName.setText(item.smallaccount_name);
        // Captured per row, so the modify click below passes this row's own field, independent of
        // nameEditText.
        final EditText rowNameEditText = (EditText) viewHolder.findView("et_add_account_name");
        nameEditText = rowNameEditText;

        itemLayout.setLayoutParams(itemLayoutParams);
        //	 1： 出售状态，不能修改、不能切换
        //-1：正常状态
        String is_sell = item.is_sell;
        // "1" means sold: switch hidden, sell label shown and modify hidden. "-1" means normal,
        // and other values leave the recycled row's previous state.
        if ("1".equals(is_sell)) {
            //出售状态
            bindStateViews(itemLayout, switchAccount, tvSellState, View.GONE, getString("x7_sell"), 0, MResource.getIdByName(activity, "drawable", "x7_small_account_sell"));
            ivModify.setVisibility(View.GONE);
        } else if ("-1".equals(is_sell)) {
            //   正常状态
            ivModify.setVisibility(View.VISIBLE);
            bindStateViews(itemLayout, switchAccount, tvSellState, View.VISIBLE, "", 0, MResource.getIdByName(activity, "drawable", "x7_smallaccount_item_back"));
        }

        //点击修改
        ivModify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.showModifyDialog(item, rowNameEditText);
            }
        });

        //点击切换
        switchAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is created on the first switch click and reused, with its title and
                // account data reset before each show.
                if (switchDialog == null) {
                    //切换小号对话框
                    switchDialog = new SwitchSmallAccountDialog(activity, MResource.getIdByName(activity, "style", "X7WhiteDialog"));
                }
                switchDialog.setTitle(activity.getString(getStringId("x7_switch_account")), activity.getString(getStringId("x7_sure_for_switch_account")));
                switchDialog.setSmallAccountData(item.guid, item.smallaccount_name);
                switchDialog.show();
            }
        });
    }

    /**
     * An empty sellState hides the label; otherwise the label shows with the given background
     * resource, and the callers pass 0, which on Android removes the background.
     */
    private void bindStateViews(LinearLayout itemLayout, TextView switchAccount, TextView tvSellState, int visible, String sellState, int sellStateBackground, int itemBackground) {
        switchAccount.setVisibility(visible);
        if (StrUtilsSDK.isExitEmptyParameter(sellState)) {
            tvSellState.setVisibility(View.GONE);
        } else {
            tvSellState.setVisibility(View.VISIBLE);
            tvSellState.setText(sellState);
            tvSellState.setBackgroundResource(sellStateBackground);
        }
        itemLayout.setBackgroundResource(itemBackground);
        itemLayout.invalidate();
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }
}
