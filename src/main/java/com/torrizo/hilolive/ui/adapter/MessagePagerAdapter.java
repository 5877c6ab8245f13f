/*
 * Provides a two-page pager of chat sessions and bulletins, titled from string resources. getItem
 * builds a new fragment on each call: SessionListFragment2 for position 0 and OfficialFragment for
 * any other position. The page count follows the length of the titles array.
 */
package com.torrizo.hilolive.ui.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.torrizo.hilolive.R;
import com.torrizo.hilolive.ui.OfficialFragment;
import com.torrizo.hilolive.ui.SessionListFragment2;

public class MessagePagerAdapter extends FragmentPagerAdapter {

    private String[] titles = new String[2];

    public MessagePagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        titles[0] = context.getResources().getString(R.string.message_chat);
        titles[1] = context.getResources().getString(R.string.message_bulletin);
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls getItem only when it holds no fragment for that position, so
        // fresh instances here are expected.
        Fragment fragment = null;
        if (position == 0) {
            fragment = new SessionListFragment2();
        } else {
            fragment = new OfficialFragment();
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    final int pageCount = 2;
}
