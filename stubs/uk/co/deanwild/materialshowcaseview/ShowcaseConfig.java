// Stand-in for the materialshowcaseview library's ShowcaseConfig (not served by any registry): the
// delay before each step of a showcase sequence and the colour of its mask.
package uk.co.deanwild.materialshowcaseview;

import android.graphics.Color;

public class ShowcaseConfig {

    private long mDelay;
    private int mMaskColor = Color.parseColor("#dd335075");

    /** Milliseconds before each step shows. */
    public void setDelay(long delay) {
        mDelay = delay;
    }

    public long getDelay() {
        return mDelay;
    }

    public void setMaskColor(int maskColor) {
        mMaskColor = maskColor;
    }

    public int getMaskColor() {
        return mMaskColor;
    }
}
