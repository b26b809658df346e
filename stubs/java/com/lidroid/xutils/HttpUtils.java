/*
 * Stand-in for the xUtils 2 HTTP client (not served by any registry). UpdateVersionService
 * declares a field of this type.
 */
package com.lidroid.xutils;

public class HttpUtils {
}
