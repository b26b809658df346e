package com.weldania.smsdk.abstrat;

/**
 * 
 * SDK注销接口
 *
 */
public abstract class SMLogoutListener {
	/**
	 * 注销成功回调,需在此处处理每个项目独特的操作，将可能存在的本地用户信息清理掉，便于下次切换账号登陆
	 */
	public abstract void onLogoutSuccess();

	/**
	 * 注销失败回调
	 * @param msg 错误信息
	 */
	public abstract void onLogoutFailed(String msg);
}
