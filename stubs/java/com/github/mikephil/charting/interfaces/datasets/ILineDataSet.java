// Stand-in for MPAndroidChart's ILineDataSet (the chart library can't be had here): what LineChart draws of a line.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.List;

public interface ILineDataSet {
	List<Entry> getEntries();

	int getColor();

	float getLineWidth();

	int getCircleColor();

	float getCircleRadius();

	boolean isDrawValuesEnabled();

	float getValueTextSize();

	int getValueTextColor();

	ValueFormatter getValueFormatter();
}
