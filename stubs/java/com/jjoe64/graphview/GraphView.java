/*
 * Stand-in for the 3.x API of com.jjoe64.graphview (only the different 4.x API is served): a
 * view that draws its series with a grid, time labels along the bottom and value labels on the
 * left. Written from the app's calls only.
 */
package com.jjoe64.graphview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public abstract class GraphView extends View {

	public static class GraphViewData {
		public final double valueX;
		public final double valueY;

		public GraphViewData(double valueX, double valueY) {
			this.valueX = valueX;
			this.valueY = valueY;
		}
	}

	private final GraphViewStyle mStyle = new GraphViewStyle();
	private final List<GraphViewSeries> mSeries = new ArrayList<GraphViewSeries>();
	private String[] mHorizontalLabels = new String[0];
	protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/**
	 * The title is dropped and never drawn in this stub, unlike GraphView 3.x, which draws it
	 * above the graph.
	 */
	public GraphView(Context context, String title) {
		super(context);
		setMinimumHeight(200);
	}

	public void addSeries(GraphViewSeries series) {
		mSeries.add(series);
		invalidate();
	}

	public GraphViewStyle getGraphViewStyle() {
		return mStyle;
	}

	public void setHorizontalLabels(String[] labels) {
		mHorizontalLabels = labels;
		invalidate();
	}

	public String[] getHorizontalLabels() {
		return mHorizontalLabels;
	}

	/**
	 * Ignored in this stub, unlike GraphView 3.x, where true lets touch gestures zoom the
	 * viewport.
	 */
	public void setScalable(boolean scalable) {
	}

	/**
	 * Ignored in this stub, unlike GraphView 3.x, where true lets dragging scroll the viewport.
	 */
	public void setScrollable(boolean scrollable) {
	}

	/** Draws one series into the plot area; x and y map the data onto it. */
	protected abstract void drawSeries(Canvas canvas, GraphViewData[] values, int color,
			float left, float top, float width, float height,
			double minX, double maxX, double minY, double maxY);

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE;
		double minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
		for (GraphViewSeries series : mSeries) {
			for (GraphViewData data : series.values) {
				minX = Math.min(minX, data.valueX);
				maxX = Math.max(maxX, data.valueX);
				minY = Math.min(minY, data.valueY);
				maxY = Math.max(maxY, data.valueY);
			}
		}
		if (minX > maxX) {
			return;
		}
		float text = mStyle.getTextSize();
		float left = text * 4;
		float top = text;
		float width = getWidth() - left - text;
		float height = getHeight() - top - text * 2;
		paint.setTextSize(text);

		for (int i = 0; i <= 4; i++) {
			float y = top + height * i / 4;
			paint.setColor(mStyle.getGridColor());
			canvas.drawLine(left, y, left + width, y, paint);
			paint.setColor(mStyle.getVerticalLabelsColor());
			canvas.drawText(String.format("%.2f", maxY - (maxY - minY) * i / 4), 0, y + text / 3, paint);
		}
		paint.setColor(mStyle.getHorizontalLabelsColor());
		for (int i = 0; i < mHorizontalLabels.length; i++) {
			float x = mHorizontalLabels.length == 1 ? left
					: left + width * i / (mHorizontalLabels.length - 1);
			if (mHorizontalLabels[i] != null && mHorizontalLabels[i].length() > 0) {
				canvas.drawText(mHorizontalLabels[i], x - text, top + height + text * 1.5f, paint);
			}
		}
		for (GraphViewSeries series : mSeries) {
			drawSeries(canvas, series.values, series.getStyle().color,
					left, top, width, height, minX, maxX, minY, maxY);
		}
	}
}
