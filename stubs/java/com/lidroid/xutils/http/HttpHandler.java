/*
 * Stand-in for xUtils 2's handle on a running HTTP task (not served by any registry).
 * UpdateVersionService keeps a map of them; here it wraps the OkHttp call doing the work.
 */
package com.lidroid.xutils.http;

import okhttp3.Call;

public class HttpHandler<T> {
    private final Call call;

    public HttpHandler(Call call) {
        this.call = call;
    }

    public void cancel() {
        call.cancel();
    }
}
