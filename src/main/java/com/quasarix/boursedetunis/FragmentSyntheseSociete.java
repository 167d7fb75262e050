/*
 * Shows the daily summary of one instrument, identified by the "isin" argument. onCreateView only
 * inflates the layout; onActivityCreated binds the eight text views and starts loadSociete. Its
 * doInBackground makes an authenticated JSON request, normalises each value into a field, and
 * onPostExecute writes eight of them to the views. Missing values are shown as "." and quantities
 * get space-grouped digits.
 */
package com.quasarix.boursedetunis;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class FragmentSyntheseSociete extends SherlockFragment {
	/**
	 * The instrument path is built as this base, a slash, then the ISIN.
	 */
	static String SERVER_URL = "https://www.mobile.stockexchange.example/market/ws/instrument";
	static String SERVER_USERNAME = "android";
	static String SERVER_PASSWORD = "YOUR_SERVER_PASSWORD";
	String isin;
	private View mContentView;
	TextView textViewShaut,textViewPhaut,textViewPbas,textViewSbas,textViewVeille,
			 textViewOuv,textViewCap,textViewQte;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Needs an arguments bundle carrying "isin"; a missing key leaves isin null and the
		// request path ends in "null".
		isin = getArguments().getString("isin");
		mContentView = inflater.inflate(R.layout.fragmentsynthese, container, false);
		return mContentView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Done here rather than in onCreateView, but still relies on mContentView assigned there.
		textViewShaut = (TextView) mContentView.findViewById(R.id.shaut);
		textViewPhaut = (TextView) mContentView.findViewById(R.id.phaut);
		textViewPbas = (TextView) mContentView.findViewById(R.id.pbas);
		textViewSbas = (TextView) mContentView.findViewById(R.id.sbas);
		textViewVeille = (TextView) mContentView.findViewById(R.id.veille);
		textViewOuv = (TextView) mContentView.findViewById( R.id.ouv);
		textViewCap= (TextView) mContentView.findViewById( R.id.cap);
		textViewQte = (TextView) mContentView.findViewById(R.id.qte);

		new loadSociete().execute();		
	}	
	
	public class loadSociete extends AsyncTask<String, Void, Object> {
		String heure = "";
		String title = "";
		List<String> mThumbStrings = new ArrayList<String>();
		String shaut = "";
		String phaut = "";
		String pbas = "";
		String sbas = "";
		String veille = "";
		String ouv = "";
		String dernier = "";
		String variation = "";
		String cto = "";
		String vto = "";
		String qto = "";
		String etat = "";
		String cap = "";
		String qte = "";
		ArrayList<HashMap<String, String>> listArrayList = new ArrayList<HashMap<String, String>>();

		/**
		 * Uses a space as the grouping separator and no decimals, so 1234567.0 becomes "1 234
		 * 567".
		 */
		public String formatDecimal(double number) {
			DecimalFormatSymbols symbols = new DecimalFormatSymbols();
			symbols.setGroupingSeparator(' ');
			DecimalFormat nf = new DecimalFormat("#,###", symbols);
			return nf.format(number);

		}

		@Override
		protected Object doInBackground(String... args) {

			try {
				// The instrument is taken from the object stored under key "0" in the response.
				JSONObject instrument = (JSONObject) JSONfunctions.getJSONfromURLAuth(SERVER_URL+"/"+isin, SERVER_USERNAME, SERVER_PASSWORD).get("0");
				shaut = formatSynthese(instrument.getString("shaut"));
				phaut = formatSynthese(instrument.getString("phaut"));
				pbas = formatSynthese(instrument.getString("pbas"));
				sbas = formatSynthese(instrument.getString("sbas"));
				veille = formatSynthese(instrument.getString("veille"));
				ouv = formatSynthese(instrument.getString("ouverture"));
				dernier = formatSynthese(instrument.getString("dernier"));
				variation = formatSyntheseV(instrument.getString("variation"));
				cto = formatSynthese(instrument.getString("cto"));
				vto = formatSynthese(instrument.getString("vto"));
				qto = formatSynthese(instrument.getString("qto"));
				etat = formatSynthese(instrument.getString("etat"));
				
				// Defaults used when the field is absent in value, empty or the literal text
				// "null", so both views then show "0".
				String qteS = "0";
				String capS = "0";		
				
				if( (instrument.getString("qte") != null ) &&
					(!instrument.getString("qte").equals("")) &&
					(!instrument.getString("qte").equals("null"))){
					qteS = instrument.getString("qte");
				}
				if((instrument.getString("volume") != null ) &&
					(!instrument.getString("volume").equals("")) &&
					(!instrument.getString("volume").equals("null"))) {
					
					capS = instrument.getString("volume");
				}
				
				// The capital view shows the "volume" field; non-numeric text makes Double.valueOf
				// throw, leaving cap and qte empty.
				cap = formatSynthese(formatDecimal (Double.valueOf(capS)));
				qte = formatSynthese(formatDecimal (Double.valueOf(qteS)));
			} catch (Exception e) {
				Log.e("bvmt_json", "Error parsing data2 " + e.toString());

			}

			return null;
		}

		/**
		 * A present value gets a percent sign, so "1.25" becomes "1.25%", and a null or "null"
		 * value becomes ".".
		 */
		public String formatSyntheseV(String value) {
			if ((value != null) && (!value.equals("null"))) {
				value = value + "%";
			} else
				value = ".";

			return value;
		}

		/**
		 * Turns null or the literal text "null" from the JSON into "."; any other value, including
		 * empty, is returned unchanged.
		 */
		public String formatSynthese(String value) {
			if ((value == null) || (value.equals("null"))) {
				value = ".";
			}

			return value;
		}

		/**
		 * Inserts a colon after the first two characters, so "0930" becomes "09:30"; input shorter
		 * than four characters throws.
		 */
		public String formatTime(String time) {
			if ((time != null) && (!time.equals("null"))) {
				time = time.substring(0, 2) + ":" + time.substring(2, 4);
			}

			return time;
		}

		@Override
		protected void onPostExecute(Object result) {
			// Fields never reached because of a parse error are still empty strings and show as
			// blank views.
			try {
				textViewShaut.setText(shaut);
				textViewPhaut.setText(phaut);
				textViewPbas.setText(pbas);
				textViewSbas.setText(sbas);
				textViewVeille.setText(veille);
				textViewOuv.setText(ouv);
				textViewCap.setText(cap);
				textViewQte.setText(qte);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

}
