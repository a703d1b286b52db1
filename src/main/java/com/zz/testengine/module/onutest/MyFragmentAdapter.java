/*
 * Feeds a ViewPager from a list of maps, each holding a page title and a Fragment under keys read
 * from string resources. setData and setContext must both be called before the pager queries the
 * adapter, or the lookups fail on null.
 */
package com.zz.testengine.module.onutest;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.zz.testengine.R;

import java.util.List;
import java.util.Map;

public class MyFragmentAdapter extends FragmentPagerAdapter {

    private List<Map<String, Object>> fragmentList;
    private Context context;
    public MyFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setData(List<Map<String, Object>> fragmentList) {
        this.fragmentList = fragmentList;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The map key is the text of the title string resource, so the stored keys must match that
        // text exactly.
        return (CharSequence) fragmentList.get(position).get(context.getResources().getString(R.string.title));
    }

    @Override
    public Fragment getItem(int position) {

        // Returns the Fragment instance stored in the map rather than building a new one.
        return (Fragment) fragmentList.get(position).get(context.getResources().getString(R.string.fragment));
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }


}
