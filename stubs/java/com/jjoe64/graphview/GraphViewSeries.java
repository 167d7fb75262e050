/*
 * Stand-in for the 3.x API of com.jjoe64.graphview: one series of points and its colour.
 */
package com.jjoe64.graphview;

public class GraphViewSeries {

	public static class GraphViewSeriesStyle {
		public int color = 0xff0077cc;
	}

	final GraphView.GraphViewData[] values;
	private final GraphViewSeriesStyle mStyle = new GraphViewSeriesStyle();

	public GraphViewSeries(GraphView.GraphViewData[] values) {
		this.values = values;
	}

	public GraphViewSeriesStyle getStyle() {
		return mStyle;
	}
}
