package com.weldania.smsdk.adapter;

import android.content.Context;
import android.view.View;

import com.weldania.smsdk.app.MResource;

import java.util.HashMap;
import java.util.Map;

/**
 * Holder of one ItemListAdapter row. It finds the row's child views by their id name and keeps
 * them, so a recycled row looks each view up only once.
 */
public class ViewHolder {

    private Context context;
    private View convertView;
    private Map<String, View> views = new HashMap<>();

    public ViewHolder(Context context, View convertView) {
        this.context = context;
        this.convertView = convertView;
    }

    /**
     * Returns the child with the id of that name, or null when the row layout has none.
     */
    public View findView(String idName) {
        View view = views.get(idName);
        if (view == null) {
            view = convertView.findViewById(MResource.getIdByName(context, "id", idName));
            views.put(idName, view);
        }
        return view;
    }
}
