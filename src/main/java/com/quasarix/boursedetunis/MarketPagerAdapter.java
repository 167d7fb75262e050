/*
 * Feeds a pager two fixed pages, the indices list and then the performances list. Both fragments
 * are built once in the constructor and handed out by index.
 */
package com.quasarix.boursedetunis;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class MarketPagerAdapter extends FragmentPagerAdapter {
	private ArrayList<Fragment> mFragments;

	public MarketPagerAdapter(FragmentManager fm) {
		super(fm);
		mFragments = new ArrayList<Fragment>();
		mFragments.add(new FragmentListRefreshIndices());
		mFragments.add(new FragmentListPerformances2());
	}

	@Override
	public int getCount() {
		return mFragments.size();
	}

	@Override
	public Fragment getItem(int position) {
		// Only positions 0 and 1 exist; any other index makes the list throw.
		return mFragments.get(position);
	}
}
