/*
 * Stand-in for the 3.x API of com.jjoe64.graphview: colours and text size of a graph's labels
 * and grid.
 */
package com.jjoe64.graphview;

import android.graphics.Color;

public class GraphViewStyle {
	private int mHorizontalLabelsColor = Color.WHITE;
	private int mVerticalLabelsColor = Color.WHITE;
	private int mGridColor = Color.DKGRAY;
	private float mTextSize = 20;

	public int getHorizontalLabelsColor() {
		return mHorizontalLabelsColor;
	}

	public void setHorizontalLabelsColor(int color) {
		mHorizontalLabelsColor = color;
	}

	public int getVerticalLabelsColor() {
		return mVerticalLabelsColor;
	}

	public void setVerticalLabelsColor(int color) {
		mVerticalLabelsColor = color;
	}

	public int getGridColor() {
		return mGridColor;
	}

	public void setGridColor(int color) {
		mGridColor = color;
	}

	public float getTextSize() {
		return mTextSize;
	}

	public void setTextSize(float textSize) {
		mTextSize = textSize;
	}

	/** The app always gives its own labels (setHorizontalLabels), so no count is generated. */
	public void setNumHorizontalLabels(int numHorizontalLabels) {
	}
}
