/*
 * Stand-in for xUtils 2's ResponseInfo (not served by any registry): the result handed to
 * RequestCallBack.onSuccess, here only the downloaded file.
 */
package com.lidroid.xutils.http;

public class ResponseInfo<T> {
    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
