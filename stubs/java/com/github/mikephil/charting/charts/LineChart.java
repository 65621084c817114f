// Stand-in for MPAndroidChart's LineChart (the chart library can't be had here): keeps the data and settings it is
// given and draws each data set as a line through its entries, with circles and the values its ValueFormatter gives.
// Axes, legend, description and touch are kept as settings but not drawn or handled; there is no animation.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class LineChart extends View {

	private final YAxis axisLeft = new YAxis();
	private final YAxis axisRight = new YAxis();
	private final XAxis xAxis = new XAxis();
	private final Legend legend = new Legend();
	private final ViewPortHandler viewPortHandler = new ViewPortHandler();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private LineData data;
	private String description;
	private String noDataText;
	private String noDataTextDescription;
	private boolean drawGridBackground = true;
	private boolean touchEnabled = true;
	private boolean dragEnabled = true;
	private boolean scaleEnabled = true;
	private boolean pinchZoom;
	private float minScaleX = 1f;
	private float minScaleY = 1f;

	public LineChart(Context context) {
		super(context);
	}

	public LineChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LineChart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public YAxis getAxisLeft() {
		return axisLeft;
	}

	public YAxis getAxisRight() {
		return axisRight;
	}

	public XAxis getXAxis() {
		return xAxis;
	}

	public Legend getLegend() {
		return legend;
	}

	public void setData(LineData data) {
		this.data = data;
		invalidate();
	}

	public void clear() {
		data = null;
		invalidate();
	}

	public void notifyDataSetChanged() {
		invalidate();
	}

	// Durations in ms; the stand-in draws the data at once.
	public void animateXY(int durationX, int durationY) {
		invalidate();
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setNoDataText(String noDataText) {
		this.noDataText = noDataText;
	}

	public void setNoDataTextDescription(String noDataTextDescription) {
		this.noDataTextDescription = noDataTextDescription;
	}

	public void setDrawGridBackground(boolean drawGridBackground) {
		this.drawGridBackground = drawGridBackground;
	}

	public void setTouchEnabled(boolean touchEnabled) {
		this.touchEnabled = touchEnabled;
	}

	public void setDragEnabled(boolean dragEnabled) {
		this.dragEnabled = dragEnabled;
	}

	public void setScaleEnabled(boolean scaleEnabled) {
		this.scaleEnabled = scaleEnabled;
	}

	public void setPinchZoom(boolean pinchZoom) {
		this.pinchZoom = pinchZoom;
	}

	public void setScaleMinima(float scaleX, float scaleY) {
		minScaleX = scaleX;
		minScaleY = scaleY;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// With no data, or only empty sets below, nothing is drawn; the library draws the no-data
		// text in that case.
		if (data == null) return;
		float min = Float.MAX_VALUE;
		float max = -Float.MAX_VALUE;
		for (ILineDataSet set : data.getDataSets()) {
			for (Entry entry : set.getEntries()) {
				min = Math.min(min, entry.getVal());
				max = Math.max(max, entry.getVal());
			}
		}
		if (min > max) return;
		float density = getResources().getDisplayMetrics().density;
		// The margin keeps the circles and the values drawn above them inside the view.
		float margin = 20 * density;
		float left = margin;
		float top = margin;
		float bottom = getHeight() - margin;
		float stepX = (getWidth() - 2 * margin) / Math.max(1, data.getXVals().size() - 1);
		// Both axes share one y scale, from the lowest to the highest value of all sets, with none
		// of the library's axis spacing. If all values are equal, range is 1 and the line lies on
		// the bottom margin.
		float range = max > min ? max - min : 1;
		for (int i = 0; i < data.getDataSets().size(); i++) {
			ILineDataSet set = data.getDataSets().get(i);
			Path path = new Path();
			for (int j = 0; j < set.getEntries().size(); j++) {
				Entry entry = set.getEntries().get(j);
				float x = left + entry.getXIndex() * stepX;
				float y = bottom - (entry.getVal() - min) / range * (bottom - top);
				if (j == 0) {
					path.moveTo(x, y);
				} else {
					path.lineTo(x, y);
				}
			}
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(set.getColor());
			paint.setStrokeWidth(set.getLineWidth() * density);
			canvas.drawPath(path, paint);
			paint.setStyle(Paint.Style.FILL);
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setTextSize(set.getValueTextSize() * density);
			for (Entry entry : set.getEntries()) {
				float x = left + entry.getXIndex() * stepX;
				float y = bottom - (entry.getVal() - min) / range * (bottom - top);
				paint.setColor(set.getCircleColor());
				canvas.drawCircle(x, y, set.getCircleRadius() * density, paint);
				// With no formatter no values are drawn; the library falls back to a default
				// formatter.
				if (set.isDrawValuesEnabled() && set.getValueFormatter() != null) {
					paint.setColor(set.getValueTextColor());
					String text = set.getValueFormatter().getFormattedValue(entry.getVal(), entry, i, viewPortHandler);
					canvas.drawText(text, x, y - set.getCircleRadius() * density - 4 * density, paint);
				}
			}
		}
	}
}
