/*
 * Shows the best buy and sell limits for one security in a pull-to-refresh list. onCreateView
 * reads the ISIN from the arguments, inflates the layout and sets up the list's refresh texts,
 * empty view and refresh listener. onActivityCreated and each pull start generateList, which
 * fetches the bestlimits JSON in the background and parses its achats and ventes parts into
 * listArrayListA and listArrayListV. On the UI thread it shows them as two sections of a
 * CustomAdapterBest. switchContent clears the back stack and puts another fragment in the
 * activity's main content.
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentListBestlimits extends SherlockFragment {
	/**
	 * Buy rows; replaced on each load by generateList and read in its onPostExecute.
	 */
	ArrayList<HashMap<String, String>> listArrayListA = null;
	ArrayList<HashMap<String, String>> listArrayListV = null;
	CustomAdapterSocietesBest customAdapterSoc = null;
	private PullToRefreshListView listViewRefresh;
	View headerA;
	View headerV;
	private View emptyView;
	/**
	 * Base address; the ISIN is appended as a path segment.
	 */
	static String SERVER_URL = "https://mobile.exchange-feed.example/market/ws/bestlimits";
	private MainPagerActivity mActivity;
	String isin;
	static String SERVER_USERNAME = "android";
	static String SERVER_PASSWORD = "YOUR_SERVER_PASSWORD";

	public void updateListDisplay(CustomAdapterBest customAdapterSoc) {
		this.listViewRefresh.setAdapter(customAdapterSoc);
	}

	private View mContentView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Bundle bundle = this.getArguments();
		// Requires an arguments bundle with an "isin" string, as in the intraday fragment.
		isin = bundle.getString("isin");

		// The host activity must be a MainPagerActivity, or this cast throws; switchContent relies
		// on this reference.
		mActivity = (MainPagerActivity) getActivity();

		this.mContentView = inflater.inflate(
				R.layout.fragmentlistrefreshbestlimit, container, false);

		this.emptyView = mContentView.findViewById(R.id.emptylistemetteur);

		listViewRefresh = (PullToRefreshListView) mContentView
				.findViewById(R.id.listemetteur);

		listViewRefresh.setShowLastUpdatedText(true);
		listViewRefresh.setLastUpdatedDateFormat(new SimpleDateFormat(
				"dd/MM/yyyy HH:mm"));
		listViewRefresh.setTextPullToRefresh("Tirez pour actualiser");
		listViewRefresh.setTextReleaseToRefresh("Relâchez pour actualiser");
		listViewRefresh.setTextRefreshing("Rafraîchissement...");

		listViewRefresh.setEmptyView(emptyView);

		// Set a listener to be invoked when the list should be refreshed.
		listViewRefresh
				.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// Each pull starts a new task, and its onPostExecute ends the refresh
						// indicator.
						new generateList().execute();
					}
				});
		// The list is passed as parent only for layout parameters; attachToRoot false leaves the
		// headers unattached.
		headerA = inflater.inflate(R.layout.header_list_best,
				listViewRefresh, false);
		headerV = inflater.inflate(R.layout.header_list_best2,
				listViewRefresh, false);
		return this.mContentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Initial load, started once the view exists so listViewRefresh is set.
		new generateList().execute();
	}

	private class generateList extends AsyncTask<String, Void, Object> {

		/**
		 * Accepts the side named by type either as a JSON array of rows or as an object whose
		 * object-valued members are rows. Each row needs quantite, nombre, rank, prix and heure. A
		 * missing field or missing type key is logged, and the rows parsed up to that point are
		 * returned, so the result is never null.
		 */
		private ArrayList<HashMap<String, String>> loadObjects(
				JSONObject jArrayObject, String type) {
			ArrayList<HashMap<String, String>> listArrayList = new ArrayList<HashMap<String, String>>();
			try {
				if (jArrayObject.get(type) instanceof JSONArray) {
					JSONArray jMainNode = jArrayObject.getJSONArray(type);
					for (int i = 0; i < jMainNode.length(); i++) {
						HashMap<String, String> map = new HashMap<String, String>();

						JSONObject jJSONObject = jMainNode.getJSONObject(i);

						map.put("quantite", jJSONObject.getString("quantite"));
						map.put("nombre", jJSONObject.getString("nombre"));
						map.put("rank", jJSONObject.getString("rank"));
						map.put("prix", jJSONObject.getString("prix"));
						map.put("heure", jJSONObject.getString("heure"));
						listArrayList.add(map);
					}
				} else if (jArrayObject.get(type) instanceof JSONObject) {
					JSONObject json = (JSONObject) jArrayObject.get(type);
					Iterator<?> keys = json.keys();
					while (keys.hasNext()) {
						String key = (String) keys.next();
						if (json.get(key) instanceof JSONObject) {
							HashMap<String, String> map = new HashMap<String, String>();
							JSONObject jJSONObject = (JSONObject) json.get(key);
							map.put("quantite",
									jJSONObject.getString("quantite"));
							map.put("nombre", jJSONObject.getString("nombre"));
							map.put("rank", jJSONObject.getString("rank"));
							map.put("prix", jJSONObject.getString("prix"));
							map.put("heure", jJSONObject.getString("heure"));
							listArrayList.add(map);
						}
					}
				}
			} catch (Exception e) {
				Log.e("bvmt_json", "Error parsing data " + e.toString());
			}
			return listArrayList;
		}

		@Override
		protected Object doInBackground(String... arg0) {
			// Fresh lists, overwritten below; onPostExecute reads these fields after this returns.
			listArrayListA = new ArrayList<HashMap<String, String>>();
			listArrayListV = new ArrayList<HashMap<String, String>>();
			JSONObject json = JSONfunctions.getJSONfromURLAuth(
					SERVER_URL + "/" + isin, SERVER_USERNAME, SERVER_PASSWORD);
			listArrayListA = loadObjects(json, "achats");
			listArrayListV = loadObjects(json, "ventes");
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			try {

				CustomAdapterBest adapterSections = new CustomAdapterBest(
						getActivity(), getActivity());
				// One section per side, each with its own row adapter over the lists filled in the
				// background.
				adapterSections.addSection("Achats",
						new CustomAdapterSocietesBest(getActivity(),
								listArrayListA));
				adapterSections.addSection("Ventes",
						new CustomAdapterSocietesBest(getActivity(),
								listArrayListV));
				adapterSections.notifyDataSetChanged();

				updateListDisplay(adapterSections);
				// Hides the pull-to-refresh indicator; any exception above is swallowed, so the
				// indicator can remain shown.
				listViewRefresh.onRefreshComplete();
			} catch (Exception e) {

			}
		}
	}

	/**
	 * popBackStack only queues a pop, so the count in the loop condition stays fixed and one pop
	 * is queued per entry. Then right_container is made visible and fragment replaces the
	 * activity's root content.
	 */
	public void switchContent(SherlockFragment fragment) {
		for (int i = 0; i < getActivity().getSupportFragmentManager()
				.getBackStackEntryCount(); ++i) {
			mActivity.getSupportFragmentManager().popBackStack();
		}
		mActivity.findViewById(R.id.right_container).setVisibility(
				View.VISIBLE);
		FragmentTransaction ft = mActivity.getSupportFragmentManager()
				.beginTransaction();
		ft.replace(android.R.id.content, fragment, "");
		ft.commit();
		// The Handler is tied to the calling thread's looper, so switchContent must be called on a
		// looper thread, normally the UI thread. Fifty milliseconds later the sliding menu shows
		// its content view.
		Handler h = new Handler();
		h.postDelayed(new Runnable() {
			public void run() {
				mActivity.getSlidingMenu().showContent();
			}
		}, 50);
	}
}
