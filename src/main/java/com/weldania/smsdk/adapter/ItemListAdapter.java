package com.weldania.smsdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.weldania.smsdk.app.MResource;

import java.util.ArrayList;
import java.util.List;

/**
 * Base adapter for ListViews and GridViews. Every row is inflated from one layout and bound by the
 * subclass through either bindView(ViewHolder, T, int) or bindItem(ItemHolder, T, int).
 * setItems keeps the caller's list itself, so a caller that changes that list only needs to call
 * notifyDataSetChanged.
 */
public abstract class ItemListAdapter<T> extends BaseAdapter {

    protected Context context;
    private int layoutId;
    private List<T> items = new ArrayList<>();

    public ItemListAdapter(Context context, int layoutId) {
        this.context = context;
        this.layoutId = layoutId;
    }

    public List<T> getItems() {
        return items;
    }

    /**
     * Shows the given list and refreshes the rows. A null list shows no rows.
     */
    public void setItems(List<T> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Appends the given items after the rows already shown.
     */
    public void addItems(List<T> moreItems) {
        if (items == null) {
            items = new ArrayList<>();
        }
        items.addAll(moreItems);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
            holder = new ItemHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }
        bindItem(holder, getItem(position), position);
        return convertView;
    }

    /**
     * Binds one row. By default it hands the row to bindView; a subclass overrides one of the two.
     */
    public void bindItem(ItemHolder holder, T item, int position) {
        bindView(holder, item, position);
    }

    /**
     * Binds one row. Does nothing unless overridden.
     */
    public void bindView(ViewHolder viewHolder, T item, int position) {
    }

    /**
     * Resource id of the string with that name.
     */
    public int getStringId(String name) {
        return MResource.getIdByName(context, "string", name);
    }

    /**
     * Text of the string with that name.
     */
    public String getString(String name) {
        return context.getString(getStringId(name));
    }

    /**
     * Row holder for the bindItem form. It is also a ViewHolder, so both forms share one holder
     * per row.
     */
    public class ItemHolder extends ViewHolder {

        public ItemHolder(View convertView) {
            super(context, convertView);
        }

        public View findViewByName(String idName) {
            return findView(idName);
        }
    }
}
