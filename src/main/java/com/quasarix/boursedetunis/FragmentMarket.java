/*
 * Hosts a ViewPager of market pages supplied by MarketPagerAdapter, with a CirclePageIndicator
 * that marks the current page. The adapter gets the child fragment manager, so the pages are
 * nested inside this fragment.
 */
package com.quasarix.boursedetunis;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;
import com.viewpagerindicator.CirclePageIndicator;

public class FragmentMarket extends SherlockFragment {

	ViewPager mViewPager;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		getActivity().setTitle(R.string.market);

		View result = inflater.inflate(R.layout.activity_pager, container, false);
		mViewPager = (ViewPager) result.findViewById(R.id.pager);
		mViewPager.setAdapter(new MarketPagerAdapter(getChildFragmentManager()));

		CirclePageIndicator mIndicator = (CirclePageIndicator) result.findViewById(R.id.indicator);

		// All three callbacks are empty, so this listener adds no behavior.
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int arg0) {
				
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		// The pager is set to its first page before the indicator is bound to it.
		mViewPager.setCurrentItem(0);
		mIndicator.setViewPager(mViewPager);

		return result;

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

}
