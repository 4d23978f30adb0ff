package co.altetec.lifestrategy.helpers;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

/**
 * Pager adapter of the section screens: one page per tab row, titled with the row's name. Each
 * screen supplies its pages by overriding getItem; to rebuild the pages after the tabs change,
 * the screens set a new adapter on the pager.
 */
public abstract class TabPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Empty until setTabs, so a new adapter shows no pages.
     */
    private ArrayList<NamedRow> tabs = new ArrayList<>();

    public TabPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Keeps the caller's list, not a copy, so later changes to it alter the count and titles.
     */
    public void setTabs(ArrayList<NamedRow> tabs) {
        this.tabs = tabs;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // position must be below getCount.
        return tabs.get(position).getName();
    }
}
