/*
 * Serves a list of prebuilt fragments and their titles to a ViewPager by position. The count
 * follows the list it was given.
 */
package com.norvarel.qu.open.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import java.util.List;

public class ImageViewPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Both lists are stored by reference, so later changes to the caller's lists change the pages
     * and the count.
     */
    public ImageViewPagerAdapter(FragmentManager fm, List<Fragment> list, List<CharSequence> title) {
        super(fm);
        this.allList = list;
        this.titles = title;
    }

    List<Fragment> allList = null;
    List<CharSequence> titles = null;

    @Override
    public Fragment getItem(int position) {
        return allList.get(position);
    }

    @Override
    public int getCount() {
        return allList.size();
    }

    /**
     * The state adapter's default removes the fragment and saves its state; this empty override
     * does neither for pages scrolled away.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

}
