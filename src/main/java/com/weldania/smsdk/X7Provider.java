package com.weldania.smsdk;

import android.support.v4.content.FileProvider;

/**
 * Declares a FileProvider subclass that adds no behaviour of its own to the support library's.
 */
public class X7Provider extends FileProvider {
}
