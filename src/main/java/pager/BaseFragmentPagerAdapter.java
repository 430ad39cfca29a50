/*
 * Subclasses build each page and its tab by position. getItem hands the page to
 * FragmentPagerAdapter, which calls it only when it has no fragment for that position yet.
 */
package pager;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import page.PageFragment;
import tabs.TabSpec;

/**
 * Pages of a stepper: each position has a fragment page and a tab.
 */
public abstract class BaseFragmentPagerAdapter extends FragmentPagerAdapter {

    protected final Context context;

    public BaseFragmentPagerAdapter(FragmentManager fragmentManager, Context context) {
        // With this behaviour, only the current page is resumed and the others stay started.
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.context = context;
    }

    public abstract PageFragment createFragment(int position);

    public abstract TabSpec createTab(int position);

    @Override
    public Fragment getItem(int position) {
        // The cast throws ClassCastException if the page isn't also a Fragment.
        return (Fragment) createFragment(position);
    }
}
