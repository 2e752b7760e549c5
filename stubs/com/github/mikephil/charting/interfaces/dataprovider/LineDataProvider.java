// Stand-in for MPAndroidChart's LineDataProvider (not served by any registry): the chart that draws
// a line data set, handed to its fill formatter.
package com.github.mikephil.charting.interfaces.dataprovider;

public interface LineDataProvider {
}
