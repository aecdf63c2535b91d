/*
 * Supplies a ViewPager with a caller-supplied list of fragments. Page count is the list size, and
 * each page index returns the fragment at that list index, so page order follows list order.
 */
package com.meltazo.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * ViewPager 的页面适配器，每页是列表中的一个 Fragment
 */
public class BillFragmentAdapter extends FragmentPagerAdapter {

    /**
     * The reference is kept without copying, so later changes the caller makes to the list show up
     * in getCount and getItem.
     */
    private List<Fragment> mFragmentList;

    public BillFragmentAdapter(FragmentManager fm, List<Fragment> fragmentList) {
        super(fm);
        mFragmentList = fragmentList;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragmentList.get(position);
    }

    @Override
    public int getCount() {
        return mFragmentList.size();
    }
}
