/*
 * OkHttp-style callback: success carries the Call and the response text, failure the Call and an
 * IOException.
 */
package com.weldania.smsdk.abstrat;

import java.io.IOException;

import okhttp3.Call;

public abstract class OkhttpCallBackListener {

	public abstract void onSuccess(Call call, String response);

	public abstract void onFailure(Call call, IOException e);
}
