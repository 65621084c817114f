// Stand-in for MPAndroidChart's ViewPortHandler (the chart library can't be had here): handed to value formatters;
// the stand-in chart keeps no view port state in it.
package com.github.mikephil.charting.utils;

public class ViewPortHandler {
}
