/*
 * Lays out a RecyclerView list in three bands: header views, then data items, then footer views.
 * Each adapter position maps to a view type that encodes its band and its index within it: headers
 * get -1, -2, and so on, items get 0, and footers get 1, 2, and so on. onCreateViewHolder and
 * onBindViewHolder pass through createHolder and bindItemAt, which use that type to pick the
 * layout and to call either bindItem for data rows or the onHeaderBind/onFooterBind hooks for the
 * other rows. Each bound row is tagged with its adapter position and gets this adapter as its
 * click and long-click listener. This lets onClick and onLongClick recover the position and
 * forward the event, with the row's data, to a single AdapterEventListener. Mutators of items,
 * headers and footers call a notify method after changing the lists.
 */
package com.weldania.smsdk.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.weldania.smsdk.app.MResource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *
 * 列表适配器基类
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Set by the constructors; createDefaultHolder inflates this layout for every data row.
     */
    private int layoutId = -1;//列表项 布局文件ID

    protected Activity activity;
    /**
     * Data rows; their adapter positions are offset by the number of headers.
     */
    protected List<T> items = new ArrayList<>();
    /**
     * Each entry maps LAYOUT_ID_KEY to a layout id and LAYOUT_DATA_KEY to the object given to
     * onHeaderBind and the listener; list index i corresponds to view type -(i+1).
     */
    private List<Map<String, Object>> headers = new ArrayList<>();//列表头部布局列表
    /**
     * Same entry shape as headers; list index i corresponds to view type i+1.
     */
    private List<Map<String, Object>> footers = new ArrayList<>();//列表底部布局列表

    private static final String LAYOUT_DATA_KEY = "LAYOUT_DATA";
    private static final String LAYOUT_ID_KEY = "LAYOUT_ID";

    /**
     * Receives every click and long click routed through onClick and onLongClick; while null,
     * those events are ignored and long clicks return false.
     */
    private AdapterEventListener<T> onItemClickListener;//列表事件监听器

    /********************* 抽象方法 ***********************/
    /**
     * 获取列表项布局文件ID
     */
    public abstract int getLayoutId();

    /**
     * position is the index in items, not the adapter position.
     */
    public abstract void bindItem(ItemViewHolder holder, T item, int position);

    /********************* 构造方法 ***********************/
    public BaseRecyclerAdapter(Activity activity, int layoutId) {
        this.activity = activity;
        this.layoutId = layoutId;
    }
    /**
     * activity is assigned before getLayoutId() runs, so a subclass may use it there; fields
     * declared in the subclass still hold their default values at this point.
     */
    public BaseRecyclerAdapter(Activity activity) {
        this.activity = activity;
        this.layoutId = getLayoutId();
    }


    /********************* 重写自定义 ***********************/
    public ItemViewHolder createHolder(ViewGroup parent, int viewType) {
        int layoutId = 0;

        // 根据范围判断要显示的是headers/footers/中间的items
        if(viewType < 0) {
            // Header view type -k maps to list index k-1, so -2 selects headers.get(1).
            layoutId = (int)headers.get(viewType * -1 - 1).get(LAYOUT_ID_KEY);
        }
        if(viewType == 0) {
            layoutId = this.layoutId;
            // Data rows go through createDefaultHolder so that subclasses can override how they
            // are built.
            return createDefaultHolder(parent, viewType);
        }
        if(viewType > 0) {
            // Footer view type k maps to footers.get(k-1).
            layoutId = (int)footers.get(viewType - 1).get(LAYOUT_ID_KEY);
        }
        return ItemViewHolder.create(parent, layoutId, activity);
    }

    public ItemViewHolder createDefaultHolder(ViewGroup parent, int viewType) {
        return ItemViewHolder.create(parent, layoutId, activity);
    }

    public void onHeaderBind(ItemViewHolder holder, int viewType, Object data) {
    }

    public void onFooterBind(ItemViewHolder holder, int viewType, Object data) {
    }

    public void bindItemAt(ItemViewHolder holder, int position) {
        int itemType = getItemViewType(position);//获取列表项类型

        // Holders are recycled, so the tag is rewritten on every bind; onClick, onLongClick and
        // child views wired through ItemViewHolder.findView read it to learn which row was
        // touched.
        holder.itemView.setTag(position);

        // 列表绑定单击,长按事件
        holder.itemView.setOnLongClickListener(this);//设置列表长按事件
        holder.itemView.setOnClickListener(this);

        int dataPosition = getDataPosition(position);//数据项位置

        // 根据不同类型对列表项处理
        if(itemType < 0) {//显示头部
            // For header rows the adapter position equals the header's list index, so it indexes
            // headers directly.
            Object data = headers.get(position).get(LAYOUT_DATA_KEY);
            onHeaderBind(holder, itemType, data);
        }

        if(itemType == 0) {//显示中间列表
            T item = items.get(dataPosition);
            bindItem(holder, item, dataPosition);
        }

        if(itemType > 0) {
            Object data = footers.get(itemType - 1).get(LAYOUT_DATA_KEY);
            onFooterBind(holder, itemType, data);
        }
    }


    @Override
    public int getItemCount() {
        // Example: 2 headers, 3 items and 2 footers give 7 positions.
        return items.size() + headers.size() + footers.size();
    }
    public int getDataCount() {
        return items.size();
    }

    /**
     * 根据itemPosition 获取数据在items中的Position
     */
    private int getDataPosition(int itemPosition)
    {
        // For headers and footers the result equals the view type, which is negative for headers;
        // only data rows get an index into items.
        int itemType = getItemViewType(itemPosition);//该列表项的数据类型
        int dataPosition = 0;
        // 根据不同类型对列表项处理
        if(itemType < 0)
        {
            dataPosition = (itemPosition + 1) * -1;
        }

        if(itemType == 0)
        {
            // Example: with 2 headers, adapter position 3 is items index 1.
            dataPosition = itemPosition - headers.size();
        }

        if(itemType > 0)
        {
            dataPosition = itemPosition - headers.size() - items.size() + 1;
        }

        return dataPosition;

    }

    @Override
    public int getItemViewType(int position) {
        int itemViewType = 0;
        if(headers.size() > 0 && position < headers.size()){
            // Position 0 gives -1 and position 1 gives -2.
            itemViewType = (position + 1) * -1;
        }
        // A position is a footer when it lies within the last footers.size() positions; with 7
        // positions, 2 headers, 3 items and 2 footers, positions 5 and 6 qualify and get 5-2-3+1 =
        // 1 and 2.
        if(footers.size() > 0 && getItemCount() - position <= footers.size()){
            itemViewType = position - headers.size() - items.size() + 1;
        }
        return itemViewType;
    }

    public int addHeader(int layoutId, Object data) {
        Map<String, Object> mp = new HashMap<>();
        mp.put(LAYOUT_ID_KEY, layoutId);
        mp.put(LAYOUT_DATA_KEY, data);
        headers.add(mp);
        notifyDataSetChanged();
        // Returns the new header's view type, which updateHeader and removeHeader accept; removing
        // an earlier header shifts the list index such a value refers to.
        return headers.size() * -1;
    }

    public int addFooter(int layoutId, Object data) {
        Map<String, Object> mp = new HashMap<>();
        mp.put(LAYOUT_ID_KEY, layoutId);
        mp.put(LAYOUT_DATA_KEY, data);
        footers.add(mp);
        notifyDataSetChanged();
        // Returns the new footer's view type, 1 for the first footer, which updateFooter and
        // removeFooter accept.
        return footers.size();
    }

    public int getHeaderCount() {
        return headers.size();
    }
    public int getFooterCount() {
        return footers.size();
    }

    /**
     * Copies the given elements into the existing list; null leaves the adapter with no items.
     */
    public void setData(List<T> data) {
        items.clear();
        if(data != null) {
            items.addAll(data);
        }
        notifyDataSetChanged();
    }

    public void setData(T[] data) {
        // A null or empty array leaves the current items unchanged, unlike passing a null list.
        if (data != null && data.length > 0)
        {
            setData(Arrays.asList(data));
        }

    }

    public void addAll(List<T> data) {
        int start = items.size();
        if(data != null && data.size() > 0) {
            if(items == null) items = new ArrayList<>();
            items.addAll(data);
            notifyItemRangeInserted(start, items.size());
        }
        // A full data-set change is signalled even when nothing was added.
        notifyDataSetChanged();
    }

    public void addAll(T[] data) {
        addAll(Arrays.asList(data));
    }

    public void remove(T item) {
        // Removes only the first element equal to item.
        if(items.contains(item)) {
            int position = items.indexOf(item);
            items.remove(item);
            notifyDataSetChanged();
        }
    }

    public void removeAt(int position) {
        // position is an index into items; values at or beyond its size are ignored.
        if(items != null && items.size() > position) {
            items.remove(position);
            notifyDataSetChanged();
        }
    }

    public void removeAll(List<T> data) {
        // Nothing is removed when data has more elements than items; otherwise each element of
        // data removes at most one equal element.
        if(items != null && data != null && data.size() > 0 && items.size() >= data.size()) {
            for(T item : data){
                if(items.contains(item)) {
                    items.remove(item);
                }
            }
            notifyDataSetChanged();
        }
    }

    public void removeAll(T[] data) {
        if(data != null && data.length > 0) {
            removeAll(Arrays.asList(data));
        }
    }

    public void set(T item, int position) {
        // position is an index into items; out-of-range values are ignored.
        if(position >= 0 && items.size() > position) {
            items.remove(position);
            items.add(position, item);
            notifyDataSetChanged();
        }
    }
    public void add(T item) {
        // Null items are not added.
        if(item != null) {
            if(items == null) {
                items = new ArrayList<>();
            }
            items.add(item);
            notifyDataSetChanged();
        }
    }
    public void add(int pos, T item) {
        if(item != null) {
            if(items == null) {
                items = new ArrayList<>();
            }
            // pos is an index into items and must lie within 0..size, as List.add requires.
            items.add(pos, item);
            notifyDataSetChanged();
        }
    }

    public void clear() {
        if(items != null) {
            items.clear();
            notifyDataSetChanged();
        }
    }

    public void updateHeader(int position, Object data) {
        // position is the view type returned by addHeader: -1 gives index 0 and -2 gives index 1;
        // a header's adapter position equals that index, so the index is what gets notified.
        int index = position * -1 - 1;
        if(headers.size() > index) {
            headers.get(index).put(LAYOUT_DATA_KEY, data);
            notifyItemChanged(index);
        }
    }

    public void removeHeader(int position){
        int index = position * -1 - 1;
        if(headers.size() > index){
            headers.remove(index);
            notifyDataSetChanged();
        }
    }

    public void updateFooter(int position, Object data) {
        int index = position - 1;
        if(footers.size() > index) {
            footers.get(index).put(LAYOUT_DATA_KEY, data);
            // Adapter position is the footer index plus all headers and items; for example, footer
            // type 1 with 2 headers and 3 items is position 5.
            notifyItemChanged(index + getHeaderCount() + items.size());
        }
    }

    public void removeFooter(int position) {
        // position is the footer view type from addFooter, so 1 removes the first footer.
        int pos = position - 1;
        if(footers.size() > pos) {
            footers.remove(pos);
            notifyDataSetChanged();
        }
    }

    protected void show(View view) {
        view.setVisibility(View.VISIBLE);
    }

    protected void hide(View view) {
        view.setVisibility(View.GONE);
    }

    protected void makeInvisible(View view) {
        view.setVisibility(View.INVISIBLE);
    }

    protected void enable(View view) {
        view.setEnabled(true);
    }

    protected void disable(View view) {
        view.setEnabled(false);
    }


    protected Drawable getDrawable2(int res) {
        return activity.getResources().getDrawable(res);
    }

    protected String getString2(int strId) {
        return activity.getResources().getString(strId);
    }

    protected int getColor2(int colorId) {
        return activity.getResources().getColor(colorId);
    }

    public List<T> getData() {
        // The live list is returned, so edits made through it are not signalled to the
        // RecyclerView.
        return items;//取得适配器的数据
    }

    public void setOnItemClickListener(AdapterEventListener<T> onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
    public AdapterEventListener getOnItemClickListener() {
        return onItemClickListener;
    }


    public void onClick(View v) {
        if(onItemClickListener != null) {
            // 取得列表项位置
            int position = 0;
            try {
                // Reads the int tag set by bindItemAt. If that cast throws, for a missing tag or
                // one of another type, the position is read from the keyed tag whose key
                // MResource.getIdByName returns for the string resource recycler_tag.
                position = (int) v.getTag();
            }catch (Exception e)
            {
                position = (int) v.getTag(MResource.getIdByName(activity, "string", "recycler_tag"));
            }

            int itemType = getItemViewType(position);
            int dataPosition = getDataPosition(position);
            if(itemType < 0) {//列表头
                Object data = headers.get(itemType * -1 - 1).get("LAYOUT_DATA");
                // For headers, dataPosition is the negative view type, so the listener gets -1 for
                // the first header.
                onItemClickListener.onViewClick(v, dataPosition, data);
            }
            if(itemType == 0) {//列表中
                onItemClickListener.onItemClick(v, items.get(dataPosition), dataPosition);
            }
            if(itemType > 0) {//列表尾
                Object data = footers.get(itemType - 1).get("LAYOUT_DATA");
                // Footers pass their view type, 1 for the first footer, as the position.
                onItemClickListener.onViewTouch(v, itemType, data);
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {

        if(onItemClickListener != null) {
            int position = 0;
            try {
                position = (int) v.getTag();
            }catch (Exception e)
            {
                position = (int) v.getTag(MResource.getIdByName(activity, "string", "recycler_tag"));
            }
            int itemType = getItemViewType(position);
            int dataPosition = getDataPosition(position);
            if(itemType < 0) {//顶部
                Object data = headers.get(itemType * -1 - 1).get("LAYOUT_DATA");
                // Unlike onClick, header long clicks pass the view type rather than dataPosition.
                return onItemClickListener.onViewLongClick(v, itemType, data);
            }
            if(itemType == 0) {//内容
                return onItemClickListener.onItemLongClick(v, items.get(dataPosition), dataPosition);
            }
            if(itemType > 0) {//尾部
                // For footers dataPosition equals itemType, so this selects the same entry that
                // onClick uses.
                Object data = footers.get(dataPosition - 1).get("LAYOUT_DATA");
                return onItemClickListener.onViewDrag(v, itemType, data);
            }

        }

        // Without a listener, the long click is not consumed.
        return false;

    }


    public Activity getActivity() {
        return activity;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // createHolder's return type is ItemViewHolder, so every holder created here passes this
        // cast.
        bindItemAt((ItemViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

}
