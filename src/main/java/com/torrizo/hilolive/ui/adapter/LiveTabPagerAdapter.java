/*
 * Supplies the three pages of a live tab: two LiveListFragment pages and one NearListFragment
 * page, titled from string resources. getItem creates each fragment once and keeps it in a field,
 * so later calls for that position return the same instance. The two list pages carry an ARG_PAGE
 * argument of 0 or 1.
 */
package com.torrizo.hilolive.ui.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;

import com.torrizo.hilolive.R;
import com.torrizo.hilolive.ui.LiveListFragment;
import com.torrizo.hilolive.ui.NearListFragment;

public class LiveTabPagerAdapter extends FragmentPagerAdapter {

    private Context context;
    private LiveListFragment followingFragment; // 关注
    private LiveListFragment hotFragment; // 热播
    private NearListFragment nearbyFragment; // 附近
    private String[] titles;

    final int pageCount = 3;

    public LiveTabPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;

        titles = new String[3];
        titles[0] = context.getResources().getString(R.string.following);
        titles[1] = context.getResources().getString(R.string.hot);
        titles[2] = context.getResources().getString(R.string.recommand);
    }

    @Override
    public Fragment getItem(int position) {
        Log.d("HiloLiveTabAdapter", "position: " + position);
        // A fresh bundle is built on every call but only attached when a fragment is first
        // created.
        Bundle bundle = new Bundle();

        if (position == 0) { // 关注
            if (followingFragment == null) {
                followingFragment = new LiveListFragment();
                bundle.putInt("ARG_PAGE", 0);
                followingFragment.setArguments(bundle);
            }
            return followingFragment;
        } else if (1 == position) { // 热门
            if(hotFragment == null) {
                hotFragment = new LiveListFragment();
                bundle.putInt("ARG_PAGE", 1);
                hotFragment.setArguments(bundle);
            }
            return hotFragment;
        } else { // 附近
            if(nearbyFragment == null) {
                nearbyFragment = new NearListFragment();
            }
            return nearbyFragment;
        }
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles are indexed directly, so a position outside 0 to 2 throws
        // ArrayIndexOutOfBoundsException.
        return titles[position];
    }

}
