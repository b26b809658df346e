/*
 * Base callback set for list items and their child views: every method is a no-op default, so
 * subclasses override only what they need, and the boolean callbacks return true by default.
 */
package com.weldania.smsdk.adapter;

import android.view.View;

public abstract class AdapterEventListener<T> {
    public void onItemClick(View view, T item, int position) {

    }

    public boolean onItemLongClick(View view, T item, int position) {
        return true;
    }

    public void onViewClick(View view, int position, Object extra) {

    }

    public boolean onViewLongClick(View view, int position, Object extra) {
        return true;
    }

    public void onViewTouch(View view, int position, Object extra) {

    }

    public boolean onViewDrag(View view, int position, Object extra) {
        return true;
    }
}
