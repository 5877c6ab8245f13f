/*
 * Shows the received and sent red packet lists as two pages of a ViewPager, with tabs linked to
 * the pager. The pages array and the titles array share one index order, and the adapter reads
 * both by position.
 */
package com.torrizo.hilolive.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;

import com.torrizo.hilolive.R;

/**
 * 我的红包: the received and the sent red packet histories, one tab each.
 */
public class RedPackageActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_red_package);
        ImageButton backButton = (ImageButton) findViewById(R.id.red_package_back_btn);
        TabLayout tabs = (TabLayout) findViewById(R.id.red_package_tabs);
        ViewPager pager = (ViewPager) findViewById(R.id.red_package_pager);
        // Both fragments are created once here, and getItem returns these same instances. Index 0
        // is received and index 1 is sent, matching titles.
        final Fragment[] pages = {new ReceivedRedPacketFragment(), new SentRedPacketFragment()};
        final String[] titles = {getString(R.string.red_packet_received), getString(R.string.red_packet_sent)};
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return pages[position];
            }

            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        // The tabs take their labels from the adapter's getPageTitle, so this must run after
        // setAdapter.
        tabs.setupWithViewPager(pager);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
