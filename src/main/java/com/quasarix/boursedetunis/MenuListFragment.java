/*
 * Side menu that switches both panes of MainPagerActivity. onActivityCreated fills SampleAdapter
 * with a header and four entries. onListItemClick maps an entry's id to a pair of new fragments,
 * and switchContent clears the back stack, shows the right pane, replaces both panes in one
 * transaction and then closes the sliding menu. The host activity must be a MainPagerActivity,
 * because it is cast to that type.
 */
package com.quasarix.boursedetunis;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;

public class MenuListFragment extends ListFragment {

	private SampleAdapter mAdapter;
	private MainPagerActivity mActivity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.list, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Throws a ClassCastException if the fragment is hosted by any other activity.
		mActivity = (MainPagerActivity) getActivity();
		mAdapter = new SampleAdapter(getActivity());
		// The header has id 0 and icon -1, so getView hides its icon and a tap on it matches no
		// case.
		mAdapter.add(new SampleItem(0, "MENU", -1, true));
		mAdapter.add(new SampleItem(1, "Indicateurs March\u00e9",
				R.drawable.ic_menu_graph, false));
		mAdapter.add(new SampleItem(2, "Performances",
				R.drawable.ic_menu_graph, false));
		mAdapter.add(new SampleItem(3, "Soci\u00e9t\u00e9s cot\u00e9es",
				R.drawable.ic_menu_square, false));
		mAdapter.add(new SampleItem(4, "Actualit\u00e9s",
				R.drawable.ic_menu_news, false));
		setListAdapter(mAdapter);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		SampleItem item = mAdapter.getItem(position);

		SherlockFragment fragmentRight = null;
		SherlockFragment fragmentLeft = null;

		// Switches on the item id rather than the row position; the two agree only because the
		// items were added in id order.
		switch (item.id) {
		case 1:
			fragmentRight = new SubFragmentGraph();
			fragmentLeft = new FragmentListRefreshIndices();
			break;
		case 2:
			fragmentRight = new FragmentListPerformances();
			fragmentLeft = new FragmentListRefreshIndices();
			break;
		case 3:
			fragmentLeft = new FragmentListRefreshSocietes();
			fragmentRight = new SubFragmentPhoto2();
			break;
		case 4:
			fragmentLeft = new FragmentListRefreshNews();
			fragmentRight = new SubFragmentPhoto1();
			break;

		}

		// Nothing changes unless both panes received a fragment, which leaves out the header.
		if ((fragmentRight != null) && (fragmentLeft != null)) {
			switchContent(fragmentRight, fragmentLeft);
		}

	}

	public void switchContent(final SherlockFragment fragmentRight,
			final SherlockFragment fragmentLeft) {

		// popBackStack is asynchronous, so the count does not drop during the loop and one pop is
		// queued per entry.
		for (int i = 0; i < getActivity().getSupportFragmentManager()
				.getBackStackEntryCount(); ++i) {
			mActivity.getSupportFragmentManager().popBackStack();
		}
		// Forces the right pane visible before its new fragment goes in.
		mActivity.findViewById(R.id.right_container).setVisibility(View.VISIBLE);

		FragmentTransaction ft = mActivity.getSupportFragmentManager()
				.beginTransaction();
		// Both replacements share one transaction that is not added to the back stack, so the
		// panes change together.
		ft.replace(R.id.right_container, fragmentRight, "");
		ft.replace(R.id.left_container, fragmentLeft, "");
		ft.commit();

		// Closes the menu 50 ms later on the looper of the calling thread, after the transaction
		// has been committed.
		Handler h = new Handler();
		h.postDelayed(new Runnable() {
			public void run() {
				mActivity.getSlidingMenu().showContent();
			}
		}, 50);
	}

	/**
	 * One menu row: id selects the fragments, tag is the text shown, and an iconRes of zero or
	 * below hides the icon.
	 */
	private class SampleItem {
		public int id;
		public String tag;
		public int iconRes;
		public boolean isHeader;

		public SampleItem(int id, String tag, int iconRes, boolean isHeader) {
			this.id = id;
			this.tag = tag;
			this.iconRes = iconRes;
			this.isHeader = isHeader;
		}
	}

	/**
	 * The resource id passed to super is 0 because getView inflates R.layout.row itself.
	 */
	public class SampleAdapter extends ArrayAdapter<SampleItem> {

		public SampleAdapter(Context context) {
			super(context, 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.row, null);
			}
			ImageView icon = (ImageView) convertView
					.findViewById(R.id.row_icon);
			if (icon != null) {
				// Rows with a positive icon resource show it, and the others collapse the icon
				// with GONE.
				if (getItem(position).iconRes > 0) {
					icon.setVisibility(View.VISIBLE);
					icon.setImageResource(getItem(position).iconRes);
				} else {
					icon.setVisibility(View.GONE);
				}
			}
			TextView title = (TextView) convertView
					.findViewById(R.id.row_title);

			title.setText(getItem(position).tag);

			return convertView;
		}

	}
}
