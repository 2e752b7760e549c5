// Stand-in for MPAndroidChart's Description (not served by any registry): the chart's description
// text. The program only switches it off, so it carries no text of its own.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
