/*
 * Shows one security's intraday trades as a line chart. onCreateView reads the ISIN from the
 * fragment arguments and inflates the layout. onActivityCreated then starts loadSociete, which
 * fetches the intraday JSON for that ISIN on a background thread and parses it into
 * position-ordered maps of prix, quantite and heure. Back on the UI thread, onPostExecute turns
 * those maps into graph points, with heure as x and prix as y, and about five time labels, then
 * adds a LineGraphView to the layout's container. GridAdapter renders a list of strings as plain
 * TextViews for a GridView.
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

public class FragmentIntradaySociete extends SherlockFragment{
	GridAdapter gridAdapter = null;

	private View mContentView;
	String isin;

	GridView gridview;

	/**
	 * Chart points built in onPostExecute, one per intraday entry, in the order of the parsed
	 * array.
	 */
	GraphView.GraphViewData[] data = null;
	/**
	 * Base address; the ISIN is appended as a path segment for each request.
	 */
	static String SERVER_URL_INTRA = "https://mobile.exchange-feed.example/market/ws/intradays";
	static String SERVER_USERNAME = "android";
	static String SERVER_PASSWORD = "YOUR_SERVER_PASSWORD";

	public void updateSyntheseDisplay(GridAdapter gridAdapterSynthese) {
		this.gridview.setAdapter(gridAdapterSynthese);
	}

	LineGraphView graphView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The fragment must be created with an arguments bundle holding an "isin" string; without
		// arguments getArguments returns null and the next line throws.
		Bundle bundle = this.getArguments();
		isin = bundle.getString("isin");
		// attachToRoot is false because the fragment manager attaches the returned view; container
		// only supplies layout parameters.
		this.mContentView = inflater.inflate(R.layout.fragmentintraday,
				container, false);
		return this.mContentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Started here rather than in onCreateView so that mContentView is already set when
		// onPostExecute looks up the chart container.
		new loadSociete().execute();
	}

	public class GridAdapter extends BaseAdapter {
		private Context mContext;
		List<String> mThumbStrings;

		public GridAdapter(Context c, List<String> stringsAlt) {
			mContext = c;
			mThumbStrings = stringsAlt;
		}

		public int getCount() {
			return mThumbStrings.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			TextView tv;
			if (convertView == null) { // if it's not recycled, initialize some
										// attributes
				tv = new TextView(mContext);
				// Cells are a fixed 120 by 120 pixels; recycled views keep the size set here.
				tv.setLayoutParams(new GridView.LayoutParams(120, 120));
			} else {
				tv = (TextView) convertView;
			}
			String contents = mThumbStrings.get(position);
			tv.setText(contents);

			return tv;
		}
	}

	public class loadSociete extends AsyncTask<String, Void, Object> {
		List<String> mThumbStrings = new ArrayList<String>();

		ArrayList<HashMap<String, String>> listArrayList = new ArrayList<HashMap<String, String>>();

		/**
		 * Groups thousands with a space and drops the fraction, e.g. 1234567.8 gives "1 234 568",
		 * since DecimalFormat rounds half-even by default.
		 */
		public String formatDecimal(double number) {
			DecimalFormatSymbols symbols = new DecimalFormatSymbols();
			symbols.setGroupingSeparator(' ');
			DecimalFormat nf = new DecimalFormat("#,###", symbols);
			return nf.format(number);
		}

		/**
		 * Reads only members whose values are JSON objects, each keyed by its position as a
		 * decimal string. The first pass counts them so the array can be sized, filling
		 * listArrayList on the way. The second pass stores each entry at the index named by its
		 * key, so the result is ordered whatever order keys() yields. Keys must be exactly 0..n-1;
		 * a non-numeric or out-of-range key, or a missing prix, quantite or heure, throws, is
		 * logged, and an empty array is returned.
		 */
		private HashMap<String, String>[] loadObjects(JSONObject jArrayObject) {
			listArrayList = new ArrayList<HashMap<String, String>>();
			HashMap<String, String>[] hashMapArray = null;
			try {
				Iterator<?> keys = jArrayObject.keys();
				int length = 0;
				while (keys.hasNext()) {
					String key = (String) keys.next();
					if (jArrayObject.get(key) instanceof JSONObject) {
						HashMap<String, String> map = new HashMap<String, String>();
						JSONObject jJSONObject = (JSONObject) jArrayObject
								.get(key);

						map.put("prix", jJSONObject.getString("prix"));
						map.put("quantite", jJSONObject.getString("quantite"));
						map.put("heure", jJSONObject.getString("heure"));
						listArrayList.add(map);
						length++;
					}
				}
				hashMapArray = new HashMap[length];
				keys = jArrayObject.keys();
				while (keys.hasNext()) {
					String key = (String) keys.next();
					if (jArrayObject.get(key) instanceof JSONObject) {
						HashMap<String, String> map = new HashMap<String, String>();
						JSONObject jJSONObject = (JSONObject) jArrayObject
								.get(key);
						map.put("prix", jJSONObject.getString("prix"));
						map.put("quantite", jJSONObject.getString("quantite"));
						map.put("heure", jJSONObject.getString("heure"));
						// keys are the positions of the entries
						hashMapArray[Integer.valueOf(key)] = map;
					}
				}
				return hashMapArray;
			} catch (Exception e) {
				Log.e("bvmt_json", "Error parsing data " + e.toString());
			}
			return new HashMap[0];
		}

		/**
		 * Holds ten null slots until loadObjects replaces it; if the fetch throws first,
		 * onPostExecute's loop fails into its catch and no chart is drawn.
		 */
		HashMap<String, String>[] intradayMaps = new HashMap[10];

		@Override
		protected Object doInBackground(String... arg0) {
			try {
				JSONObject jsonIntradays = JSONfunctions
						.getJSONfromURLAuth(SERVER_URL_INTRA + "/" + isin,
								SERVER_USERNAME, SERVER_PASSWORD);
				// Runs off the UI thread; the result is only read in onPostExecute.
				intradayMaps = loadObjects(jsonIntradays);
			} catch (Exception e) {
				Log.e("bvmt_json", "Error parsing data2 " + e.toString());
			}
			return null;
		}

		/**
		 * Appends a percent sign, e.g. "2.5" gives "2.5%"; null or the literal text "null" gives
		 * ".".
		 */
		public String formatSyntheseV(String val) {
			if (val != null && !val.equals("null"))
				return val + "%";
			else
				return ".";
		}

		public String formatSynthese(String val) {
			if (val != null && !val.equals("null"))
				return val;
			else
				return ".";
		}

		/**
		 * Turns hhmm into hh:mm, e.g. "0930" gives "09:30"; the value needs at least four
		 * characters. Null or "null" is returned unchanged.
		 */
		public String formatTime(String val) {
			if (val != null && !val.equals("null"))
				return val.substring(0, 2) + ":" + val.substring(2, 4);
			else
				return val;
		}

		@Override
		protected void onPostExecute(Object result) {
			try {
				data = new GraphView.GraphViewData[intradayMaps.length];

				String[] horlabs = new String[intradayMaps.length];
				int i = 0;
				// Step between labelled points, giving about five labels: 12 entries give
				// ceil(2.4) = 3, so indices 0, 3, 6 and 9 get times. The guard keeps the step at
				// least one.
				int incr = (int) Math.ceil(intradayMaps.length / 5.0);
				if (incr == 0)
					incr = 1;
				int y = 0;
				for (HashMap<String, String> h : intradayMaps) {
					// heure is parsed as a plain number, so "0930" plots at x = 930. A null map or
					// a non-numeric value throws and is caught below.
					data[i] = new GraphView.GraphViewData(Double.valueOf(h.get("heure")),
							Double.valueOf(h.get("prix")));
					// y runs ahead of i and writes one label slot per pass until it passes the end
					// of the array.
					if (y < intradayMaps.length) {
						HashMap<String, String> hlab = intradayMaps[y];
						horlabs[y] = "" + formatTime(hlab.get("heure"));
						y = y + incr;
					}
					// Blanks any slot that is not a label point so horlabs holds no nulls; a slot
					// y has already written, such as index 3 when i reaches it, is kept. With 12
					// entries, slots 1, 2, 4, 5, 7, 8, 10 and 11 end up "".
					if (y - incr != i)
						if (horlabs[i] == null)
							horlabs[i] = "";
					i++;
				}

				// With no entries the chart is skipped entirely.
				if (data.length > 0) {
					GraphViewSeries seriesV = new GraphViewSeries(data);
					seriesV.getStyle().color = Color.argb(95, 117, 114, 115);

					graphView = new LineGraphView(getActivity(), "");

					graphView.addSeries(seriesV); // data
					graphView.setScalable(false);
					graphView.setScrollable(false);

					graphView.getGraphViewStyle().setHorizontalLabelsColor(
							Color.GRAY);
					graphView.getGraphViewStyle().setVerticalLabelsColor(
							Color.GRAY);
					graphView.getGraphViewStyle().setTextSize(
							getResources().getDimension(R.dimen.axis_text));
					graphView.getGraphViewStyle().setNumHorizontalLabels(5); 

					graphView.setBackgroundColor(Color.argb(80, 212, 212, 212));
					graphView.setDrawBackground(true);
					graphView.getGraphViewStyle().setGridColor(Color.WHITE);

					// Replaces the generated x-axis labels with horlabs: the sampled times plus
					// blanks.
					graphView.setHorizontalLabels(horlabs);

					LinearLayout layout = (LinearLayout) mContentView
							.findViewById(R.id.LinearLayoutGraphIntra);
					// Each run adds another graph; the container is not cleared first.
					layout.addView(graphView);
				}

			} catch (Exception e) {
				// Any parsing or layout failure only prints a stack trace, leaving the screen
				// without a chart.
				e.printStackTrace();
			}
		}
	}
}
