/*
 * Shows a paged list of notices fetched as JSON from SERVER_URL, refreshed by pulling it down, and
 * opens a NodeActivity for the tapped row. onCreateView builds the list view, its footer button
 * and the listeners, and onActivityCreated then starts the first generateList task. Each task
 * builds its rows on a background thread in its own list. onPostExecute then publishes that list
 * into listArrayList, wraps it in a new CustomAdapter and restores the scroll position. A reload
 * restarts at page 0 with an empty list, while a load-more advances current_page and appends to a
 * copy of the rows already shown.
 */
package com.quasarix.boursedetunis;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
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

public class FragmentListRefreshAvis extends SherlockFragment {

	private PullToRefreshListView listViewRefresh;
	private View emptyView;
	private View mContentView;
	
	/**
	 * Rows currently shown, one map per item with keys nid, title, body, date and fichiers. It is
	 * null until the first task finishes, and each task replaces it whole rather than editing it.
	 */
	ArrayList<HashMap<String, String>> listArrayList = null;
	CustomAdapter customAdapterListOne = null;
	
	static String SERVER_URL  = "http://mobile.stockmarket.example/fr/avis-json";
	private Button btnLoadMore;
	/**
	 * Page last requested: reset to 0 on reload and incremented before each load-more request,
	 * both on the background thread.
	 */
	int current_page = 0;
	boolean loadingMore = false;
	
	public void updateListDisplay(CustomAdapter listAdapter) {
        listViewRefresh.setAdapter(listAdapter);
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContentView = inflater.inflate(R.layout.fragmentlistrefreshavis, container, false);
		
				emptyView = mContentView.findViewById(R.id.emptylistavis);
				listViewRefresh = (PullToRefreshListView) mContentView.findViewById(R.id.listavis);
				listViewRefresh.setShowLastUpdatedText(true);
				listViewRefresh.setLastUpdatedDateFormat(new SimpleDateFormat("dd/MM/yyyy HH:mm"));
				listViewRefresh.setTextPullToRefresh("Tirez pour actualiser");
				listViewRefresh.setTextReleaseToRefresh("Relachez pour actualiser");
				listViewRefresh.setTextRefreshing("Rafraichissement...");
				listViewRefresh.setEmptyView(emptyView);
				// A pull always restarts from page 0 with a fresh list, so pages added with the
				// footer button are dropped.
				listViewRefresh.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
				    @Override
				    public void onRefresh() {
				        // onRefreshComplete() is called from onPostExecute of the task
						new generateList(true).execute();
				    }
				});
				
				listViewRefresh.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					 
		            // The clicked position indexes listArrayList directly, so this relies on that
		            // list being the one wrapped by the adapter set last.
		            @Override
		            public void onItemClick(AdapterView<?> arg0, View arg1,
		                    int position, long arg3) {
		                // getting values from selected ListItem
		                HashMap<String, String> nodeItem = listArrayList.get(position);
		                 
		                Intent intentNode = new Intent(getSherlockActivity(), NodeActivity.class);
		                intentNode.putExtra("nid", nodeItem.get("nid"));
		                 
		                // Starting node activity
		                getSherlockActivity().startActivity(intentNode);
		 
		            }
		        });
				
				// Load more button as list footer
				btnLoadMore = new Button(getActivity());
				btnLoadMore.setText("Afficher plus");
				btnLoadMore.setTextColor(this.getResources().getColor(R.color.oranger));
				btnLoadMore.setBackgroundColor(Color.WHITE);
				listViewRefresh.addFooterView(btnLoadMore);
		
		btnLoadMore.setOnClickListener(new View.OnClickListener() {
        	@Override
            public void onClick(View arg0) {
        		// The button stays disabled and relabelled until onPostExecute restores it, so
        		// repeated taps cannot queue more page loads meanwhile.
        		btnLoadMore.setClickable(false);
        		btnLoadMore.setText("Chargement...");
        		new generateList(false).execute();
        	}});
		
		return mContentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The fragment lifecycle runs onCreateView before this, so the list view and button that
		// onPostExecute touches already exist.
		new generateList(true).execute();
	}
	
	private class generateList extends AsyncTask<String, Void, Object> {
		private boolean reload = true;
		
		// Rows are gathered off the UI thread in a copy of the shown list; onPostExecute shows them.
		private ArrayList<HashMap<String, String>> list = listArrayList == null ? null
				: new ArrayList<HashMap<String, String>>(listArrayList);
		/**
		 * A reload of true restarts at page 0 into an empty list; false fetches the next page and
		 * appends it to the copied rows.
		 */
		generateList(boolean reload) {
			this.reload = reload;
		}
		
		@Override
		protected Object doInBackground(String... args) {
			
			loadingMore = true;
			// Example: after pages 0 and 1 are shown, a load-more sets current_page to 2 and
			// requests ?page=2, adding its rows after the copied ones. A reload requests ?page=0
			// instead.
			if(reload) {
				list = new ArrayList<HashMap<String, String>>();
				current_page = 0;
			}
			else {
				current_page++;	
			}
			
			String query = "?page=" + current_page;
			
			JSONObject json = JSONfunctions.getJSONfromURL(SERVER_URL+query);
			try{
				// If the fetch gave null or has no Nodes array, the exception is caught and logged
				// below, and onPostExecute still publishes list as it stands.
				JSONArray nodes = json.getJSONArray("Nodes");
				
			    for(int i=0; i<nodes.length();i++){  
				     HashMap<String, String> map = new HashMap<String, String>();
				     JSONObject e = nodes.getJSONObject(i);  
				     
				     map.put("nid", e.getString("nid")); 
				     // Decoding twice unwraps entities that were escaped twice, so &amp;eacute;
				     // becomes &eacute; and then é. The leading "" + turns the Spanned result into
				     // a String.
				     String outstr = "" + Html.fromHtml(Html.fromHtml(e.getString("title")).toString());
				     map.put("title", outstr);

				     // trimming body
				     String body_trunc = "" + Html.fromHtml(Html.fromHtml(e.getString("body")).toString());
				     // A body longer than 100 characters keeps only its first 100 plus ..., so 250
				     // characters become 103. A shorter non-empty body also gets ... appended, so
				     // 40 become 43. An empty body stays empty.
				     if (body_trunc != null && body_trunc.length() > 100) {
				    	 body_trunc = body_trunc.substring(0, 100) + "...";
				     }
				     else if (body_trunc != null && body_trunc.length() > 0) {
				    	 body_trunc = body_trunc + "...";
				     }
				     map.put("body", body_trunc);
				     
				     map.put("date", e.getString("date"));
				     
				     String fichiers = "" + Html.fromHtml(Html.fromHtml(e.getString("fichiers")).toString());
				     map.put("fichiers", fichiers);
				     
				     // list is null only when a load-more runs before any list exists; rows from
				     // such a run are not kept.
				     if(list != null)
				    	 list.add(map);
			    }
			}catch(Exception e){Log.e("bvmt_json", "Error parsing data "+e.toString());}
			return null;
		}
 
		protected void onPostExecute(Object result) {
			try {
				// Assigning here, on the UI thread, keeps the rows that item clicks read in step
				// with the new adapter. The first visible position is read before the adapter is
				// swapped, and the row after it is selected so the view stays near where the user
				// was.
				listArrayList = list;
				// getting current position
				int currentPosition = listViewRefresh.getFirstVisiblePosition();
				customAdapterListOne = new CustomAdapter(getActivity(), listArrayList);
				customAdapterListOne.notifyDataSetChanged();
				updateListDisplay(customAdapterListOne);
				// Clears the refreshing header state for load-more tasks as well as for reloads.
				listViewRefresh.onRefreshComplete();
				
				// new position
				listViewRefresh.setSelectionFromTop(currentPosition + 1, 0);
				
				loadingMore = false;
	    	    btnLoadMore.setClickable(true);
	    	    btnLoadMore.setText("Afficher plus");
			}
			catch(Exception e){}
		}
	}
}
