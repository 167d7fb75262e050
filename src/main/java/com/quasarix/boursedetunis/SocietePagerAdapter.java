/*
 * Supplies a view pager with three fragments built once in the constructor, each given the same
 * "isin" value through its own argument bundle. The pager reads them by position through getItem,
 * in the order they were added.
 */
package com.quasarix.boursedetunis;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class SocietePagerAdapter extends FragmentPagerAdapter {
	/**
	 * Filled only in the constructor, so getCount always returns three.
	 */
	private ArrayList<Fragment> mFragments;

	public SocietePagerAdapter(FragmentManager fm,String isin) {
		super(fm);
		mFragments = new ArrayList<Fragment>();
		
		FragmentSyntheseSociete fragmentSyntheseSociete = new FragmentSyntheseSociete();
		// Each fragment needs a separate Bundle, since setArguments keeps the bundle it is given.
		Bundle bdl = new Bundle(2);
		bdl.putString("isin", isin);
		fragmentSyntheseSociete.setArguments(bdl);
	    
	    FragmentListBestlimits fragmentListBestlimits = new FragmentListBestlimits();
	    Bundle bdl1 = new Bundle(2);
		bdl1.putString("isin", isin);
	    fragmentListBestlimits.setArguments(bdl1);
	   
	    FragmentListRefreshEmetteur fragmentListRefreshEmetteur = new FragmentListRefreshEmetteur();
	    Bundle bdl2 = new Bundle(2);
		bdl2.putString("isin", isin);
	    fragmentListRefreshEmetteur.setArguments(bdl2);
	    
		mFragments.add(fragmentSyntheseSociete);
		mFragments.add(fragmentListBestlimits);
		mFragments.add(fragmentListRefreshEmetteur);
	}

	@Override
	public int getCount() {
		return mFragments.size();
	}

	@Override
	public Fragment getItem(int position) {
		// Returns the same instance on every call; position follows add order, 0 to 2.
		return mFragments.get(position);
	}


}
