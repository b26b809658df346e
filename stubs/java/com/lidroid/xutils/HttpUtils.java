/*
 * Stand-in for the xUtils 2 HTTP client (not served by any registry). UpdateVersionService
 * declares a field of this type and downloads the update package through download(); the real
 * work is handed to OkHttp, and the callbacks run on the main thread as xUtils runs them.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpUtils {
    private final OkHttpClient client = new OkHttpClient();
    private final Handler main = new Handler(Looper.getMainLooper());

    /** GETs url into the file target, reporting progress through callback.onLoading. */
    public HttpHandler<File> download(String url, final String target, final RequestCallBack<File> callback) {
        Call call = client.newCall(new Request.Builder().url(url).build());
        final HttpHandler<File> handler = new HttpHandler<File>(call);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(callback, new HttpException(e), e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        fail(callback, new HttpException(response.code() + " " + response.message()), response.message());
                        return;
                    }
                    final long total = response.body().contentLength();
                    File file = new File(target);
                    if (file.getParentFile() != null) {
                        file.getParentFile().mkdirs();
                    }
                    InputStream in = response.body().byteStream();
                    OutputStream out = new FileOutputStream(file);
                    byte[] buf = new byte[4096];
                    long done = 0;
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                        done += n;
                        final long current = done;
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onLoading(total, current, false);
                            }
                        });
                    }
                    out.close();
                    // The info handed to onSuccess is empty, whereas the ResponseInfo xUtils
                    // passes carries the downloaded File as its result.
                    final ResponseInfo<File> info = new ResponseInfo<File>();
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(info);
                        }
                    });
                } catch (IOException e) {
                    fail(callback, new HttpException(e), e.toString());
                } finally {
                    response.close();
                }
            }
        });
        return handler;
    }

    private void fail(final RequestCallBack<File> callback, final HttpException error, final String msg) {
        main.post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(error, msg);
            }
        });
    }
}
