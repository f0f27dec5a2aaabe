package com.welveza.medchart.maintab.fragmentNavigator;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

/**
 * Switches the pages of a tab screen inside one container: the page of a position is created on
 * first show (through the adapter) and then only hidden and shown again, under its adapter tag.
 */
public class FragmentNavigator {
    private static final String EXTRA_CURRENT_POSITION = "extra_current_position";

    private final FragmentManager fragmentManager;
    private final FragmentNavigatorAdapter adapter;
    private final int containerViewId;
    private int currentPosition = -1;

    public FragmentNavigator(FragmentManager fragmentManager, FragmentNavigatorAdapter adapter, int containerViewId) {
        this.fragmentManager = fragmentManager;
        this.adapter = adapter;
        this.containerViewId = containerViewId;
    }

    /** Takes back the position saved with the activity's state, if there is one. */
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            currentPosition = savedInstanceState.getInt(EXTRA_CURRENT_POSITION, currentPosition);
        }
    }

    public void showFragment(int position) {
        showFragment(position, false);
    }

    /** With reset, the page is created anew even if it exists. */
    public void showFragment(int position, boolean reset) {
        if (position < 0 || position >= adapter.getCount()) {
            return;
        }
        currentPosition = position;
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (int i = 0; i < adapter.getCount(); i++) {
            Fragment fragment = fragmentManager.findFragmentByTag(adapter.getTag(i));
            if (fragment == null) {
                continue;
            }
            if (i == position && reset) {
                transaction.remove(fragment);
            } else if (i != position) {
                transaction.hide(fragment);
            }
        }
        Fragment fragment = reset ? null : fragmentManager.findFragmentByTag(adapter.getTag(position));
        if (fragment == null) {
            transaction.add(containerViewId, adapter.onCreateFragment(position), adapter.getTag(position));
        } else {
            transaction.show(fragment);
        }
        transaction.commitNowAllowingStateLoss();
    }

    public Fragment getCurrentFragment() {
        return getFragment(currentPosition);
    }

    public Fragment getFragment(int position) {
        if (position < 0 || position >= adapter.getCount()) {
            return null;
        }
        return fragmentManager.findFragmentByTag(adapter.getTag(position));
    }

    public int getCurrentPosition() {
        return currentPosition;
    }
}
