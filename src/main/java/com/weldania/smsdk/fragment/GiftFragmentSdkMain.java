/*
 * Hosts two child fragments, the unclaimed and the received gift lists, in a ViewPager with a tab
 * indicator. All setup happens in initData, which the base class runs after createView, so the
 * pager and indicator can be found; initViews is empty. Selecting the received tab makes it reload
 * its list.
 */
package com.weldania.smsdk.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.weldania.smsdk.app.MResource;
import com.weldania.smsdk.myview.MyIndicator;
import com.weldania.smsdk.utils.StrUtilsSDK;

import java.util.ArrayList;
import java.util.List;

public class GiftFragmentSdkMain extends BaseFragmentSDK {
    private ViewPager viewPager;
    FragmentStatePagerAdapter pagerAdapter;
    FragmentManager fragmentManager;
    private MyIndicator indicator;
    /**
     * Pages in pager order: index 0 is the unclaimed list and index 1 the received list, matching
     * tabTitles.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private List<String> tabTitles;
    public GiftFragmentSDK giftFragment;
    public GiftFragmentSdkReceived receivedFragment;

    @Override
    public View createView() {
        return View.inflate(hostActivity, MResource.getIdByName(hostActivity, "layout", "x7_fragment_gift_sdk2"), null);
    }

    @Override
    public void initData() {
        super.initData();
        viewPager = (ViewPager) findViewByName("gift_viewpager");
        indicator = (MyIndicator) findViewByName("gift_indicator");
        tabTitles=new ArrayList<>();
        tabTitles.add(MResource.getString(hostActivity,"x7_unclaimed"));
        tabTitles.add(MResource.getString(hostActivity,"x7_already_get_gift"));

        // The child fragments are created once and kept in these fields, so a rebuilt view reuses
        // the same instances.
        if(giftFragment==null){
            giftFragment=new GiftFragmentSDK();
        }
        if(receivedFragment==null){
            receivedFragment=new GiftFragmentSdkReceived();
        }

        // Clearing first keeps the list at two entries when initData runs again for a new view.
        fragments.clear();
        fragments.add(giftFragment);
        fragments.add(receivedFragment);

        // The child fragment manager ties the pages to this fragment's lifecycle, and the adapter
        // returns the stored instances rather than new ones.
        fragmentManager=getChildFragmentManager();
        pagerAdapter=new FragmentStatePagerAdapter(fragmentManager) {
            @Override
            public Fragment getItem(int i) {
                return fragments.get(i);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return tabTitles.get(position);
            }
        };
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                indicator.setCurrentItem(i);
                // Only the received tab reloads on selection; the unclaimed tab keeps its data
                // until refreshed.
                if(fragments.get(i)==receivedFragment){
                    receivedFragment.initData();
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        indicator.setViewPager(viewPager);
    }

    @Override
    public void initViews() {

    }

    @Override
    protected void releaseOnFinish() {
        super.releaseOnFinish();
        StrUtilsSDK.clear(fragments, tabTitles);
        StrUtilsSDK.setNull(fragments, tabTitles, pagerAdapter);
    }
}
