/*
 * Wraps one inflated row view and finds its children, optionally wiring click and long-click
 * listeners on them. When a listener is given, the child receives the row's integer tag, so a
 * shared listener such as the adapter's onClick can tell which row the child belongs to.
 */
package com.weldania.smsdk.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.weldania.smsdk.app.MResource;

import java.util.HashMap;
import java.util.Map;

/**
 * 统一的ViewHolder
 */
public class ItemViewHolder extends RecyclerView.ViewHolder {

    private View rootView;

    private Map<Integer, View> views = new HashMap<>();

    private static int idCounter = 0;

    public ItemViewHolder(View itemView) {
        super(itemView);
        rootView = itemView;
    }

    public static ItemViewHolder create(ViewGroup parent, int layoutId, Context context){
        // attachToRoot is false because RecyclerView attaches the view itself; parent only
        // supplies the layout params.
        View itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        return new ItemViewHolder(itemView);
    }

    /**
     *  查找子View
     */
    public <T extends View> T findView(int id, View.OnClickListener onClickListener, View.OnLongClickListener onLongClickListener) {
        View v = rootView.findViewById(id);
        if(onClickListener != null || onLongClickListener != null) {
            // Requires the root view's tag to already hold an Integer, as set by
            // BaseRecyclerAdapter.bindItemAt, and a child with this id to exist.
            v.setTag((int)rootView.getTag());
        }
        if(onClickListener != null) {
            v.setOnClickListener(onClickListener);
        }
        if(onLongClickListener != null) {
            v.setOnLongClickListener(onLongClickListener);
        }
        // Unchecked cast; a type mismatch surfaces as a ClassCastException where the caller
        // assigns the result.
        return (T) v;
    }

    public <T extends View> T findView(int id, View.OnClickListener onClickListener){
        return findView(id, onClickListener, null);
    }

    public <T extends View> T findView(int id){
        return findView(id, null, null);
    }

    public <T extends View> T findViewByName(Context context, String name){
        return findView(MResource.getIdByName(context,"id",name));
    }
}
