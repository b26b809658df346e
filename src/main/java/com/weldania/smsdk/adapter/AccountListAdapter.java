package com.weldania.smsdk.adapter;

import android.content.Context;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldania.smsdk.abstrat.AccountChangeListener;
import com.weldania.smsdk.app.MResource;
import com.weldania.smsdk.bean.UserLoginInfoBean;
import com.weldania.smsdk.db.dao.UserLoginDao;

import java.util.ArrayList;

/**
 * Saved accounts of the account popup on the login screen. Each row shows the user name and a
 * delete button, which removes the account from the store and tells the host screen, when it is
 * an AccountChangeListener.
 */
public class AccountListAdapter extends ItemListAdapter<UserLoginInfoBean> {

    public AccountListAdapter(Context context, int layoutId) {
        super(context, layoutId);
    }

    @Override
    public void bindView(ViewHolder viewHolder, final UserLoginInfoBean item, int position) {
        TextView accountName = (TextView) viewHolder.findView("tv_account_name");
        ImageView deleteAccount = (ImageView) viewHolder.findView("iv_delete_account");
        accountName.setText(item.getUserName());
        deleteAccount.setImageResource(MResource.getIdByName(context, "drawable", "x7_delete_account"));
        deleteAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteAccount(item);
            }
        });
    }

    /**
     * The store keys accounts by the Base64 form of the name, as UserLoginDao.saveUser writes it.
     * The host gets a copy of the remaining list, because it may hold the same list as this
     * adapter and refills its own from the one it is given.
     */
    private void deleteAccount(UserLoginInfoBean item) {
        new UserLoginDao(context).deleteUser(Base64.encodeToString(item.getUserName().getBytes(), Base64.DEFAULT));
        getItems().remove(item);
        notifyDataSetChanged();
        if (context instanceof AccountChangeListener) {
            AccountChangeListener listener = (AccountChangeListener) context;
            listener.deleteAccount(item);
            listener.setAccountList(new ArrayList<>(getItems()));
        }
    }
}
