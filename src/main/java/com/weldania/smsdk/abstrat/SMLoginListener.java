/*
 * Login result callback: subclasses must handle success with user info, and failure or
 * cancellation with a reason.
 */
package com.weldania.smsdk.abstrat;

import com.weldania.smsdk.bean.SMUserInfo;

/** SDK 登录回调 */
public abstract class SMLoginListener {

	public abstract void onLoginSuccess(SMUserInfo userInfo);

	public abstract void onLoginFailed(String reason);

	public abstract void onLoginCancell(String reason);

	/**
	 * Both logout overloads default to no-ops, so subclasses override only the one they use.
	 */
	public void onLogoutSuccess(boolean isSuccess){}

	public void onLogoutSuccess(){};
}
