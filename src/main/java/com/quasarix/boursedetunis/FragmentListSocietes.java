/*
 * Shows a paged list fetched as JSON from SERVER_URL in a pull-to-refresh list titled with the
 * societe string. Tapping a row opens a FragmentDetailsSociete in the right-hand container.
 * onActivityCreated and each pull start a generateList task for page 0, and the footer button
 * starts one for the next page. The task copies the current rows when it is constructed, adds
 * parsed rows off the UI thread, then hands them to onPostExecute, which replaces listArrayList
 * and the adapter. current_page and listArrayList are shared by all tasks and by onItemClick.
 */
package com.quasarix.boursedetunis;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;

import com.actionbarsherlock.app.SherlockFragment;

import eu.erikw.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentListSocietes extends  SherlockFragment implements AdapterView.OnItemClickListener {

	private PullToRefreshListView listViewRefresh;
	private Button btnLoadMore;
	private MainPagerActivity mActivity;
	private View mContentView;
	static String SERVER_URL = "http://www.mobile.market.example/fr/actualites-json";

	ArrayList<HashMap<String, String>> listArrayList = null;
	CustomAdapter customAdapterListOne = null;
	private View emptyView;
	/**
	 * The last page fetched. It is set to 0 by a reload and incremented before each load-more, so
	 * a reload followed by one click requests page=0 and then page=1.
	 */
	int current_page = 0;
	boolean loadingMore = false;

	public void updateListDisplay(CustomAdapter listAdapter){
		listViewRefresh.setAdapter(listAdapter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		mActivity = (MainPagerActivity) getActivity();


		getActivity().setTitle(R.string.societe);
		mContentView = inflater.inflate(R.layout.fragmentlistrefresh, container, false);

		emptyView = mContentView.findViewById(R.id.emptylist);

		listViewRefresh = (PullToRefreshListView) mContentView.findViewById(R.id.listactu);
		listViewRefresh.setShowLastUpdatedText(true);
		listViewRefresh.setLastUpdatedDateFormat(new SimpleDateFormat("dd/MM/yyyy HH:mm"));
		listViewRefresh.setTextPullToRefresh("Tirez pour actualiser");
		listViewRefresh.setTextReleaseToRefresh("Relâchez pour actualiser");
		listViewRefresh.setTextRefreshing("Rafraîchissement...");
		listViewRefresh.setEmptyView(emptyView);
		listViewRefresh.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			public void onRefresh() {
				// Do work to refresh the list here.
				new generateList(true).execute();
			}
		});

		listViewRefresh.setOnItemClickListener(this);


		// The footer button that requests the next page.
		btnLoadMore = new Button(getSherlockActivity());
		btnLoadMore.setText("Afficher plus");
		btnLoadMore.setTextColor( getResources().getColor(R.color.oranger) );
		btnLoadMore.setBackgroundColor( Color.WHITE );
		listViewRefresh.addFooterView(btnLoadMore);
		btnLoadMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button is disabled until onPostExecute runs, which blocks a second load-more
				// while one is in progress.
				btnLoadMore.setClickable(false);
				btnLoadMore.setText("Chargement...");
				new generateList(false).execute();
			}
		});



		return mContentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		new generateList(true).execute();
	}


	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
		// Row position i indexes listArrayList directly.
		HashMap<String, String> map = listArrayList.get(i);

		FragmentDetailsSociete f=new FragmentDetailsSociete();
		Bundle bdl = new Bundle(2);
		// Only the row's "isin" value is passed. The 2 given to Bundle is a capacity hint, not a
		// key count.
		bdl.putString("isin", map.get("isin"));
		f.setArguments(bdl);

		switchContent(f);

	}


	public void switchContent(SherlockFragment fragment) {

		// Pops are queued rather than run at once, so the loop bound stays fixed and every
		// existing entry gets one queued pop.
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
		private boolean reload=true;
		// Rows are gathered off the UI thread in a copy of the shown list; onPostExecute shows them.
		private ArrayList<HashMap<String, String>> list = listArrayList == null ? null
				: new ArrayList<HashMap<String, String>>(listArrayList);
		generateList(boolean reload) {
			this.reload=reload;
		}


		@Override
		protected Object doInBackground(String... args) {
			loadingMore=true;
			// A reload starts from an empty list at page 0. A load-more keeps the rows copied at
			// construction and appends the next page after them.
			if (reload) {
				list = new ArrayList<HashMap<String, String>>();
				current_page=0;
			} else {
				current_page++;
			}
			String page="?page="+current_page;

			// For example, the first load-more after a reload fetches SERVER_URL + "?page=1".
			JSONObject json = JSONfunctions.getJSONfromURL(SERVER_URL+page);

			try{
				//Locate the array name in JSON
				JSONArray nodes = json.getJSONArray("Nodes");



				for(int i=0;i<nodes.length();i++){
					HashMap<String, String> map = new HashMap<String, String>();
					JSONObject e = nodes.getJSONObject(i);

					map.put("nid",  e.getString("nid") );

					// Decoding twice turns escaped markup into tags and then into plain text.
					// Concatenating with "" converts the Spanned to a String.
					String title = "" + Html.fromHtml(Html.fromHtml(e.getString("title")).toString());
					map.put("title",  title);
					String body =  "" + Html.fromHtml(Html.fromHtml(e.getString("body")).toString());
					// A body over 100 characters is cut to its first 100 and gets "...", so 180
					// characters become 103. A shorter non-empty body just gets "...". An empty
					// body stays empty.
					if ((body != null) && (body.length() > 100)) {
						body = body.substring(0, 100) + "...";
					} else if ((body != null) && (body.length() > 0))  {
						body = body + "...";
					}
					map.put("body",  body);

					map.put("date",  e.getString("date") );
					map.put("fichiers",  e.getString("fichiers") );

					// list is null only when a load-more task was created before the first result
					// was shown, and then its rows are dropped.
					if (list!=null) {
						list.add(map);
					}
				}



			}catch(Exception e){
				// A parse failure ends the loop and is logged. The rows gathered so far are still
				// published.
				Log.e("bvmt_json", "Error parsing data "+e.toString());
			}



			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			try {
				listArrayList = list;
				// Captured before the new adapter resets the list, to restore the scroll position.
				int currentPosition = listViewRefresh.getFirstVisiblePosition();
				customAdapterListOne = new CustomAdapter(getActivity(), listArrayList);
				customAdapterListOne.notifyDataSetChanged();
				updateListDisplay(customAdapterListOne);
				listViewRefresh.onRefreshComplete();
				// Puts the row after the old first visible position at the top.
				listViewRefresh.setSelectionFromTop(currentPosition + 1, 0);
				loadingMore=false;
				btnLoadMore.setClickable(true);
				btnLoadMore.setText("Afficher plus");
			} catch(Exception e) {
				// Any exception silently skips the rest of the update, including restoring the
				// button.
				;
			}
		}
	}

}
