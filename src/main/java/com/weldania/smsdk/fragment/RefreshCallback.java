/*
 * Declares a single no-argument refresh hook for implementers to reload their content.
 */
package com.weldania.smsdk.fragment;

public interface RefreshCallback {
    void refresh();
}
