/*
 * Pages a PagerAdapter over views the caller supplies: the page count comes from the notice list,
 * while each page's view comes from the parallel pageViews list. Both setters must therefore be
 * called with lists in matching order, and pageViews must be at least as long as notices.
 */
package com.weldania.smsdk.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.weldania.smsdk.bean.GameNoticesBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 公告活动适配器
 */
public class GameNoticesPagerAdapter extends PagerAdapter {
    private Context context;
    private List<GameNoticesBean> notices = new ArrayList<>();
    private List<View> pageViews = new ArrayList<>();


    public GameNoticesPagerAdapter(Context context) {
        this.context = context;
    }

    public void setNotices(List<GameNoticesBean> notices) {
        this.notices = notices;
    }

    @Override
    public int getCount() {
        return notices.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page's key object is its view itself, so an identity comparison is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(pageViews.get(position));
        return pageViews.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    public void setPageViews(List<View> pageViews) {
        this.pageViews = pageViews;
    }
}
