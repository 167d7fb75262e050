/*
 * Hosts the main two-pane screen: the constructor passes a title string resource to BaseActivity,
 * and onCreate puts FragmentListRefreshIndices in the left container and SubFragmentGraph in the
 * right one. Each add runs only when that container is empty, so fragments restored after the
 * activity is recreated are not added twice.
 */
package com.quasarix.boursedetunis;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

public class MainPagerActivity extends BaseActivity {
	ViewPager mViewPager;

	public MainPagerActivity() {
		super(R.string.viewpager);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);

		if (getSupportFragmentManager().findFragmentById(R.id.left_container) == null) {
			getSupportFragmentManager()
					.beginTransaction()
					.add(R.id.left_container, new FragmentListRefreshIndices())
					.commit();
		}

		if (getSupportFragmentManager().findFragmentById(R.id.right_container) == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.right_container, new SubFragmentGraph())
					.commit();
		}

	}

}
