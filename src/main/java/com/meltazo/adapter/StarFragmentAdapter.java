/*
 * Same fragment-per-page pager adapter as its parent with nothing added, so pages and count come
 * straight from the list passed in.
 */
package com.meltazo.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

/**
 * ViewPager 的页面适配器，每页是列表中的一个 Fragment（与 BillFragmentAdapter 相同）
 */
public class StarFragmentAdapter extends BillFragmentAdapter {

    public StarFragmentAdapter(FragmentManager fm, List<Fragment> fragmentList) {
        super(fm, fragmentList);
    }
}
