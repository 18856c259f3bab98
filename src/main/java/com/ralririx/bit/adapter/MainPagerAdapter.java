/*
 * Supplies the main screen's three pages (home, all themes and creations), building a new fragment
 * each time the pager asks for one.
 */
package com.ralririx.bit.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.ralririx.bit.fragment.AllThemesFragment;
import com.ralririx.bit.fragment.HomeFragment;
import com.ralririx.bit.fragment.MyCreationsFragment;

public class MainPagerAdapter extends FragmentPagerAdapter {


    public MainPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new HomeFragment();
            case 1:
                return new AllThemesFragment(true,2);
            case 2:
                return new MyCreationsFragment();
        }
        // Reached only for positions outside 0 to 2, which a count of 3 does not produce.
        return new AllThemesFragment(true,3);
    }

}
