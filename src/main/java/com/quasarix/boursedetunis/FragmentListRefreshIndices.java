/*
 * Shows a list of market indices, refreshed by pulling it down, fetched as one JSON object from an
 * endpoint that takes a username and password. It can also swap the left panel of its
 * MainPagerActivity for another fragment. onCreateView sets up the list and onActivityCreated
 * starts the first generateList task; each pull starts another, and there is no paging. Unlike the
 * paged lists, the task rebuilds listArrayList itself in the background, and onPostExecute only
 * wraps it in a new CustomAdapterIndices.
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

import org.json.JSONObject;

public class FragmentListRefreshIndices extends SherlockFragment {

	private PullToRefreshListView listViewRefresh;
	private View emptyView;
	private View mContentView;
	
	ArrayList<HashMap<String, String>> listArrayList = null;
	CustomAdapterIndices customAdapterInd = null;
	
	static String SERVER_URL  = "https://mobile.stockmarket.example/market/ws/indice";
	/**
	 * SERVER_USERNAME and SERVER_PASSWORD are passed to getJSONfromURLAuth on every request.
	 */
	static String SERVER_USERNAME  = "android";
	static String SERVER_PASSWORD  = "YOUR_SERVER_PASSWORD";
	private MainPagerActivity mActivity;
	
	public void updateListDisplay(CustomAdapterIndices listAdapter) {
        listViewRefresh.setAdapter(listAdapter);
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The host must be a MainPagerActivity, or this cast throws. switchContent uses it for the
		// fragment manager and the sliding menu.
		mActivity = (MainPagerActivity) getActivity();
		mContentView = inflater.inflate(R.layout.fragmentlistrefreshindices, container, false);
		
				emptyView = mContentView.findViewById(R.id.emptylistemetteur);
				listViewRefresh = (PullToRefreshListView) mContentView.findViewById(R.id.listemetteur);
				listViewRefresh.setShowLastUpdatedText(true);
				listViewRefresh.setLastUpdatedDateFormat(new SimpleDateFormat("dd/MM/yyyy HH:mm"));
				listViewRefresh.setTextPullToRefresh("Tirez pour actualiser");
				listViewRefresh.setTextReleaseToRefresh("Relâchez pour actualiser");
				listViewRefresh.setTextRefreshing("Rafraîchissement...");
				listViewRefresh.setEmptyView(emptyView);
				listViewRefresh.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
				    @Override
				    public void onRefresh() {
				        // onRefreshComplete() is called from onPostExecute of the task
				      new generateList().execute();
				    }
				});
				return mContentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		new generateList().execute();		
	}
	
	private class generateList extends AsyncTask<String, Void, Object> {
		@Override
		protected Object doInBackground(String... args) {
			
			// The shared field is replaced at once, so until onPostExecute runs it holds an empty
			// or partly filled list.
			listArrayList = new ArrayList<HashMap<String, String>>();
			
			JSONObject json = JSONfunctions.getJSONfromURLAuth(SERVER_URL,SERVER_USERNAME,SERVER_PASSWORD);
			try{
				 // Each top-level key whose value is itself an object is one candidate index;
				 // values of any other type are skipped.
				 Iterator<?> keys = json.keys();

			        while( keys.hasNext() ){
			            String key = (String)keys.next();
			            if ( json.get(key) instanceof JSONObject) {
			            
		            	 HashMap<String, String> map = new HashMap<String, String>();
		            	 JSONObject e = (JSONObject) json.get(key);
		            	 // Rows with an empty libelle, or whose variation is the text null, are
		            	 // left out. A missing field throws, which ends the loop and keeps only
		            	 // the rows added so far.
		            	 if (!"".equals(e.getString("libelle")) && !"null".equals(e.getString("variation"))) {
				            map.put("dernier", e.getString("dernier"));
				            map.put("variation", e.getString("variation"));
				            map.put("signe_variation", e.getString("signe_variation"));
				            map.put("libelle", e.getString("libelle"));
		
				            if(listArrayList != null)
				            listArrayList.add(map);
		
				        }
				    }
				}
			}catch(Exception e){Log.e("bvmt_json", "Error parsing data "+e.toString());}
			return null;
		}

 
		protected void onPostExecute(Object result) {
			try {
				// getting current position
				int currentPosition = listViewRefresh.getFirstVisiblePosition();
				// The first visible position was read before the new adapter is set, and the row
				// after it is selected afterwards to keep roughly the same place.
				customAdapterInd = new CustomAdapterIndices(getActivity(), listArrayList);
				customAdapterInd.notifyDataSetChanged();
				updateListDisplay(customAdapterInd);
				listViewRefresh.onRefreshComplete();

				// new position
				listViewRefresh.setSelectionFromTop(currentPosition + 1, 0);
			}
			catch(Exception e){}
		}
	}
	
	public void switchContent(SherlockFragment fragment) {
	    // popBackStack only queues a pop, so the entry count stays fixed during this loop and one
	    // pop is queued per existing entry.
	    for( int i = 0; i < getActivity().getSupportFragmentManager().getBackStackEntryCount(); i++ ) {
	    	mActivity.getSupportFragmentManager().popBackStack(); 
	    }
	    
	    mActivity.findViewById(R.id.left_container).setVisibility(View.VISIBLE);
	    FragmentTransaction ft = mActivity.getSupportFragmentManager().beginTransaction();
	    // The given fragment replaces whatever is in left_container, under the tag ListIndices.
	    ft.replace(R.id.left_container, fragment, "ListIndices");
	    ft.commit();
	    // new Handler() binds to the calling thread's Looper, so this method must run on the UI
	    // thread. showContent then runs there 50 ms later.
	    Handler h = new Handler();
		h.postDelayed(new Runnable() {
			@Override
			public void run() {
					mActivity.getSlidingMenu().showContent();
			}
		}, 50);
	}
	
}
