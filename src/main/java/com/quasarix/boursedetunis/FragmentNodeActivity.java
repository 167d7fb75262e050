/*
 * Shows one content node fetched as JSON by its id. onCreateView reads the "nid" argument, binds
 * the views and starts loadNode. loadNode's doInBackground stores title, type label, date and body
 * in its own fields, and onPostExecute copies them into the views and reveals them. ConvertToDate
 * parses server timestamps so they can be shown as day/month/year.
 */
package com.quasarix.boursedetunis;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentNodeActivity extends SherlockFragment {

	/**
	 * The node id is appended straight after this base, so the trailing slash is what separates
	 * the path from the id.
	 */
	static String SERVER_URL = "http://www.mobile.stockexchange.example/fr/services/node/";
	static String SERVER_URL_FILE = "http://www.mobile.stockexchange.example/fr/services/file/";
	static String SERVER_URL_SHARE = "http://www.mobile.stockexchange.example/fr/node/";
	
	TextView typeView=null;
	TextView dateView=null;
	TextView titleView=null;
	TextView bodyView=null;
	ProgressBar loading= null;
	
	LinearLayout linearLayoutTitle= null;
	LinearLayout linearLayoutFiles= null;
	
	String nid ="";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// The fragment must be created with an arguments bundle; without one getArguments()
		// returns null and this line throws.
		nid = getArguments().getString("nid");
		View result = inflater.inflate(R.layout.activity_node, container, false);
		typeView = (TextView) result.findViewById(R.id.type_node);
		dateView = (TextView) result.findViewById(R.id.date_node);
		titleView = (TextView) result.findViewById(R.id.title_node);
		bodyView = (TextView) result.findViewById(R.id.body_node);
		loading = (ProgressBar) result.findViewById(R.id.node_spinner);
		
		linearLayoutTitle = (LinearLayout) result.findViewById(R.id.LinearLayoutTitle);
		linearLayoutFiles = (LinearLayout) result.findViewById(R.id.LinearLayoutFiles);
		
		// Started only after every view field is assigned, because onPostExecute writes to them
		// without null checks.
		new loadNode(nid).execute();
		return result;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	/**
	 * Each field below carries a parsed value from doInBackground to onPostExecute; the ones never
	 * reached keep their empty defaults.
	 */
	private class loadNode extends AsyncTask<String, Void, Object> {
		
		 private String nid = "";
		 loadNode(String nid)
		 {
			 this.nid = nid; 
		 }
		 
		 String type = "";
		 String title = "";
		 String date = "";
		 /**
		  * Stays null when the node has no body, and setText(null) then shows an empty body.
		  */
		 Spanned bodySpanned ;
		 String body = "";
		 String files = "";
		 
		 ArrayList<HashMap<String, String>> listArrayFiles = null;
		
		@SuppressLint("SimpleDateFormat")
		@Override
		protected Object doInBackground(String... args) {
			
			try {
				listArrayFiles = new ArrayList<HashMap<String, String>>();
				loading.setVisibility(View.VISIBLE);
				// Any failure here or in the lookups below jumps to the outer catch, so later
				// fields keep their defaults while earlier ones keep what was already set.
				JSONObject json = JSONfunctions.getJSONfromURL(SERVER_URL+nid);

				type = json.getString("type");
				// Two fromHtml passes: the first turns escaped entities into markup text, the
				// second renders that markup, so a title escaped twice comes out as plain text.
				title = Html.fromHtml(Html.fromHtml(json.getString("title")).toString()) + "";
				
				// Own try block so a missing or malformed body does not stop the type-specific
				// date and file parsing below.
				try {
					JSONArray jsonBodyArray = json.getJSONObject("body").getJSONArray("und");
					if ((jsonBodyArray != null)&&((jsonBodyArray.length()) > 0)){
							bodySpanned = Html.fromHtml(jsonBodyArray.getJSONObject(0).getString("value")); 
					}
				}

				catch (Exception e){
					
				}
				
				// Each known machine type gets a French display label plus its own date and file
				// fields; an unknown type keeps its raw name and shows no date.
				if (type.equals("actualite")){
					type = "Actualité";
					JSONArray jsonDateArray = json.getJSONObject("field_actualite_date").getJSONArray("und");
					if ((jsonDateArray != null)&&((jsonDateArray.length()) > 0)) {
						// Only the first entry of the "und" array is used, and the date stays
						// empty when the array is empty.
						date=jsonDateArray.getJSONObject(0).getString("value");
						SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
						Date dateDate = ConvertToDate(date);
						// When the value does not match ConvertToDate's pattern, the raw server
						// string is shown unchanged.
						if (dateDate != null) date = dateFormat.format(dateDate);
					}
					
					// A node with no files object throws here into the outer catch, but type and
					// date were already set and still get displayed.
					JSONArray jsonFilesArray = json.getJSONObject("field_actualite_fichiers").getJSONArray("und");
					files = "";
					for (int i=0;i<jsonFilesArray.length();i++){
						JSONObject file = jsonFilesArray.getJSONObject(i);
						files += " "+file.getString("filename")+"\n";
						
						HashMap<String, String> hashMapFile = new HashMap<String, String>();
						// Only this branch runs filenames through fromHtml twice; the other two
						// branches store them as received.
						hashMapFile.put("filename", Html.fromHtml(Html.fromHtml(file.getString("filename")).toString()) + "");
						hashMapFile.put("fid",file.getString("fid"));
						hashMapFile.put("uri",file.getString("uri"));
						
						if (null != listArrayFiles)
								listArrayFiles.add(hashMapFile);
					}
					body = body + files;
				}
				
				else if (type.equals("documents")){
					// The "documents" type is labelled as issuer material, with its own date and
					// files keys.
					type = "Emetteur";
					JSONArray jsonDateArray = json.getJSONObject("field_documents_date").getJSONArray("und");
					if ((jsonDateArray != null)&&((jsonDateArray.length()) > 0)) {
						date=jsonDateArray.getJSONObject(0).getString("value");
						
						SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
						Date dateDate = ConvertToDate(date);
						if (dateDate != null) date = dateFormat.format(dateDate);
					}
					
					JSONArray jsonFilesArray = json.getJSONObject("field_documents_files").getJSONArray("und");
					files = "";
					for (int i=0;i<jsonFilesArray.length();i++){
						JSONObject file = jsonFilesArray.getJSONObject(i);
						files += " "+file.getString("filename")+"\n";
						
						HashMap<String, String> hashMapFile = new HashMap<String, String>();
						hashMapFile.put("filename", file.getString("filename"));
						hashMapFile.put("fid",file.getString("fid"));
						hashMapFile.put("uri",file.getString("uri"));
						
						if (null != listArrayFiles)
							listArrayFiles.add(hashMapFile);
					}
					body = body + files;
				}
				
				else if (type.equals("avis_decisions")){
					// Avis and decision nodes read the singular "fichier" key, unlike the plural
					// file keys of the other two types.
					type = "Avis & Décision";
					JSONArray jsonDateArray = json.getJSONObject("field_avis_decisions_date").getJSONArray("und");
					if ((jsonDateArray != null)&&((jsonDateArray.length()) > 0)) {
						date=jsonDateArray.getJSONObject(0).getString("value");
						
						SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
						Date dateDate = ConvertToDate(date);
						if (dateDate != null) date = dateFormat.format(dateDate);
					}
					
					JSONArray jsonFilesArray = json.getJSONObject("field_avis_decisions_fichier").getJSONArray("und");
					files = "";
					for (int i=0;i<jsonFilesArray.length();i++){
						JSONObject file = jsonFilesArray.getJSONObject(i);
						files += " "+file.getString("filename")+"\n";
						
						HashMap<String, String> hashMapFile = new HashMap<String, String>();
						hashMapFile.put("filename", file.getString("filename"));
						hashMapFile.put("fid",file.getString("fid"));
						hashMapFile.put("uri",file.getString("uri"));
						
						if (null != listArrayFiles)
							listArrayFiles.add(hashMapFile);
					}
					body = body + files;
				}

				
			} catch (Exception e) {
				// Parse errors are only logged; the task still completes and onPostExecute shows
				// the partial result.
				Log.e("bvmt_json", "Error parsing data2 " + e.toString());
			
			}

			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			// Runs on the UI thread; the spinner is hidden only if every setText above succeeds,
			// since an exception skips the rest.
			try{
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
				
				// Files
				linearLayoutFiles.setVisibility(View.VISIBLE);
			}
			catch(Exception e){
				
			}
		}
	}
	
	@SuppressLint("SimpleDateFormat")
	private Date ConvertToDate(String dateString)
	{
		Date convertedDate = null;
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try
		{
		    convertedDate = dateFormat.parse(dateString);
		}
		catch (ParseException e)
		{
		    e.printStackTrace();
		}
		return convertedDate;
	}
}
