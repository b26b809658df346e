/*
 * A popup listing saved accounts through AccountListAdapter. Picking a row closes the popup and
 * hands that row's UserLoginInfoBean to the subclass's setAccount. setData fills the list, and a
 * null or empty list dismisses the popup instead of filling it. The close icon only dismisses.
 */
package com.weldania.smsdk.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.weldania.smsdk.adapter.AccountListAdapter;
import com.weldania.smsdk.app.MResource;
import com.weldania.smsdk.bean.UserLoginInfoBean;

import java.util.List;

public abstract class ChooseAccountPopup extends PopupWindow implements View.OnClickListener, AdapterView.OnItemClickListener {

    private Context context;
    private ImageView ivCloseChooseAccount;
    private ListView lvChooseAccount;
    private AccountListAdapter adapter;

    /**
     * Passes a null attribute set down the chain, reaching the three-argument constructor with
     * style 0.
     */
    public ChooseAccountPopup(Context context) {
        this(context,null);
    }

    public ChooseAccountPopup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public ChooseAccountPopup(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    private void initView(Context context) {
        this.context = context;
        View view = LayoutInflater.from(context).inflate(MResource.getIdByName(
                context, "layout", "x7_dialog_choose_account"), null
        );
        setContentView(view);

        ivCloseChooseAccount = (ImageView) view.findViewById(MResource.getIdByName(
                context, "id", "iv_close_choose_account"));
        lvChooseAccount = (ListView) view.findViewById(MResource.getIdByName(
                context, "id", "lv_choose_account"));
        ivCloseChooseAccount.setOnClickListener(this);
        adapter = new AccountListAdapter(context, MResource.getIdByName(
                context, "layout", "x7_item_choose_account"));
        lvChooseAccount.setAdapter(adapter);
        lvChooseAccount.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view == ivCloseChooseAccount){
            dismiss();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        dismiss();
        // Position i indexes the adapter's item list. The item is read after dismiss, and that
        // order does not affect which bean is chosen.
        UserLoginInfoBean item = adapter.getItems().get(i);
        setAccount(item);

    }

    public void setData(List<UserLoginInfoBean> beans) {
        // In this case the adapter is left untouched, so any earlier items remain in it.
        if (beans == null || beans.size() == 0){
            this.dismiss();
            return;
        }
        adapter.setItems(beans);
    }

    public abstract void setAccount(UserLoginInfoBean item);
}
