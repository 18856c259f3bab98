package com.ralririx.bit.adapter;

import androidx.fragment.app.n;

import com.ralririx.bit.fragment.AllThemesFragment;
import com.ralririx.bit.fragment.HomeFragment;
import com.ralririx.bit.fragment.MyCreationsFragment;

/**
 * Pager with three fixed pages.
 */
public class MainPagerAdapter extends n {


    public MainPagerAdapter(androidx.fragment.app.j fm) {
        super(fm);
    }

    @Override
    public int b() {
        return 3;
    }

    @Override
    public androidx.fragment.app.d a(int position) {
        switch (position) {
            case 0:
                return new HomeFragment();
            case 1:
                return new AllThemesFragment(true,2);
            case 2:
                return new MyCreationsFragment();
        }
        // Reached only for positions outside 0 to 2.
        return new AllThemesFragment(true,3);
    }

}
