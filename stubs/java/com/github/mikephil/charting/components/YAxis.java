// Stand-in for MPAndroidChart's YAxis (the chart library can't be had here): a y axis's settings.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.YAxisValueFormatter;

public class YAxis extends AxisBase {

	public enum AxisDependency {
		LEFT, RIGHT
	}

	private int gridColor;
	private float xOffset;
	private YAxisValueFormatter valueFormatter;

	public void setGridColor(int gridColor) {
		this.gridColor = gridColor;
	}

	public void setXOffset(float xOffset) {
		this.xOffset = xOffset;
	}

	public void setValueFormatter(YAxisValueFormatter valueFormatter) {
		this.valueFormatter = valueFormatter;
	}
}
