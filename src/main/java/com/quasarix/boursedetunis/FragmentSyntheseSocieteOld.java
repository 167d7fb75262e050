/*
 * Shows one listed instrument's day summary and its intraday price chart. onCreateView reads the
 * "isin" argument and inflates the layout, and onActivityCreated binds the eight summary TextViews
 * and then starts a loadSociete task. On a background thread the task fetches the instrument
 * record and the intraday points and keeps them in its own fields. onPostExecute then writes the
 * texts into the views and builds a LineGraphView, which it appends to the graph container.
 * GridAdapter and updateSyntheseDisplay are a separate path that shows a list of strings as grid
 * cells.
 */
package com.quasarix.boursedetunis;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.GraphViewSeries;
import com.jjoe64.graphview.LineGraphView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class FragmentSyntheseSocieteOld extends SherlockFragment {

	/**
	 * Base address of the instrument request; doInBackground appends "/" and the isin.
	 */
	static String SERVER_URL = "https://api.example/market/ws/instrument";
	/**
	 * Base address of the intraday request, built the same way with the isin.
	 */
	static String SERVER_URL_INTRA = "https://api.example/market/ws/intradays";
	/**
	 * These credentials are passed to JSONfunctions.getJSONfromURLAuth on both requests.
	 */
	static String SERVER_USERNAME = "android";
	static String SERVER_PASSWORD = "YOUR_SERVER_PASSWORD";

	/**
	 * Set in onCreateView from the fragment arguments and used to build both request addresses.
	 */
	String isin;
	TextView textViewShaut;
	TextView textViewPhaut;
	TextView textViewPbas;
	TextView textViewSbas;
	TextView textViewVeille;
	TextView textViewOuv;
	TextView textViewCap;
	TextView textViewQte;
	GridView gridview;

	GridAdapter gridAdapter = null;

	/**
	 * Chart points rebuilt by onPostExecute, one per intraday point.
	 */
	GraphView.GraphViewData[] data = null;
	LineGraphView graphView = null;

	/**
	 * Puts the given adapter on gridview, replacing whatever cells it showed.
	 */
	public void updateSyntheseDisplay(GridAdapter gridAdapter) {

		gridview.setAdapter(gridAdapter);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	private View mContentView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The fragment must be created with an arguments Bundle holding "isin", because
		// getArguments has nothing to read otherwise.
		isin = this.getArguments().getString("isin");

		// attachToRoot is false because the fragment manager attaches the returned view to the
		// container itself.
		mContentView = inflater
				.inflate(R.layout.fragmentsynthese, container, false);

		return mContentView;

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The lookups happen here, after onCreateView has stored mContentView.
		textViewShaut = (TextView) mContentView.findViewById(R.id.shaut);
		textViewPhaut = (TextView) mContentView.findViewById(R.id.phaut);
		textViewPbas = (TextView) mContentView.findViewById(R.id.pbas);
		textViewSbas = (TextView) mContentView.findViewById(R.id.sbas);
		textViewVeille = (TextView) mContentView.findViewById(R.id.veille);
		textViewOuv = (TextView) mContentView.findViewById(R.id.ouv);
		textViewCap = (TextView) mContentView.findViewById(R.id.cap);
		textViewQte = (TextView) mContentView.findViewById(R.id.qte);

		// The task starts only after every summary view is bound, so onPostExecute can write to
		// all of them.
		new loadSociete().execute();

	}

	/**
	 * Ignores its parameters and returns null; its results travel to onPostExecute through the
	 * fields below, and each field starts as "" until doInBackground reaches it.
	 */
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

		/**
		 * Groups thousands with a space and drops decimals; for example 1234567.8 becomes "1 234
		 * 568".
		 */
		public String formatDecimal(double toFloat) {
			DecimalFormatSymbols symbols = new DecimalFormatSymbols();
			symbols.setGroupingSeparator(' ');
			DecimalFormat nf = new DecimalFormat("#,###", symbols);
			return nf.format(toFloat);
		}

		ArrayList<HashMap<String, String>> listArrayList = new ArrayList<HashMap<String, String>>();
		/**
		 * Holds 10 empty slots until loadObjects replaces it; if the intraday fetch never
		 * completes, the chart loop in onPostExecute throws on the first null item and its catch
		 * skips the chart.
		 */
		HashMap<String, String>[] intradayMaps = new HashMap[10];

		// The intraday points are keyed by their index in the JSON object.
		@SuppressWarnings({ "unchecked", "rawtypes" })
		private HashMap<String, String>[] loadObjects(JSONObject jsonObject) {

			// Two passes over the keys: the first counts the values that are objects so the array
			// can be sized, and the second stores each point at the index given by its key. Keys
			// "0" and "1" plus a plain-valued key give length 2, and the plain key is skipped in
			// both passes.
			listArrayList = new ArrayList<HashMap<String, String>>();
			int length = 0;
			HashMap<String, String>[] hashMapArray;
			try {
				Iterator iterator = jsonObject.keys();
				while (iterator.hasNext()) {
					String currentKey = (String) iterator.next();
					if (jsonObject.get(currentKey) instanceof JSONObject) {
						HashMap<String, String> map = new HashMap<String, String>();

						JSONObject e = (JSONObject) jsonObject.get(currentKey);
						map.put("prix", e.getString("prix"));
						map.put("quantite", e.getString("quantite"));
						map.put("heure", e.getString("heure"));
						listArrayList.add(map);
						length++;
					}
				}
				hashMapArray = new HashMap[length];
				iterator = jsonObject.keys();
				while (iterator.hasNext()) {
					String currentKey = (String) iterator.next();
					if (jsonObject.get(currentKey) instanceof JSONObject) {
						HashMap<String, String> map = new HashMap<String, String>();

						JSONObject e = (JSONObject) jsonObject.get(currentKey);
						map.put("prix", e.getString("prix"));
						map.put("quantite", e.getString("quantite"));
						map.put("heure", e.getString("heure"));
						// Placing each map by its numeric key keeps the points in key order
						// whatever order the keys iterate in; a non-numeric key or one at or above
						// length throws and ends in the catch.
						hashMapArray[Integer.valueOf(currentKey)] = map;
					}
				}

			} catch (Exception je) {

				Log.e("bvmt_json", "Error parsing data " + je.toString());

				// An empty result makes onPostExecute skip the chart.
				hashMapArray = new HashMap[0];
			}
			return hashMapArray;
		}

		@Override
		protected Object doInBackground(String... params) {

			try {

				// The instrument response carries its record under the key "0".
				JSONObject json = (JSONObject) JSONfunctions
						.getJSONfromURLAuth(SERVER_URL + "/" + isin,
								SERVER_USERNAME, SERVER_PASSWORD).get("0");

				// Values that are null or the text "null" are shown as ".".
				shaut = formatSynthese(json.getString("shaut"));
				phaut = formatSynthese(json.getString("phaut"));
				pbas = formatSynthese(json.getString("pbas"));
				sbas = formatSynthese(json.getString("sbas"));
				veille = formatSynthese(json.getString("veille"));
				ouv = formatSynthese(json.getString("ouverture"));
				dernier = formatSynthese(json.getString("dernier"));
				variation = formatSyntheseV(json.getString("variation"));
				cto = formatSynthese(json.getString("cto"));
				vto = formatSynthese(json.getString("vto"));
				qto = formatSynthese(json.getString("qto"));
				etat = formatSynthese(json.getString("etat"));
				// These defaults make a missing quantity or volume display as "0".
				String qteS = "0";
				String capS = "0";

				// Only a non-empty value other than the text "null" replaces the default.
				if ((json.getString("qte") != null)
						&& (!json.getString("qte").equals(""))
						&& (!json.getString("qte").equals("null"))) {
					qteS = json.getString("qte");
				}
				if ((json.getString("volume") != null)
						&& (!json.getString("volume").equals(""))
						&& (!json.getString("volume").equals("null"))) {
					capS = json.getString("volume");
				}

				// For example a volume of "2500000" becomes "2 500 000"; a non-numeric value
				// throws here, which also skips the intraday request below.
				cap = formatSynthese(formatDecimal(Double.valueOf(capS)));
				qte = formatSynthese(formatDecimal(Double.valueOf(qteS)));

				// The intraday request is sent only after the summary has parsed without error.
				JSONObject json2 = JSONfunctions.getJSONfromURLAuth(
						SERVER_URL_INTRA + "/" + isin, SERVER_USERNAME,
						SERVER_PASSWORD);

				intradayMaps = loadObjects(json2);

			} catch (Exception je) {

				// Fields not reached before the failure keep their "" start value, and
				// onPostExecute still runs.
				Log.e("bvmt_json", "Error parsing data2 " + je.toString());
			}

			return null;
		}

		/**
		 * Appends a percent sign, so "1.25" becomes "1.25%"; null or "null" becomes ".".
		 */
		public String formatSyntheseV(String syntheseV) {
			String toReturn = ".";
			if ((syntheseV != null) && (!syntheseV.equals("null"))) {
				toReturn = syntheseV + "%";
			}
			return toReturn;
		}

		public String formatSynthese(String synthese) {
			String toReturn = ".";
			if ((synthese != null) && (!synthese.equals("null"))) {
				toReturn = synthese;
			}
			return toReturn;
		}

		/**
		 * Reads the first four characters as HHMM, so "0930" becomes "09:30"; null or "null" is
		 * returned as it came, and a shorter string throws.
		 */
		public String formatTime(String time) {
			String toReturn = time;
			if ((time != null) && (!time.equals("null"))) {
				toReturn = time.substring(0, 2) + ":" + time.substring(2, 4);
			}
			return toReturn;
		}

		/**
		 * Runs on the UI thread, so the views can be updated here.
		 */
		protected void onPostExecute(Object result) {

			try {
				textViewShaut.setText(shaut);
				textViewPhaut.setText(phaut);
				textViewPbas.setText(pbas);
				textViewSbas.setText(sbas);
				textViewVeille.setText(veille);
				textViewOuv.setText(ouv);
				textViewCap.setText(cap);
				textViewQte.setText(qte);

				// One chart point and one axis label slot per intraday point.
				data = new GraphView.GraphViewData[intradayMaps.length];
				String[] xAxis = new String[intradayMaps.length];
				int i = 0;
				// Spacing that yields about five labels; 12 points give incr 3, and zero points
				// force incr to 1 so the loop is simply skipped.
				int incr = (int) Math.ceil(intradayMaps.length / 5.0);
				if (incr == 0) {
					incr = 1;
				}
				int j = 0;
				// Only every incr-th point gets a time label, the others stay blank
				for (HashMap<String, String> item : intradayMaps) {
					// The time string is parsed as a number for x, so "0930" plots at 930.0, and
					// the price is y.
					data[i] = new GraphView.GraphViewData(Double.valueOf(item
							.get("heure")), Double.valueOf(item.get("prix")));
					// j runs ahead of i in steps of incr, labelling slot j each time until it
					// passes the end.
					if (j < intradayMaps.length) {
						HashMap<String, String> itemAxis = intradayMaps[j];
						xAxis[j] = "" + formatTime(itemAxis.get("heure"));
						j = j + incr;
					}
					// j - incr is the slot labelled in this step; every other slot is blanked
					// unless it was labelled earlier. With 12 points and incr 3, slots 0, 3, 6 and
					// 9 get times and the rest get "".
					if ((j - incr) != i) {
						if (xAxis[i] == null) {
							xAxis[i] = "";
						}
					}

					i++;
				}
				// No chart is added when there are no points.
				if (data.length > 0) {
					GraphViewSeries seriesV = new GraphViewSeries(data);
					// Draws the line in a translucent grey.
					seriesV.getStyle().color = Color.argb(95, 117, 114,
							115);
					graphView = new LineGraphView(getActivity() // context
							, "" // heading
					);

					graphView.addSeries(seriesV); // data

					graphView.setScalable(false);
					graphView.setScrollable(false);

					graphView.getGraphViewStyle().setHorizontalLabelsColor(
							Color.GRAY);
					graphView.getGraphViewStyle().setVerticalLabelsColor(
							Color.GRAY);

					graphView
							.getGraphViewStyle()
							.setTextSize(getResources().getDimension(
									R.dimen.axis_text));

					graphView.getGraphViewStyle().setNumHorizontalLabels(5);

					graphView.setBackgroundColor(Color.argb(80, 212, 212, 212));
					graphView.setDrawBackground(true);
					graphView.getGraphViewStyle().setGridColor(Color.WHITE);

					// One label per point, blank where no time was assigned.
					graphView.setHorizontalLabels(xAxis);

					LinearLayout parentLinearLayout = (LinearLayout) mContentView
							.findViewById(R.id.LinearLayoutGraphIntra);

					// Each completed run appends a new chart to this container.
					parentLinearLayout.addView(graphView);

				}

			} catch (Exception je) {

				// Texts set before the failure stay on screen.
				je.printStackTrace();
			}
		}

	}

	/**
	 * Shows each string as a TextView cell; getItem and getItemId return null and 0, so only
	 * getCount and getView carry data.
	 */
	public class GridAdapter extends BaseAdapter {

		// context
		private Context mContext;
		// list
		List<String> mThumbStrings;

		// constructor
		public GridAdapter(Context c, List<String> thumbs) {
			mContext = c;
			mThumbStrings = thumbs;
		}

		// return number of items in grid/list
		@Override
		public int getCount() {
			return mThumbStrings.size();
		}

		@Override
		public Object getItem(int pos) {
			return null;
		}

		@Override
		public long getItemId(int pos) {
			return 0;
		}

		// Given the position in the list of the cell being created -
		// return a view.
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView textView;

			if (convertView == null) { // if it's not recycled, initialize some
										// attributes
				textView = new TextView(mContext);
				// New cells are 120 by 120 pixels, and recycled cells keep their earlier size.
				textView.setLayoutParams(new GridView.LayoutParams(120, 120));

			} else {
				textView = (TextView) convertView;
			}

			textView.setText(mThumbStrings.get(position));
			return textView;
		}

	}

}
