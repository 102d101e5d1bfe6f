package com.obvetra.widget;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.obvetra.model.CategoryGroup;

import java.util.List;

/**
 * The pages of the main screen: one fragment per category group, titled with the group's name.
 * getItem gives the fragment built for that page.
 */
public class MainFragmentPagerAdapter extends FragmentStatePagerAdapter {
    private final List<Fragment> fragments;
    private final List<CategoryGroup> groups;

    public MainFragmentPagerAdapter(FragmentManager fragmentManager, List<Fragment> fragments, List<CategoryGroup> groups) {
        super(fragmentManager);
        this.fragments = fragments;
        this.groups = groups;
    }

    @Override
    public int getCount() {
        return groups.size();
    }

    @Override
    public Fragment getItem(int idx) {
        return fragments.get(idx);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return groups.get(position).getDescription();
    }
}
