/*
 * Shows a paged list of news items for one issuer, refreshed by pulling it down. The issuer is
 * identified by the isin argument and sent with every request to SERVER_URL, and tapping a row
 * opens a NodeActivity. onCreateView reads the argument and builds the list, footer button and
 * listeners, and onActivityCreated starts the first generateList task. Each task fills its own
 * list in the background, starting over at page 0 on reload or appending the next page to a copy
 * of the shown rows. onPostExecute then swaps that list into listArrayList behind a new
 * CustomAdapterImg. The tab listener callbacks do nothing.
 */
package com.quasarix.boursedetunis;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;

import eu.erikw.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentListRefreshEmetteur extends SherlockFragment implements ActionBar.TabListener{

	private PullToRefreshListView listViewRefresh;
	private View emptyView;
	private View mContentView;
	
	/**
	 * Rows currently shown, each with nid, title, body, date, fichiers, logo and sociale. The
	 * field is replaced whole by each finished task.
	 */
	ArrayList<HashMap<String, String>> listArrayList = null;
	CustomAdapterImg customAdapterListOne = null;
	
	static String SERVER_URL  = "http://mobile.stockmarket.example/fr/actualites-emetteur-json";
	private Button btnLoadMore;
	String isin;
	/**
	 * Page last requested: reset to 0 by a reload and incremented before each load-more, on the
	 * background thread.
	 */
	int current_page = 0;
	boolean loadingMore = false;
	
	public void updateListDisplay(CustomAdapterImg listAdapter) {
        listViewRefresh.setAdapter(listAdapter);
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle args = getArguments();
		// The fragment must be created with an arguments Bundle holding isin. If that key is
		// absent, isin is null and each query carries the text null.
		isin = args.getString("isin");
		mContentView = inflater.inflate(R.layout.fragmentlistrefreshemetteur, container, false);
		
				emptyView = mContentView.findViewById(R.id.emptylistemetteur);
				listViewRefresh = (PullToRefreshListView) mContentView.findViewById(R.id.listemetteur);
				listViewRefresh.setShowLastUpdatedText(true);
				listViewRefresh.setLastUpdatedDateFormat(new SimpleDateFormat("dd/MM/yyyy HH:mm"));
				listViewRefresh.setTextPullToRefresh("Tirez pour actualiser");
				listViewRefresh.setTextReleaseToRefresh("Relâchez pour actualiser");
				listViewRefresh.setTextRefreshing("Rafraîchissement...");
				listViewRefresh.setEmptyView(emptyView);
				// A pull restarts at page 0 with an empty list, so any pages added with the button
				// are dropped.
				listViewRefresh.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
				    @Override
				    public void onRefresh() {
				        // onRefreshComplete() is called from onPostExecute of the task
				      new generateList(true).execute();
				    }
				});
				
				listViewRefresh.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					 
		            // position indexes listArrayList directly, so it depends on that list matching
		            // the adapter set last.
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
        		// Disabled until onPostExecute re-enables it, so taps made while a page is loading
        		// start no further requests.
        		btnLoadMore.setClickable(false);
        		btnLoadMore.setText("Chargement...");
        		new generateList(false).execute();
        	}});
		
		return mContentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView, so isin, the list view and the button are set before the task
		// uses them.
		new generateList(true).execute();
	}
	
	private class generateList extends AsyncTask<String, Void, Object> {
		private boolean reload = true;
		
		// Rows are gathered off the UI thread in a copy of the shown list; onPostExecute shows them.
		private ArrayList<HashMap<String, String>> list = listArrayList == null ? null
				: new ArrayList<HashMap<String, String>>(listArrayList);
		/**
		 * With reload true the task starts over at page 0; with false it fetches the next page and
		 * appends it.
		 */
		generateList(boolean reload) {
			this.reload = reload;
		}
		
		@Override
		protected Object doInBackground(String... args) {
			
			loadingMore = true;
			// Example: with pages 0 and 1 shown, a load-more moves current_page to 2 and appends
			// its rows to the copied ones. A reload empties the list and asks for page 0 again.
			if(reload) {
				list = new ArrayList<HashMap<String, String>>();
				current_page = 0;
			}
			else {
				current_page++;	
			}
			
			// For isin X on page 2, this gives ?page=2&isin=X appended to SERVER_URL.
			String query = "?page=" + current_page + "&isin="+isin;
			
			JSONObject json = JSONfunctions.getJSONfromURL(SERVER_URL+query);
			try{
				// A null response or a missing Nodes array throws; the exception is logged below,
				// and the task still publishes whatever list holds.
				JSONArray nodes = json.getJSONArray("Nodes");
				
			    for(int i=0; i<nodes.length();i++){  
				     HashMap<String, String> map = new HashMap<String, String>();
				     JSONObject e = nodes.getJSONObject(i);  
				     
				     map.put("nid", e.getString("nid")); 
				     // Two decoding passes resolve doubly escaped entities, as &amp;eacute; to
				     // &eacute; to é; the "" + converts the Spanned to a String.
				     String outstr = "" + Html.fromHtml(Html.fromHtml(e.getString("title")).toString());
				     map.put("title", outstr);

				     // trimming body
				     String body_trunc = "" + Html.fromHtml(Html.fromHtml(e.getString("body")).toString());
				     // Bodies over 100 characters are cut to 100 plus ..., so 250 become 103.
				     // Non-empty shorter ones get ... appended, so 40 become 43. Empty bodies stay
				     // empty.
				     if (body_trunc != null && body_trunc.length() > 100) {
				    	 body_trunc = body_trunc.substring(0, 100) + "...";
				     }
				     else if (body_trunc != null && body_trunc.length() > 0) {
				    	 body_trunc = body_trunc + "...";
				     }
				     map.put("body", body_trunc);
				     
				     map.put("date", e.getString("date"));
				     
				     String fichiers = "" + Html.fromHtml(Html.fromHtml(e.getString("fichiers")).toString());
				     // Each row here also takes logo and sociale. getString throws if either is
				     // missing, which stops parsing and keeps only the rows added before that
				     // item.
				     map.put("fichiers", fichiers);
				     
				     // logo company
				     map.put("logo", e.getString("logo"));
				     // nature
				     map.put("sociale", e.getString("sociale"));
				      
				     
				     // list is null only for a load-more started before any rows were published;
				     // its rows are discarded.
				     if(list != null)
				    	 list.add(map);
			    }
			}catch(Exception e){Log.e("bvmt_json", "Error parsing data "+e.toString());}
			return null;
		}
 
		protected void onPostExecute(Object result) {
			try {
				// Published on the UI thread together with the new adapter. The previous first
				// visible position is read first, and the row after it is selected to keep the
				// user's place.
				listArrayList = list;
				// getting current position
				int currentPosition = listViewRefresh.getFirstVisiblePosition();
				customAdapterListOne = new CustomAdapterImg(getActivity(), listArrayList);
				customAdapterListOne.notifyDataSetChanged();
				updateListDisplay(customAdapterListOne);
				// Ends the refreshing header state whether the task was a pull, the first load or
				// a load-more.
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

	/**
	 * All three tab callbacks are empty, so tab changes neither reload nor alter this list.
	 */
	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
		
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
		
	}
}
