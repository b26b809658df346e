/*
 * Reports the SDK initialization result: onSuccess with no data, or onFail with a message.
 */
package com.weldania.smsdk.abstrat;

/** SDK 初始化回调 */
public abstract class SMInitListener {

	public abstract void onSuccess();

	public abstract void onFail(String message);
}
