/*
 * Builds leaderboard pages in one of two modes, chosen by the constructor. The one-argument form
 * gives four LeaderboardOuterFragment pages with boardtype 1 to 4. The two-argument form gives two
 * LeaderboardInnerFragment pages with datetype 1 and 2, both carrying the given boardtype.
 * getCount returns the titles array length, so each mode's page count matches its titles.
 */
package com.torrizo.hilolive.ui.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.torrizo.hilolive.ui.LeaderboardInnerFragment;
import com.torrizo.hilolive.ui.LeaderboardOuterFragment;

public class RankingPagerAdapter extends FragmentPagerAdapter {

    int boardType;

    /**
     * Stays true for the one-argument constructor; the two-argument constructor clears it.
     */
    boolean powerBoards = true;
    String[] titles;

    public RankingPagerAdapter(FragmentManager fm) {
        super(fm);
        titles = new String[4];
        titles[0] = "魅力榜";
        titles[1] = "人气榜";
        titles[2] = "打赏榜";
        titles[3] = "游戏榜";
    }

    public RankingPagerAdapter(FragmentManager fm, int boardType) {
        super(fm);
        powerBoards = false;
        this.boardType = boardType;
        titles = new String[2];
        titles[0] = "日榜";
        titles[1] = "总榜";
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;

        if (powerBoards) {
            LeaderboardOuterFragment powerFragment = new LeaderboardOuterFragment();
            fragment = powerFragment;
            Bundle bundle = new Bundle();
            // Position p maps to boardtype p + 1, e.g. position 2 gives 3; any other position
            // leaves the bundle empty.
            switch (position) {
                case 0:
                    bundle.putInt("boardtype", 1);
                    break;
                case 1:
                    bundle.putInt("boardtype", 2);
                    break;
                case 2:
                    bundle.putInt("boardtype", 3);
                    break;
                case 3:
                    bundle.putInt("boardtype", 4);
                    break;
            }
            powerFragment.setArguments(bundle);
        } else {
            LeaderboardInnerFragment dailyFragment = new LeaderboardInnerFragment();
            fragment = dailyFragment;
            Bundle bundle = new Bundle();
            // Position 0 gives the daily datetype 1 and position 1 the overall datetype 2, both
            // with the same boardtype.
            switch (position) {
                case 0:
                    bundle.putInt("datetype", 1);
                    bundle.putInt("boardtype", boardType);
                    break;
                case 1:
                    bundle.putInt("datetype", 2);
                    bundle.putInt("boardtype", boardType);
                    break;
            }
            dailyFragment.setArguments(bundle);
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

}
