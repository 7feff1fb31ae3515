/*
 * Serves pages from a fragment list the caller supplies. The page count is the list size, and page
 * i is always the same fragment instance.
 */
package com.misavik.nianhua.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pager over a fixed list of fragments; titles[i] is the title of page i.
 */
public class MyFragmentPagerAdapter extends FragmentPagerAdapter {

    private final List<Fragment> fragments;
    private final String[] titles;

    public MyFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragments, String[] titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A null titles array, or one shorter than the list, gives those pages a null title
        // instead of an index error; for example, 3 fragments with 2 titles leave page 2 untitled.
        if (titles != null && position < titles.length) {
            return titles[position];
        }
        return null;
    }
}
