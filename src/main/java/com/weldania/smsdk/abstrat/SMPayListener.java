/*
 * Payment result callback; failure, success and cancellation each receive an untyped result
 * object.
 */
package com.weldania.smsdk.abstrat;

/** SDK 支付回调 */
public abstract class SMPayListener {

	public abstract void onPayFailed(Object result);

	public abstract void onPaySuccess(Object result);

	public abstract void onPayCancell(Object result);

}
