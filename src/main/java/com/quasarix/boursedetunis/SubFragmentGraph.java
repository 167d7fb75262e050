/*
 * Shows one drawable as a fragment's whole view. The public no-argument constructor picks
 * sub_graph, and subclasses pass their own picture through the protected constructor.
 */
package com.quasarix.boursedetunis;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.actionbarsherlock.app.SherlockFragment;

/** The right pane's picture; SubFragmentPhoto1 and SubFragmentPhoto2 show other ones. */
public class SubFragmentGraph extends SherlockFragment {
	private int mImageRes;

	public SubFragmentGraph() {
		this(R.drawable.sub_graph);
	}

	protected SubFragmentGraph(int imageRes) {
		mImageRes = imageRes;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A new ImageView is built each time the view is created, with no layout inflated.
		ImageView image = new ImageView(getActivity());
		image.setImageResource(mImageRes);
		return image;
	}
}
