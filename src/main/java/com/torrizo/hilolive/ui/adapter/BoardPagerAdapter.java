/*
 * Builds a two-page pager whose pages are both BoardListFragment instances, titled from two string
 * resources read once in the constructor. Each fragment receives a "type" argument and the uid
 * given to the constructor under "requid". Pages that leave the screen may be destroyed and
 * rebuilt by the parent class through getItem, so they carry their state only in these arguments.
 */
package com.torrizo.hilolive.ui.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.torrizo.hilolive.R;
import com.torrizo.hilolive.ui.BoardListFragment;

public class BoardPagerAdapter extends FragmentStatePagerAdapter {

    final int PAGE_COUNT = 2;

    private String[] titles;
    int requestUid;

    public BoardPagerAdapter(FragmentManager fm, Context context,int uid) {
        super(fm);
        titles = new String[] {
                context.getResources().getString(R.string.board_day),
                context.getResources().getString(R.string.board_total)
        };
        requestUid = uid;

    }

    @Override
    public Fragment getItem(int position) {
        BoardListFragment fragment = new BoardListFragment();
        Bundle arguments = new Bundle();
        // Position 0 maps to type 1 and any other position to type 2, so with PAGE_COUNT of 2 the
        // second page is type 2.
        arguments.putInt("type", position == 0 ? 1 : 2);
        arguments.putInt("requid",requestUid);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }

    /**
     * Returns the tab title of the given page.
     *
     * @param position The position of the title requested
     * @return A title for the requested page
     */
    @Override
    public CharSequence getPageTitle(int position) {
        // Positions run from 0 to getCount() - 1, which matches the two entries of titles.
        return titles[position];
    }
}
