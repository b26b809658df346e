/*
 * Stand-in for xUtils 2's ResponseInfo (not served by any registry): the result handed to
 * RequestCallBack.onSuccess; the caller reads nothing of it.
 */
package com.lidroid.xutils.http;

public class ResponseInfo<T> {
}
