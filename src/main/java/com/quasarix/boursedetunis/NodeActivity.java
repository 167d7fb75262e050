/*
 * Shows one content node fetched from the server as JSON, identified by the "nid" string extra of
 * the starting intent. onCreate binds the views and starts the loadNode task. That task parses
 * type, title, date, body and attached files in the background, then fills the views and adds one
 * button per file on the UI thread. The same nid also builds the URL handed to the action bar
 * share provider. A file button passes the file's URL to loadDocInReader, which opens it through
 * an online document viewer.
 */
package com.quasarix.boursedetunis;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class NodeActivity extends SherlockActivity {
	/**
	 * Base URL for the node JSON; loadNode appends the nid directly, with no separator.
	 */
	static String SERVER_URL = "http://www.mobile.exchange.example/fr/services/node/";
	static String SERVER_URL_FILE = "http://www.mobile.exchange.example/fr/services/file/";
	/**
	 * Base URL for the shared link; onCreateOptionsMenu appends nid to it.
	 */
	static String SERVER_URL_SHARE = "http://www.mobile.exchange.example/fr/node/";
	static String SERVER_URL_FILES = "http://203.0.113.26/sites/default/files/";
	
	TextView typeView = null;
	TextView dateView = null;
	TextView titleView = null;
	TextView bodyView = null;
	ProgressBar loading = null;
	LinearLayout linearLayoutTitle = null;
	LinearLayout linearLayoutFiles = null;

	/**
	 * Set once in onCreate and read both by the loader and by the share intent, so it must be
	 * assigned before either runs.
	 */
	String nid = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature has to be requested before setContentView, so this call stays above the
		// layout inflation.
		requestWindowFeature(com.actionbarsherlock.view.Window.FEATURE_INDETERMINATE_PROGRESS);
		setSupportProgressBarIndeterminateVisibility(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		nid = getIntent().getStringExtra("nid");
		
		setContentView(R.layout.activity_node);
		
		typeView = (TextView) findViewById(R.id.type_node);
		dateView = (TextView) findViewById(R.id.date_node);
		titleView = (TextView) findViewById(R.id.title_node);
		bodyView = (TextView) findViewById(R.id.body_node);
		loading = (ProgressBar) findViewById(R.id.node_spinner);
		linearLayoutTitle = (LinearLayout) findViewById(R.id.LinearLayoutTitle);
		linearLayoutFiles = (LinearLayout) findViewById(R.id.LinearLayoutFiles);

		// The node is loaded off the UI thread; the views stay hidden until onPostExecute makes
		// them visible.
		new loadNode(nid).execute();
	}
	
	@Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {        
    // Only the home (up) item is acted on, closing this screen; every item is still reported as
    // handled, because true is returned for all of them.
    int itemId = item.getItemId();
            switch (itemId)
            {
				case android.R.id.home:
	                finish();
	                break;
                default:
                    break;
            }
                return true;
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.share_action_provider, menu);
		final MenuItem actionItem = menu
				.findItem(R.id.menu_item_share_action_provider_action_bar);
		// The share intent is fixed when the menu is created, using whatever nid holds at that
		// moment.
		ShareActionProvider actionProvider = (ShareActionProvider) actionItem.getActionProvider();
		actionProvider.setShareHistoryFileName("share_history.xml");
		actionProvider.setShareIntent(createShareIntent(SERVER_URL_SHARE+nid));
		return true;
	}
	
    private Intent createShareIntent(String url) {
	    Intent shareIntent = new Intent(Intent.ACTION_SEND);
	    shareIntent.setType("text/plain");
	    shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Article sur la Bourse de Tunis ");
	    shareIntent.putExtra(Intent.EXTRA_TEXT, url);
	    return shareIntent;
	}

	/**
	 * Wraps the file URL as an encoded query parameter of a viewer URL and opens it with
	 * ACTION_VIEW. If no activity can handle it, a dialog offers a store page for a reader app
	 * instead; any other exception is printed and rethrown to the caller.
	 */
	private void loadDocInReader(String myPDFURL) throws ActivityNotFoundException, Exception
	{
        try{
        	String link = "";
        	// Google Docs Render
            try {
            	// URLEncoder escapes the file URL so it survives as one parameter, e.g. "a
            	// b/c.pdf" becomes "a+b%2Fc.pdf".
            	link = "http://docs.google.com/viewer?url=" +
            			URLEncoder.encode(myPDFURL, "UTF-8") +"&embedded=true";
            } catch (Exception e) {
                e.printStackTrace();
            }
            
            Uri uri =  Uri.parse(link);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);

        } 
        catch (ActivityNotFoundException e) 
        {
            // Runs only when startActivity finds no handler; the positive button opens a market
            // details page and the negative button just dismisses.
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            // set title
            alertDialogBuilder.setTitle("No Application Found");
 
            // set dialog message
            alertDialogBuilder
                    .setMessage("Download one from Android Market?")
                    .setPositiveButton("Yes, Please", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) 
                            {
                                Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                                marketIntent.setData(Uri.parse("market://details?id=com.adobe.reader"));
                                startActivity(marketIntent);
                            }
                        })
                    .setNegativeButton("No, Thanks", null)
                    .create()
                    .show();  
        }
        catch (Exception e)
        {
        	e.printStackTrace();
        	throw e;
        }
	}
	
	/**
	 * Parses "yyyy-MM-dd HH:mm:ss" text and returns null when the text does not match, so callers
	 * must check for null before formatting.
	 */
	private Date ConvertToDate(String dateInString) {

		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = null;
		 
		try {
		 
			date = formatter.parse(dateInString);
		        
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

	
	/**
	 * Fields are written in doInBackground and read in onPostExecute; the AsyncTask hands them
	 * from the worker thread to the UI thread.
	 */
	private class loadNode extends AsyncTask<String, Void, Object> {
		private String nid = "";
		String type = "";
		String title = "";
		String date = "";
		String body = "";
		String files = "";
		ArrayList<HashMap<String, String>> listArrayFiles = null;
		Spanned bodySpanned; 
		
		loadNode(String nid) {
			this.nid = nid;
		}

		/**
		 * Any exception in the outer try is only logged, so the fields keep whatever was parsed
		 * before the failure and onPostExecute still shows them.
		 */
		protected Object doInBackground(String... args) {
				try {
					listArrayFiles = new ArrayList<HashMap<String, String>>();
					loading.setVisibility(View.VISIBLE);
					
					JSONObject json = JSONfunctions
							.getJSONfromURL(SERVER_URL+nid);
					
					type = json.getString("type");
					// Decoding twice resolves doubly escaped entities: "&amp;lt;" becomes "&lt;"
					// after the first pass and "<" after the second; the empty-string
					// concatenation turns the Spanned into plain text.
					title = ""+Html.fromHtml(Html.fromHtml(json.getString("title")).toString());
					
					// The body has its own try so a node without a body does not stop the date and
					// file parsing; bodySpanned then stays null.
					try {
						JSONObject jsonOBodyValue = json.getJSONObject("body");
						JSONArray jsonBodyArray = jsonOBodyValue.getJSONArray("und");
						if (jsonBodyArray!=null && jsonBodyArray.length()>0) {
							bodySpanned = Html.fromHtml(jsonBodyArray.getJSONObject(0).getString("value"));
						}
					} catch(Exception e) {
						
					}
					
					// Each known machine type is swapped for its display label and reads its own
					// date and file fields; any other type keeps its raw name and gets no date or
					// files.
					if(type.equals("actualite")) {
						type = "Actualité";
						
						JSONObject jsonODateValue = json.getJSONObject("field_actualite_date");
						JSONArray jsonDateArray = jsonODateValue.getJSONArray("und");
						if (jsonDateArray!=null && jsonDateArray.length()>0) {
							date = jsonDateArray.getJSONObject(0).getString("value");
							// Reformats the stored timestamp as day/month/year; when parsing
							// fails, the raw server string is shown instead.
							SimpleDateFormat targetFormat  = new SimpleDateFormat("dd/MM/yyyy");
							Date dateDate = ConvertToDate(date);
							if (dateDate != null) date = targetFormat.format(dateDate);
						}
						
						JSONObject jsonOFilesValue = json.getJSONObject("field_actualite_fichiers");
						JSONArray jsonFilesArray = jsonOFilesValue.getJSONArray("und");
						files = "";
						// Each attachment in "und" yields one map with filename, fid and uri, kept
						// in server order for the buttons.
						for (int i = 0; i < jsonFilesArray.length(); i++) {
							JSONObject e = jsonFilesArray.getJSONObject(i);
							files += " " + e.getString("filename") + "\n"; 
								
							HashMap<String, String> map = new HashMap<String, String>();
							
							// Only this branch double-decodes the filename for display; the other
							// two types store it as received.
							map.put("filename", ""+Html.fromHtml(Html.fromHtml(e.getString("filename")).toString()));
							map.put("fid", e.getString("fid"));
							map.put("uri", e.getString("uri"));
							
							if (listArrayFiles!=null)
								listArrayFiles.add(map);			
						}
						body = body + files;
					} else if(type.equals("documents")) {
						type = "Emetteur";
						
						JSONObject jsonODateValue = json.getJSONObject("field_documents_date");
						JSONArray jsonDateArray = jsonODateValue.getJSONArray("und");
						if (jsonDateArray!=null && jsonDateArray.length()>0) {
							date = jsonDateArray.getJSONObject(0).getString("value");
							SimpleDateFormat targetFormat  = new SimpleDateFormat("dd/MM/yyyy");
							Date dateDate = ConvertToDate(date);
							if (dateDate != null) date = targetFormat.format(dateDate);
						}
						
						JSONObject jsonOFilesValue = json.getJSONObject("field_documents_files");
						JSONArray jsonFilesArray = jsonOFilesValue.getJSONArray("und");
						files = "";
						for (int i = 0; i < jsonFilesArray.length(); i++) {
							JSONObject e = jsonFilesArray.getJSONObject(i);
							files += " " + e.getString("filename") + "\n"; 
							
							HashMap<String, String> map = new HashMap<String, String>();
							
							map.put("filename", e.getString("filename"));
							map.put("fid", e.getString("fid"));
							map.put("uri", e.getString("uri"));
							
							if (listArrayFiles!=null)
								listArrayFiles.add(map);								
						}
						body = body + files;
					} else if(type.equals("avis_decisions")) {
						type = "Avis & Décision";
						
						JSONObject jsonODateValue = json.getJSONObject("field_avis_decisions_date");
						JSONArray jsonDateArray = jsonODateValue.getJSONArray("und");
						if (jsonDateArray!=null && jsonDateArray.length()>0) {
							date = jsonDateArray.getJSONObject(0).getString("value");
							SimpleDateFormat targetFormat  = new SimpleDateFormat("dd/MM/yyyy");
							Date dateDate = ConvertToDate(date);
							if (dateDate != null) date = targetFormat.format(dateDate);
						}
						
						JSONObject jsonOFilesValue = json.getJSONObject("field_avis_decisions_fichier");
						JSONArray jsonFilesArray = jsonOFilesValue.getJSONArray("und");
						files = "";
						for (int i = 0; i < jsonFilesArray.length(); i++) {
							JSONObject e = jsonFilesArray.getJSONObject(i);
							files += " " + e.getString("filename") + "\n"; 
								
							HashMap<String, String> map = new HashMap<String, String>();
							
							map.put("filename", e.getString("filename"));
							map.put("fid", e.getString("fid"));
							map.put("uri", e.getString("uri"));
							
							if (listArrayFiles!=null)
								listArrayFiles.add(map);
														
						}
						body = body + files;
					}
				} catch (Exception e) {
					Log.e("bvmt_json", "Error parsing data2 "+e.toString());
				}
			return null;
		}

		/**
		 * Runs on the UI thread: it fills and reveals the views, then appends one button per
		 * parsed file.
		 */
		protected void onPostExecute(Object result) {
			try {
				typeView.setText(type);
				dateView.setText(date);
				titleView.setText(title);
				bodyView.setText(bodySpanned);
	
				loading.setVisibility(View.GONE);
				typeView.setVisibility(View.VISIBLE);
				dateView.setVisibility(View.VISIBLE);
				titleView.setVisibility(View.VISIBLE);
				bodyView.setVisibility(View.VISIBLE);
				linearLayoutTitle.setVisibility(View.VISIBLE);
				linearLayoutFiles.setVisibility(View.VISIBLE);
	
				// Each button's id is its index in listArrayFiles, so ids run from zero upward in
				// file order.
				if (listArrayFiles!=null) {
					for (int i=0; i<listArrayFiles.size();i++) {
						HashMap<String, String> map = listArrayFiles.get(i);
						
				    	final Button btnTag = new Button(NodeActivity.this);
				    	btnTag.setLayoutParams(new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT));
				    	btnTag.setText("Afficher fichier : "+map.get("filename"));
				    	btnTag.setBackgroundDrawable(getResources().getDrawable(R.drawable.files_node));
				    	btnTag.setId(i);
				    	// Copied into a final local so each click listener keeps its own file's
				    	// uri.
				    	final String uri = map.get("uri");
						btnTag.setOnClickListener(new View.OnClickListener() {
						    public void onClick(View arg0) {
						    	try {
						    		String url = uri.replace("public://", SERVER_URL_FILES); 
									loadDocInReader(url);
								} catch (Exception e) {
									e.printStackTrace();
								}
						    }
						});
						// Buttons are appended below any existing children of the files layout.
						linearLayoutFiles.addView(btnTag);
					}
				}
				
			} catch (Exception e) {
			}
		}
	}
	
}
