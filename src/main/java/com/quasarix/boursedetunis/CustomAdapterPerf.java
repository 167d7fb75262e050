package com.quasarix.boursedetunis;

import android.app.Activity;
import android.content.Context;

/** The sectioned list of CustomAdapterBest, under the name the performance lists use. */
public class CustomAdapterPerf extends CustomAdapterBest {

	public CustomAdapterPerf(Context context, Activity activity) {
		super(context, activity);
	}
}
