/*
 * Stand-in for the 3.x API of com.jjoe64.graphview: draws each series as a line, and with
 * setDrawBackground(true) fills the area under it with the background colour.
 */
package com.jjoe64.graphview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

public class LineGraphView extends GraphView {
	private boolean mDrawBackground;
	private int mBackgroundColor;

	public LineGraphView(Context context, String title) {
		super(context, title);
	}

	public void setDrawBackground(boolean drawBackground) {
		mDrawBackground = drawBackground;
		invalidate();
	}

	@Override
	public void setBackgroundColor(int color) {
		mBackgroundColor = color;
		invalidate();
	}

	@Override
	protected void drawSeries(Canvas canvas, GraphViewData[] values, int color,
			float left, float top, float width, float height,
			double minX, double maxX, double minY, double maxY) {
		double rangeX = maxX > minX ? maxX - minX : 1;
		double rangeY = maxY > minY ? maxY - minY : 1;
		Path line = new Path();
		float firstX = 0, lastX = 0;
		for (int i = 0; i < values.length; i++) {
			lastX = (float) (left + width * (values[i].valueX - minX) / rangeX);
			float y = (float) (top + height - height * (values[i].valueY - minY) / rangeY);
			if (i == 0) {
				firstX = lastX;
				line.moveTo(lastX, y);
			} else {
				line.lineTo(lastX, y);
			}
		}
		if (mDrawBackground) {
			Path area = new Path(line);
			area.lineTo(lastX, top + height);
			area.lineTo(firstX, top + height);
			area.close();
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(mBackgroundColor);
			canvas.drawPath(area, paint);
		}
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(3);
		paint.setColor(color);
		canvas.drawPath(line, paint);
		paint.setStyle(Paint.Style.FILL);
	}
}
