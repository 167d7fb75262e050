/*
 * Shows a pull-to-refresh list of market rankings in two titled sections, the top quantities and
 * the top volumes. onActivityCreated, and each later pull gesture, starts a generateList task. The
 * task downloads one authenticated JSON document and parses four categories into string-map lists
 * held in fragment fields. Afterwards, on the UI thread, it builds a sectioned adapter from two of
 * those lists and installs it. switchContent lets a caller replace the activity's main content
 * with another fragment.
 */
package com.quasarix.boursedetunis;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;

import eu.erikw.PullToRefreshListView;
import eu.erikw.PullToRefreshListView.OnRefreshListener;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentListPerformances2 extends SherlockFragment {

	private View mContentView;
	private View emptyView;
	private PullToRefreshListView listViewRefresh;
	/**
	 * Endpoint and basic-auth credentials for each fetch; being static, they are shared by every
	 * instance.
	 */
	static String SERVER_URL = "https://www.mobile.stockmarket.example/market/ws/performance";
	static String SERVER_USERNAME = "android";
	static String SERVER_PASSWORD = "YOUR_SERVER_PASSWORD";
	private MainPagerActivity mActivity;

	/**
	 * Installs a freshly built adapter, so each load replaces the whole list.
	 */
	public void updateListDisplay(CustomAdapterPerf listAdapter) {
		listViewRefresh.setAdapter(listAdapter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Kept for switchContent; this throws ClassCastException unless the host activity is a
		// MainPagerActivity.
		mActivity = (MainPagerActivity) this.getActivity();
		// Create view from xml
		mContentView = inflater.inflate(R.layout.fragmentlistperformance,
				container, false);
		emptyView = mContentView.findViewById(R.id.emptylistemetteur);
		// set up the pull-to-refresh list
		listViewRefresh = (PullToRefreshListView) mContentView
				.findViewById(R.id.listemetteur);
		listViewRefresh.setShowLastUpdatedText(true);
		listViewRefresh.setLastUpdatedDateFormat(new SimpleDateFormat(
				"dd/MM/yyyy HH:mm"));
		listViewRefresh.setTextPullToRefresh("Tirez pour actualiser");
		listViewRefresh.setTextReleaseToRefresh("Relâchez pour actualiser");
		listViewRefresh.setTextRefreshing("Rafraîchissement...");
		// Shown in place of the rows whenever the adapter is empty, for example before the first
		// load completes.
		listViewRefresh.setEmptyView(emptyView);
		// An AsyncTask can run only once, so each pull gesture starts a new one.
		listViewRefresh.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				new generateList().execute();
			}
		});
		return mContentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Initial load; it runs here because the adapters built in onPostExecute need the
		// activity.
		new generateList().execute();
	}

	/**
	 * Clears the back stack entry by entry, makes right_container visible, puts the given fragment
	 * into android.R.id.content, and after a short delay shows the sliding menu's content pane.
	 */
	public void switchContent(final SherlockFragment fragment) {
		for (int i = 0; i < getActivity().getSupportFragmentManager()
				.getBackStackEntryCount(); i++) {
			mActivity.getSupportFragmentManager().popBackStack();
		}
		mActivity.findViewById(R.id.right_container).setVisibility(
				View.VISIBLE);
		FragmentTransaction ft = mActivity.getSupportFragmentManager()
				.beginTransaction();
		ft.replace(android.R.id.content, fragment, "");
		ft.commit();
		Handler h = new Handler();
		// Posting with a 50 ms delay runs showContent after the current UI message rather than
		// during it.
		h.postDelayed(new Runnable() {
			public void run() {
				mActivity.getSlidingMenu().showContent();
			}
		}, 50);
	}

	/**
	 * Filled by the worker thread in doInBackground and read on the UI thread in onPostExecute.
	 */
	ArrayList<HashMap<String, String>> listArrayListH = null;
	ArrayList<HashMap<String, String>> listArrayListB = null;
	ArrayList<HashMap<String, String>> listArrayListQ = null;
	ArrayList<HashMap<String, String>> listArrayListV = null;
	CustomAdapterSocietesBest customAdapterSoc = null;

	// download the market performance lists and display them by section
	private class generateList extends AsyncTask<String, Void, Object> {

		/**
		 * Rounds to an integer and puts a space between thousands, so 98765.4 becomes "98 765".
		 */
		public String formatDecimal(double number) {
			DecimalFormatSymbols formatSymbols = new DecimalFormatSymbols();
			formatSymbols.setGroupingSeparator(' ');
			DecimalFormat nf = new DecimalFormat("#,###", formatSymbols);
			return nf.format(number);
		}

		/**
		 * The category may arrive as an array of entries or as an object keyed by entry; any other
		 * type produces no rows.
		 */
		@SuppressWarnings({ "rawtypes", "unchecked" })
		private ArrayList<HashMap<String, String>> loadObjects(JSONObject json,
				String name) {
			ArrayList<HashMap<String, String>> listArrayList = new ArrayList<HashMap<String, String>>();
			try {
				if (json.get(name) instanceof JSONArray) {
					JSONArray nodes = json.getJSONArray(name);

					for (int i = 0; i < nodes.length(); i++) {
						HashMap<String, String> map = new HashMap<String, String>();
						JSONObject e = nodes.getJSONObject(i);
						map.put("isin", e.getString("INSTRUMENT_ID"));
						map.put("last", e.getString("LAST"));
						map.put("dernier", e.getString("PREVIOUS_CLOSE"));
						map.put("variation", e.getString("VARIATION"));
						// Empty text and "null" text are both replaced by "0" before parsing; a
						// missing QUANTITY or VOLUME key throws instead.
						String qte = "0";
						if (e.getString("QUANTITY") != null
								&& !"".equals(e.getString("QUANTITY"))
								&& !"null".equals(e.getString("QUANTITY"))) {
							qte = e.getString("QUANTITY");
						}
						String vol = "0";
						if (e.getString("VOLUME") != null
								&& !"".equals(e.getString("VOLUME"))
								&& !"null".equals(e.getString("VOLUME"))) {
							vol = e.getString("VOLUME");
						}
						// Double.valueOf throws on non-numeric text, which ends parsing of this
						// category with the rows built so far.
						map.put("quantite", formatDecimal(Double.valueOf(qte)));
						map.put("name", e.getString("mname"));
						map.put("volume", formatDecimal(Double.valueOf(vol)));
						listArrayList.add(map);
					}
				} else if (json.get(name) instanceof JSONObject) {
					JSONObject object = ((JSONObject) json.get(name));
					Iterator i = object.keys();
					while (i.hasNext()) {
						String key = (String) i.next();
						// Only object values become rows, and they follow the order of the key
						// iterator.
						if (object.get(key) instanceof JSONObject) {
							HashMap<String, String> map = new HashMap<String, String>();
							JSONObject e = (JSONObject) (object.get(key));

							map.put("isin", e.getString("INSTRUMENT_ID"));
							map.put("last", e.getString("LAST"));
							map.put("dernier", e.getString("PREVIOUS_CLOSE"));
							map.put("variation", e.getString("VARIATION"));
							String qte = "0";
							if (e.getString("QUANTITY") != null
									&& !"".equals(e.getString("QUANTITY"))
									&& !"null".equals(e.getString("QUANTITY"))) {
								qte = e.getString("QUANTITY");
							}
							String vol = "0";
							if (e.getString("VOLUME") != null
									&& !"".equals(e.getString("VOLUME"))
									&& !"null".equals(e.getString("VOLUME"))) {
								vol = e.getString("VOLUME");
							}
							map.put("quantite",
									formatDecimal(Double.valueOf(qte)));
							map.put("name", e.getString("mname"));
							map.put("volume",
									formatDecimal(Double.valueOf(vol)));
							listArrayList.add(map);
						}
					}
				}
			} catch (Exception e) {
				// Errors are logged and not rethrown, so a missing category key simply gives an
				// empty list.
				Log.e("bvmt_json", "Error parsing data " + e.toString());
			}
			return listArrayList;
		}

		@Override
		protected Object doInBackground(String... args) {
			// Retrieve JSON Objects from the given URL address
			listArrayListH = new ArrayList<HashMap<String, String>>();
			listArrayListB = new ArrayList<HashMap<String, String>>();
			listArrayListQ = new ArrayList<HashMap<String, String>>();
			listArrayListV = new ArrayList<HashMap<String, String>>();
			// The lists were reset just before this call, so any failure below leaves them empty
			// rather than holding older results.
			JSONObject jsonResponse = JSONfunctions.getJSONfromURLAuth(
					SERVER_URL, SERVER_USERNAME, SERVER_PASSWORD);
			try {
				// Locate the performances object in JSON
				JSONObject json = jsonResponse
						.getJSONObject("performances");
				// Load each performance category
				listArrayListH = loadObjects(json, "hausses");
				// Categories are parsed one by one, so a failure in one leaves the others intact.
				listArrayListB = loadObjects(json, "baisses");
				listArrayListQ = loadObjects(json, "quantites");
				listArrayListV = loadObjects(json, "volumes");
			} catch (Exception ex) {
				Log.e("bvmt_json", "Error parsing data " + ex.toString());
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			try {
				// Build the sectioned adapter from the results
				CustomAdapterPerf adapterSections = new CustomAdapterPerf(
						getActivity(), getActivity());
				// Quantities are added first, so they are listed above volumes.
				adapterSections.addSection("+F. Quantités",
						new CustomAdapterSocietesPerf(getActivity(),
								listArrayListQ));
				// The volumes row adapter gets the extra true argument that the quantities row
				// adapter does not.
				adapterSections.addSection("+F. Volumes",
						new CustomAdapterSocietesPerf(getActivity(),
								listArrayListV, true));
				adapterSections.notifyDataSetChanged();
				// Update each dataset in the list display
				updateListDisplay(adapterSections);
				// Hides the refreshing header once the new adapter is in place.
				listViewRefresh.onRefreshComplete();
			} catch (Exception ex) {
			}
		}
	}
}
