/*
 * Supplies the three pages of a view pager: position 0 is the postcard fragment, 1 the help
 * fragment and 2 the personal fragment, each taken from its class's getInstance.
 */
package com.drarilia.ui.common.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.drarilia.ui.common.fragment.HelpFragment;
import com.drarilia.ui.common.fragment.PersonalFragment;
import com.drarilia.ui.common.fragment.PostcardFragment;

public class MainPageFragmentAdapter extends FragmentPagerAdapter {

    public MainPageFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        // Any other position leaves fragment null; getCount keeps positions within 0 to 2.
        switch (position){
            case 0:
                fragment = PostcardFragment.getInstance();
                break;
            case 1:
                fragment = HelpFragment.getInstance();
                break;
            case 2:
                fragment = PersonalFragment.getInstance();
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return 3;
    }
}
