/*
 * Callback reporting a login's outcome: plain success, or failure with a message.
 */
package com.weldania.smsdk.abstrat;

public interface LoginListener {

    void loginSuccess();
    void loginFailForOwn(String msg);
}
