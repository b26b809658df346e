/*
 * Sends form-encoded POST requests with OkHttp. The target comes from the "url" entry of a
 * parameter map, and every other entry becomes a form field. Each entry point stores the map, URL
 * and callback in fields, checks NetworkUtils, validates the values and then picks a header set.
 * Web headers come from addWebHeaders, plain ones from addUserAgentHeader, and both end in
 * addCommonHeaders. The entry points differ in how strict validation is, whether the main-thread
 * handler drives a loading dialog, and which thread runs the callback. After OkHttp reports a
 * result, or when no network is found, the given runnable is removed from TaskManager.
 */
package com.weldania.smsdk.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.weldania.smsdk.ApiKeys;
import com.weldania.smsdk.SdkConstants;
import com.weldania.smsdk.abstrat.OkhttpCallBackListener;
import com.weldania.smsdk.app.MResource;
import com.weldania.smsdk.app.PlatformManager;
import com.weldania.smsdk.manager.TaskManager;
import com.weldania.smsdk.myview.DialogLoadSDK;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpRequestHelper {
	
	/**
	 * Message codes for handler. Both are handled on the main looper because the loading dialog
	 * must be shown and dismissed on the UI thread.
	 */
	protected static final int MSG_SHOW_DIALOG = 0;
	protected static final int MSG_DISMISS_DIALOG = 1;
	
	public OkhttpCallBackListener callback;

	private Activity activity;
	
	public boolean showLoading;
	
	private DialogLoadSDK loadingDialog;
	
	private Handler handler;
	
	public String requestTag;

	public  Map<String,String> params;

	private String url;

	private String sessionToken = "";

	public String userAgent = "";

	private String webUserAgent = "";

	/**
	 * Timeouts are in seconds. request applies all three, requestWithWhitelist applies only write
	 * and connect, and requestSimple applies none.
	 */
	public final static int CONNECT_TIMEOUT =15;
	public final static  int READ_TIMEOUT=10;
	public final static int WRITE_TIMEOUT=10;
	
	public HttpRequestHelper(){
		// The handler is bound to the main looper, so messages sent from OkHttp's callback threads
		// still reach the dialog on the UI thread. Any exception while building or toggling the
		// dialog is logged and swallowed.
		handler = new Handler(Looper.getMainLooper()){

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				try {
					switch (msg.what) {
					case MSG_SHOW_DIALOG:
						
						// Uses the activity stored by the latest request call. Each show message
						// obtains a dialog and replaces the field, so a dismiss only reaches the
						// most recent one.
						loadingDialog = DialogUtil.getInstance().showLoading(activity,
								MResource.getIdByName(activity,"style","X7DialogLoad"));
						if (loadingDialog != null && !loadingDialog.isShowing()) {
							loadingDialog.show();
						}
						break;
					case MSG_DISMISS_DIALOG:
						if (loadingDialog != null && loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
						break;
					}
				} catch (Exception e) {
					LogUtils.error("okhttp dialog 出错");
					LogUtils.error(LogUtils.getStackTrace(e));
				}
			}
		};
	}

    /**
     * Read by request and requestWithWhitelist. requestSimple takes its own flag instead of this
     * field.
     */
    private boolean useJwt = true;

	public void setUseJwt(boolean useJwt) {
		this.useJwt = useJwt;
	}

	public void request(
			final Runnable runnable,
			final Activity activity,
			boolean showLoading,
			Map<String, String> params,
						final OkhttpCallBackListener callback){
		// The map must hold a "url" entry. It serves as the request target and is skipped when the
		// form body is built.
		this.params = params;
		this.url = params.get("url");
		this.activity = activity;
		this.showLoading = showLoading;
		this.callback = callback;
		LogUtils.debug("net success");
		if (NetworkUtils.isNetworkAvailable()) {
			OkHttpClient client = new OkHttpClient.Builder()
					.readTimeout(READ_TIMEOUT, TimeUnit.SECONDS)//设置读取超时时间
					.writeTimeout(WRITE_TIMEOUT,TimeUnit.SECONDS)//设置写的超时时间
					.connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)//设置连接超时时间
					.build();
			FormBody.Builder formBuilder = new FormBody.Builder();
			// A value judged empty by StrUtilsSDK aborts the whole request after a toast, without
			// sending anything or calling callback. A value containing a space only triggers a
			// warning toast and is still sent.
			for (String key : params.keySet()) {
				String s = params.get(key);

				if(StrUtilsSDK.isExitEmptyParameter(s)){
					LogUtils.error("url接口有空参数："+url);
					LogUtils.error("键key:"+key+":"+"值："+s);
					ToastUtils.show(this.activity,key+"所对应的参数为空");
					return;
				}else if(s.contains(" ")){
					ToastUtils.show(activity,key+"所对应的参数前后有空格存在，请去掉"
							,1);
				}
				if (!"url".equals(key))
					formBuilder.add(key, params.get(key));

			}
			// Sent only after validation, so an aborted request never shows the dialog.
			if(showLoading)handler.sendEmptyMessage(MSG_SHOW_DIALOG);
			LogUtils.debug("添加参数成功");
			Request.Builder requestBuilder = new Request.Builder().url(url);
			Request.Builder builder = null;
			// Web headers are chosen when the URL contains either key, and every other URL gets
			// the plain User-Agent header. Both paths then add the JWT and area headers.
			if(url.contains(ApiKeys.signingKey) || url.contains(ApiKeys.sessionKey)){
				builder = addWebHeaders(requestBuilder, useJwt);
			} else{
				builder = addUserAgentHeader(requestBuilder, useJwt);
			}
			// addWebHeaders sets this flag to true while it may fetch the device id. Resetting it
			// here keeps it false for code that reads it after the request is built.
			DeviceInfoUtils.getInstance().useAltVersion = false;
			Request request = builder
					.post(formBuilder.build())//传递请求体
					.build();
			LogUtils.debug("开始网络请求");
			client.newCall(request).enqueue(new Callback(){
				// Runs on OkHttp's background thread, and callback.onFailure is called right here
				// rather than posted to the UI thread.
				@Override
				public void onFailure(Call call, final IOException e) {
					LogUtils.error("访问网络出错："+e);
					callback.onFailure(call, e);
					handler.sendEmptyMessage(MSG_DISMISS_DIALOG);
					TaskManager.getInstance().remove(runnable);
				}
				@Override
				public void onResponse(Call call, Response response) throws IOException {
					LogUtils.debug("访问网络成功");
					// The dismiss message is sent before the body is read. The body bytes are
					// decoded with the platform default charset.
					handler.sendEmptyMessage(MSG_DISMISS_DIALOG);
					byte[] b = response.body().bytes();
					final String res = new String(b);
					// With an activity, onSuccess is posted to its UI thread. Without one, it runs
					// on OkHttp's thread.
					if(null != activity){
						activity.runOnUiThread(new Runnable(){
							@Override
							public void run() {
								callback.onSuccess(call, res);
							}
						});
					}else{
						callback.onSuccess(call, res);
					}
					TaskManager.getInstance().remove(runnable);
				}
			});
		} else{
			// No request is made. The callback gets a failure with a null Call, and the runnable
			// is dropped from TaskManager at once.
			ToastUtils.show(this.activity, "无网络，请检查网络连接设置");
			callback.onFailure(null, new IOException("无网络，请检查网络连接设置"));
			TaskManager.getInstance().remove(runnable);
			handler = null;
		}
	}
	
	/**
	 * Same flow as request, with three differences: empty values are allowed for keys named in
	 * list, the read timeout is left at OkHttp's default, and both callbacks run directly on
	 * OkHttp's thread. A null list returns before anything is sent or reported.
	 */
	public void requestWithWhitelist(
			final Runnable runnable,
			final Activity activity,
			boolean showLoading,
			Map<String, String> params,
            List<String> list,
						final OkhttpCallBackListener callback){
		this.params = params;
		this.url = params.get("url");
		this.activity = activity;
		this.showLoading = showLoading;
		this.callback = callback;
		if(list == null){
			return;
		}
		if(NetworkUtils.isNetworkAvailable()){

			OkHttpClient client = new OkHttpClient()
					.newBuilder()
					.writeTimeout(WRITE_TIMEOUT,TimeUnit.SECONDS)//设置写的超时时间
					.connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)//设置连接超时时间
					.build();

			FormBody.Builder formBuilder = new FormBody.Builder();
			for (String key : params.keySet()) {
				String s = params.get(key);

				if(StrUtilsSDK.isExitEmptyParameter(s)){
					// The list is scanned only for an empty value. If the key is whitelisted, i is
					// set to 1000 to end the scan and the empty value is still sent; reaching the
					// last index without a match aborts. Example with list [a, b] and an empty
					// value for key c: i=0 misses, i=1 is the last index, so the request aborts.
					// An empty list never runs the loop, so every empty value passes.
					for (int i = 0; i < list.size(); i++) {
						String exceptKey = list.get(i);
						if(exceptKey.equals(key)){
					i = 1000;
					}else if(i == list.size()-1){
					LogUtils.error("键key:"+key+":"+"值："+s);
					LogUtils.error("url接口有空参数："+url);
					ToastUtils.show(activity, key+"所对应的参数为空");
					return;
					}
					}
				}else if(s.contains(" ")){
					ToastUtils.show(activity, key+"所对应的参数前后有空格存在，请去掉"
							, 1);
				}
				if (!"url".equals(key))
					formBuilder.add(key, params.get(key));
			}

			if(showLoading)handler.sendEmptyMessage(MSG_SHOW_DIALOG);
	        
			Request.Builder requestBuilder = new Request.Builder().url(url);
			Request.Builder builder = null;
			if(url.contains(ApiKeys.signingKey) || url.contains(ApiKeys.sessionKey)){
				builder = addWebHeaders(requestBuilder, useJwt);
			} else{
				builder = addUserAgentHeader(requestBuilder, useJwt);
			}

			DeviceInfoUtils.getInstance().useAltVersion = false;
			Request request = builder
					.post(formBuilder.build())//传递请求体
					.build();
			client.newCall(request).enqueue(new Callback(){
				@Override
				public void onFailure(Call call, final IOException e) {
					callback.onFailure(call, e);
					handler.sendEmptyMessage(MSG_DISMISS_DIALOG);
					TaskManager.getInstance().remove(runnable);
					handler = null;
				}
				@Override
				public void onResponse(Call call, Response response) throws IOException {
					byte[] b = response.body().bytes();
					final String res = new String(b);
					// Called on OkHttp's thread before the dismiss message is sent, so listeners
					// that touch views must post to the UI thread themselves.
					callback.onSuccess(call, res);
					handler.sendEmptyMessage(MSG_DISMISS_DIALOG);
					TaskManager.getInstance().remove(runnable);
					handler = null;
				}
			});
		} else{
			ToastUtils.show(this.activity, "无网络，请检查网络连接设置");
			callback.onFailure(null, new IOException("无网络，请检查网络连接设置"));
			TaskManager.getInstance().remove(runnable);
			handler = null;
		}
	}
	
	
	/**
	 * requestSimple whose callbacks run on the activity's UI thread.
	 */
	public void requestSimple(final Runnable runnable, final Activity activity, final boolean useJwt,
			Map<String, String> params, final OkhttpCallBackListener callback) {
		// Each outcome is re-posted through activity.runOnUiThread, so activity is dereferenced
		// even when the failure comes from a missing network.
		requestSimple(runnable, useJwt, params, new OkhttpCallBackListener() {
			@Override
			public void onSuccess(final Call call, final String response) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						callback.onSuccess(call, response);
					}
				});
			}

			@Override
			public void onFailure(final Call call, final IOException e) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						callback.onFailure(call, e);
					}
				});
			}
		});
	}

	/**
	 * Quiet variant with no dialog and no toasts. It uses a default OkHttpClient with OkHttp's
	 * stock timeouts and only logs empty or spaced values. Results arrive on OkHttp's thread,
	 * while a missing network is reported on the calling thread.
	 */
	public void requestSimple(
			final Runnable runnable,
			final boolean useJwt,
			Map<String, String> params,
						final OkhttpCallBackListener callback){
		this.params = params;
		this.url = params.get("url");
		this.callback = callback;
		if(NetworkUtils.isNetworkAvailable()){
			OkHttpClient client = new OkHttpClient();
			FormBody.Builder formBuilder = new FormBody.Builder();
			for (String key : params.keySet()) {
				String s = params.get(key);

				if(StrUtilsSDK.isExitEmptyParameter(s)){
					LogUtils.error("url接口有空参数："+url);
					LogUtils.error("键key:"+key+":"+"值："+s);
					return;
				}else if(s.contains(" ")){
					LogUtils.error(key+"所对应的参数前后有空格存在，请去掉");
				}
				if (!"url".equals(key))
					formBuilder.add(key, params.get(key));
			}
			Request.Builder requestBuilder = new Request.Builder().url(url);
			Request.Builder builder = null;
			// Here only URLs containing the pay URL get web headers, not the signing or session
			// keys used by the other entry points.
			if(url.contains(SdkConstants.payUrl)){
				//是支付的接口
				builder = addWebHeaders(requestBuilder, useJwt);
			}else{
				builder = addUserAgentHeader(requestBuilder, useJwt);
			}
			DeviceInfoUtils.getInstance().useAltVersion = false;
			Request request = builder
					.post(formBuilder.build())//传递请求体
					.build();
			client.newCall(request).enqueue(new Callback(){
				@Override
				public void onFailure(Call call, final IOException e) {
					callback.onFailure(call,e);
					TaskManager.getInstance().remove(runnable);
				}
				@Override
				public void onResponse(Call call, Response response) throws IOException {
					byte[] b = response.body().bytes();
					final String res = new String(b);
					callback.onSuccess(call, res);
					TaskManager.getInstance().remove(runnable);
				}
			});
		} else{
			LogUtils.error("无网络，请检查网络连接设置");
			callback.onFailure(null, new IOException("无网络，请检查网络连接设置"));
			TaskManager.getInstance().remove(runnable);
		}
	}
	
	private Request.Builder addUserAgentHeader(
			Request.Builder builder,
			boolean useJwt){
		// The device id is fetched only while userAgent is empty and is then reused by later
		// requests through this instance.
		if(StrUtilsSDK.isExitEmptyParameter(userAgent)){
			userAgent = DeviceInfoUtils.getInstance().getDeviceId2();
		}
		builder.addHeader("User-Agent", userAgent);
		return addCommonHeaders(builder, useJwt);
	}

	private Request.Builder addCommonHeaders(
			Request.Builder builder,
			boolean useJwt){
        // The JWT header is still sent, with an empty value, when no token is stored in shared
        // preferences.
        if(useJwt){
            builder.addHeader("JWT-Encoding", SdkContextUtils.getSharedPrefs().getString("app_jwt_string",""));
        }
		// The area code header is added only while PlatformManager's saveInterState is set. It
		// falls back to the default given here when no code is stored.
		if(PlatformManager.getInstance().saveInterState){
			builder.addHeader("AREA-CODE",SdkContextUtils.getSharedPrefs().getString("system_area_code","886"));
		}
		return builder;
	}
	
	private Request.Builder addWebHeaders(
			Request.Builder builder,
			boolean useJwt){
	    // The flag is raised before getDeviceId2 may be called, and the request-building code
	    // resets it to false once headers are added. webUserAgent is cached separately from
	    // userAgent.
	    DeviceInfoUtils.getInstance().useAltVersion = true;
		if(StrUtilsSDK.isExitEmptyParameter(webUserAgent)){
			webUserAgent = DeviceInfoUtils.getInstance().getDeviceId2();
		}
	    builder.addHeader("User-Agent", webUserAgent);
	    return addCommonHeaders(builder, useJwt);
	}
}
