package com.welveza.medchart.maintab.fragmentNavigator;

import androidx.fragment.app.Fragment;

/**
 * Supplies the pages of a FragmentNavigator: how many, the fragment for a position, and the tag
 * it is kept under.
 */
public interface FragmentNavigatorAdapter {
    Fragment onCreateFragment(int position);

    String getTag(int position);

    int getCount();
}
