package com.bu.unitedteamfree;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

/**
 * Holds the five tabs, one page each, under a title strip.
 */
public class MainActivity extends FragmentActivity {

    private static final int[] TAB_TITLES = {
            R.string.tab_free, R.string.tab_premium, R.string.tab_htft, R.string.tab_history, R.string.tab_yesterday
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        ViewPager viewPager = findViewById(R.id.pager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                        return new TabFree();
                    case 1:
                        return new TabPremium();
                    case 2:
                        return new TabHtft();
                    case 3:
                        return new TabHistory();
                    default:
                        return new TabYesterday();
                }
            }

            @Override
            public int getCount() {
                return TAB_TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(TAB_TITLES[position]);
            }
        });
    }

    /**
     * The premium and HT/FT tabs start Google Play's purchase screen from this activity, so its
     * result is handed on to the tabs; each billing helper takes only its own request code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
