/*
 * Supplies a fragment-hosted ViewPager2 with two pages: a VU meter, then a pitch chart.
 */
package com.gartetec.tuner.ui;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

class TunerPagerAdapter extends FragmentStateAdapter {
    public TunerPagerAdapter(Fragment fragment) {
        super(fragment);
    }

    @Override
    public Fragment createFragment(int position) {
        // Any position other than 0 yields the pitch chart; with a count of two that is only
        // position 1.
        if (position == 0) {
            return new TunerFragment.VuMeterFragment();
        }
        else {
            return new TunerFragment.PitchChartFragment();
        }
    }

    @Override
    public int getItemCount() {
        return 2;
    }
}
