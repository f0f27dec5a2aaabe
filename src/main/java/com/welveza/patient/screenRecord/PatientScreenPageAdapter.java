/*
 * Feeds a ViewPager a list of fragments that can be replaced. `setFragments` first removes every
 * old fragment from the manager and runs that removal at once. It then swaps the list and
 * notifies. Because `getItemPosition` returns `POSITION_NONE`, the pager drops all current pages
 * on that notify and asks `getItem` for new ones.
 */
package com.welveza.patient.screenRecord;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;

import java.util.List;

public class PatientScreenPageAdapter extends FragmentPagerAdapter {
    private FragmentManager fm;
    private List<Fragment> fragments;

    public PatientScreenPageAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fm = fm;
        this.fragments = fragments;
    }

    public void setFragments(List<Fragment> fragments) {
        if (this.fragments != null) {
            // `FragmentPagerAdapter` reuses a fragment it finds already in the manager, so the old
            // ones are removed and the transaction executed right away. Otherwise the pager could
            // show stale fragments instead of the new list.
            FragmentTransaction ft = fm.beginTransaction();
            for (Fragment f : this.fragments) {
                ft.remove(f);
            }
            ft.commit();
            fm.executePendingTransactions();
        }

        this.fragments = fragments;
        notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        // `POSITION_NONE` tells the pager that every existing page is gone, so the whole set is
        // rebuilt on each notify.
        return POSITION_NONE;
    }

    @Override
    public Fragment getItem(int position) {
        // A null list only gives null here, and `getCount` reports 0 in that case.
        return fragments == null ? null : fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.size();
    }

}
