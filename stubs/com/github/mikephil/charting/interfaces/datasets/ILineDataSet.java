// Stand-in for MPAndroidChart's ILineDataSet (not served by any registry): the type of a line data
// set as a fill formatter receives it.
package com.github.mikephil.charting.interfaces.datasets;

public interface ILineDataSet {
}
