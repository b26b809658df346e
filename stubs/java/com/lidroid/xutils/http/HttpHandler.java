/*
 * Stand-in for xUtils 2's handle on a running HTTP task (not served by any registry).
 * UpdateVersionService keeps a map of them.
 */
package com.lidroid.xutils.http;

public class HttpHandler<T> {
}
