package com.weldania.smsdk.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.weldania.smsdk.app.MResource;
import com.weldania.smsdk.bean.PayNumData;

import java.util.ArrayList;
import java.util.List;

/**
 * Amount options of ChoosePayNumActivity, shown in a grid. The option named "editText" is shown as
 * an input box for a free amount, every other option as a TextView with its name. The tapped
 * TextView or EditText itself is the view handed to the item click listener.
 */
public class PayNumListAdapter extends BaseRecyclerAdapter<PayNumData> {

    /**
     * While true, option rows take their selected state from the server's is_selected flag.
     */
    private boolean showDefaultSelection = true;
    /**
     * Option views shown selected because of is_selected.
     */
    private List<View> defaultSelectedViews = new ArrayList<>();

    public PayNumListAdapter(Activity activity, int layoutId) {
        super(activity, layoutId);
    }

    @Override
    public int getLayoutId() {
        return MResource.getIdByName(activity, "layout", "x7_item_choose_pay_num");
    }

    @Override
    public void bindItem(ItemViewHolder holder, PayNumData item, int position) {
        // Both views get this adapter as click listener, so onItemClick receives the one tapped.
        TextView numView = holder.findView(MResource.getIdByName(activity, "id", "tv_pay_num"), this);
        EditText inputView = holder.findView(MResource.getIdByName(activity, "id", "et_pay_num"), this);
        int background = MResource.getIdByName(activity, "drawable", "x7_choose_pay_num_bg");
        if ("editText".equals(item.getName())) {
            numView.setVisibility(View.GONE);
            inputView.setVisibility(View.VISIBLE);
            inputView.setBackgroundResource(background);
            inputView.setHint(MResource.getIdByName(activity, "string", "x7_other_pay_num_hint"));
            // Not focusable until tapped, so the first tap is a click. The activity then makes it
            // focusable and opens the keyboard.
            inputView.setFocusable(false);
            inputView.setFocusableInTouchMode(false);
        } else {
            inputView.setVisibility(View.GONE);
            numView.setVisibility(View.VISIBLE);
            numView.setBackgroundResource(background);
            numView.setText(item.getName());
            if (showDefaultSelection) {
                boolean selected = "1".equals(item.getIs_selected());
                numView.setSelected(selected);
                if (selected) {
                    defaultSelectedViews.add(numView);
                }
            }
        }
    }

    /**
     * Called on the first tap. Stops applying is_selected and clears the server's default
     * highlight, since from then on the activity marks the tapped option itself.
     */
    public void disableEditing() {
        showDefaultSelection = false;
        for (View view : defaultSelectedViews) {
            view.setSelected(false);
        }
        defaultSelectedViews.clear();
    }
}
