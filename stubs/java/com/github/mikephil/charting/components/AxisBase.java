// Stand-in for MPAndroidChart's AxisBase (the chart library can't be had here): the settings both axes share.
package com.github.mikephil.charting.components;

public class AxisBase {

	protected boolean drawAxisLine = true;
	protected boolean drawGridLines = true;

	public void setDrawAxisLine(boolean drawAxisLine) {
		this.drawAxisLine = drawAxisLine;
	}

	public void setDrawGridLines(boolean drawGridLines) {
		this.drawGridLines = drawGridLines;
	}
}
