/*
 * Single-method callback, taking no arguments, that asks the implementer to reload its data.
 */
package com.weldania.smsdk.abstrat;

/** 数据刷新监听 */
public interface RefreshDataListener {

    void refreshData();
}
