/*
 * Network request callback: success gets the OkHttp Call and the response text, failure gets an
 * exception plus a message.
 */
package com.weldania.smsdk.abstrat;

import okhttp3.Call;

/** 网络请求回调接口 */
public abstract class HttpCallBackListener {

	public abstract void onSuccess(Call call, String result);

	public abstract void onException(Exception e, String message);
}
