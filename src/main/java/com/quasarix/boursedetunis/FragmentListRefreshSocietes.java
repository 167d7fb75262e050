/*
 * Shows the latest quote for each listed instrument in a pull-to-refresh list with a header row.
 * The data is fetched as JSON from SERVER_URL with a username and password. onActivityCreated and
 * each pull start a generateList task that downloads the whole list off the UI thread. Its
 * onPostExecute stores the rows in listArrayList and rebuilds the adapter. Tapping a row copies
 * that row's quote fields into a FragmentDetailsSociete, which switchContent then shows in the
 * right-hand container.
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
import android.widget.AdapterView;

import com.actionbarsherlock.app.SherlockFragment;

import eu.erikw.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentListRefreshSocietes extends  SherlockFragment {

	private PullToRefreshListView listViewRefresh;
	private MainPagerActivity mActivity;
	private View mContentView;
	/**
	 * The whole list is fetched on each refresh, with no paging.
	 */
	static String SERVER_URL = "https://www.mobile.market.example/market/ws/lastquote";
	/**
	 * Sent with SERVER_PASSWORD to getJSONfromURLAuth for every fetch.
	 */
	static String SERVER_USERNAME = "android";
	static String SERVER_PASSWORD = "YOUR_PASSWORD";

	ArrayList<HashMap<String, String>> listArrayList = null;
	CustomAdapterSocietes customAdapterSoc = null;
	private View emptyView;

	public void updateListDisplay(CustomAdapterSocietes listAdapter){
		listViewRefresh.setAdapter(listAdapter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mActivity = (MainPagerActivity) getActivity();
		mContentView = inflater.inflate(R.layout.fragmentlistrefreshsocietes, container, false);

		emptyView = mContentView.findViewById(R.id.emptylistemetteur);

		listViewRefresh = (PullToRefreshListView) mContentView.findViewById(R.id.listemetteur);
		listViewRefresh.setShowLastUpdatedText(true);
		listViewRefresh.setLastUpdatedDateFormat(new SimpleDateFormat("dd/MM/yyyy HH:mm"));
		listViewRefresh.setTextPullToRefresh("Tirez pour actualiser");
		listViewRefresh.setTextReleaseToRefresh("Relâchez pour actualiser");
		listViewRefresh.setTextRefreshing("Rafraîchissement...");
		listViewRefresh.setEmptyView(emptyView);
		listViewRefresh.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			public void onRefresh() {
				// Do work to refresh the list here.
				new generateList().execute();
			}
		});

		listViewRefresh.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int i, long arg3) {
				// i is used directly as the index into listArrayList.
				HashMap<String, String> map = listArrayList.get(i);

				FragmentDetailsSociete f=new FragmentDetailsSociete();
				Bundle bdl = new Bundle(6);
				bdl.putString("isin", map.get("isin"));
				// The short name stored under "sname" is passed on as "name". The full name stored
				// under "name" is not passed.
				bdl.putString("name", map.get("sname"));
				bdl.putString("heure", map.get("heure"));
				bdl.putString("dernier", map.get("dernier"));
				bdl.putString("variation", map.get("variation"));
				bdl.putString("signe_variation", map.get("signe_variation"));
				f.setArguments(bdl);

				switchContent(f);

			}
		});



        View header = inflater.inflate(R.layout.header_list, listViewRefresh, false);
        // The header is added as not selectable and carries no data object.
        listViewRefresh.addHeaderView(header, null, false);		
		return mContentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		new generateList().execute();
	}


	public void switchContent(SherlockFragment fragment) {

		// popBackStack only queues each pop, so this loop queues one pop for every current
		// back-stack entry before the new detail fragment is committed.
		for (int i = 0; i < getActivity().getSupportFragmentManager().getBackStackEntryCount(); i++){
			mActivity.getSupportFragmentManager().popBackStack();
		}
		
		mActivity.findViewById(R.id.right_container).setVisibility(View.VISIBLE);
		FragmentTransaction ft = mActivity.getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.right_container, fragment, "DetailsSociete");
		ft.addToBackStack("DetailsSociete");
		ft.commit();
		
		Handler h = new Handler();
		h.postDelayed(new Runnable() {
			public void run() {
				mActivity.getSlidingMenu().showContent();
			}
		}, 50);
	}



	private class generateList extends AsyncTask<String, Void, Object> {
		// Rows are gathered off the UI thread here; onPostExecute shows them.
		private ArrayList<HashMap<String, String>> list;
		@Override
		protected Object doInBackground(String... args) {
			// Each run builds a fresh list, so a refresh replaces every row instead of appending
			// to them.
			list = new ArrayList<HashMap<String, String>>();
			JSONObject json = JSONfunctions.getJSONfromURLAuth(SERVER_URL,SERVER_USERNAME,SERVER_PASSWORD);

			try{
				//Locate the array name in JSON
				JSONArray nodes = json.getJSONArray("instruments");


				for(int i=0;i<nodes.length();i++){
					HashMap<String, String> map = new HashMap<String, String>();
					JSONObject e = nodes.getJSONObject(i);

					// cname is stored under the "name" key. Every other field keeps its JSON key.
					map.put("name",  e.getString("cname"));
					map.put("sname",  e.getString("sname"));
					map.put("isin",  e.getString("isin"));
					map.put("heure",  e.getString("heure"));
					map.put("veille",  e.getString("veille"));
					map.put("dernier",  e.getString("dernier"));
					map.put("signe_variation",  e.getString("signe_variation"));
					map.put("variation",  e.getString("variation"));

					if (list!=null) {
						list.add(map);
					}
				}
			}catch(Exception e){
				// Only the failure is logged. Instruments parsed before it are kept and shown.
				Log.e("bvmt_json", "Error parsing data "+e.toString());
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			try {
				listArrayList = list;
				 int currentPosition = listViewRefresh.getFirstVisiblePosition();
				customAdapterSoc = new CustomAdapterSocietes(getActivity(), listArrayList);
				customAdapterSoc.notifyDataSetChanged();
				updateListDisplay(customAdapterSoc);
				listViewRefresh.onRefreshComplete();
				listViewRefresh.setSelectionFromTop(currentPosition + 1, 0);
			} catch(Exception e) {
				// Exceptions in this method are swallowed, so a failed update leaves the previous
				// adapter in place.
				;
			}
		}
	}

}
