// Stand-in for MPAndroidChart's XAxis (the chart library can't be had here): the x axis's settings.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

	private float yOffset;
	private float textSize;
	private int textColor;
	private int spaceBetweenLabels;

	public void setYOffset(float yOffset) {
		this.yOffset = yOffset;
	}

	public void setTextSize(float textSize) {
		this.textSize = textSize;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public void setSpaceBetweenLabels(int spaceBetweenLabels) {
		this.spaceBetweenLabels = spaceBetweenLabels;
	}
}
