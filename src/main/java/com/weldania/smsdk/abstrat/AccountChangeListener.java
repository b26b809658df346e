/*
 * Callbacks for saved logins: one deletes a single entry, the other replaces the whole list.
 */
package com.weldania.smsdk.abstrat;

import com.weldania.smsdk.bean.UserLoginInfoBean;

import java.util.List;

public interface AccountChangeListener {
    public void deleteAccount(UserLoginInfoBean userLoginInfoBean);
    public void setAccountList(List<UserLoginInfoBean> list);

}
