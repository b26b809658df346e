/*
 * Single-method callback with no arguments, fired for a confirm action.
 */
package com.weldania.smsdk.abstrat;

public interface PasswordComplexityListener {
    void onEnsureClick();
}
