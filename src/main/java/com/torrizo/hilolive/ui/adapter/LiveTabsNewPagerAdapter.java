/*
 * Supplies three pager pages: two LiveListFragment pages and one NearListFragment page, with fixed
 * literal titles. Each fragment is created on the first getItem call for its position and kept in
 * a field, so later calls return that same instance. The list pages get ARG_PAGE 0 or 1.
 */
package com.torrizo.hilolive.ui.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;

import com.torrizo.hilolive.ui.LiveListFragment;
import com.torrizo.hilolive.ui.NearListFragment;

public class LiveTabsNewPagerAdapter extends FragmentPagerAdapter {
    private Context context;
    private LiveListFragment followingFragment; // 关注
    private LiveListFragment hotFragment; // 热播
    private NearListFragment nearbyFragment; // 附近
    private String[] titles;

    final int pageCount = 3;

    public LiveTabsNewPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;

        titles = new String[3];
        titles[0] = "关注";
        titles[1] = "热门";
        titles[2] = "附近";
    }

    @Override
    public Fragment getItem(int position) {
        Log.d("HiloLiveTabsNewAdapter", "position = " + position);

        // The bundle is only attached when a fragment is first created; later calls discard it.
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
