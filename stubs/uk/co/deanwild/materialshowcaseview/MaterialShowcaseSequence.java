// Stand-in for the materialshowcaseview library's MaterialShowcaseSequence (not served by any
// registry): a plain working walkthrough. Each step covers the screen with the mask colour and
// shows its text below its target view with a button carrying the dismiss text; the button leads
// to the next step. The steps reached are kept under the sequence id, so a sequence shows once.
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class MaterialShowcaseSequence {

    private static final String PREFS_NAME = "material_showcaseview_prefs";
    private static final int SEQUENCE_FINISHED = -1;

    private final Activity mActivity;
    private final String mSequenceId;
    private final List<View> mTargets = new ArrayList<>();
    private final List<String> mContents = new ArrayList<>();
    private final List<String> mDismissTexts = new ArrayList<>();
    private ShowcaseConfig mConfig = new ShowcaseConfig();

    public MaterialShowcaseSequence(Activity activity, String sequenceId) {
        mActivity = activity;
        mSequenceId = sequenceId;
    }

    public void setConfig(ShowcaseConfig config) {
        mConfig = config;
    }

    public MaterialShowcaseSequence addSequenceItem(View targetView, String content, String dismissText) {
        mTargets.add(targetView);
        mContents.add(content);
        mDismissTexts.add(dismissText);
        return this;
    }

    /** Shows the first step not yet dismissed, or nothing once the sequence was seen to the end. */
    public void start() {
        int step = prefs().getInt(key(), 0);
        if (step != SEQUENCE_FINISHED) {
            showStep(step);
        }
    }

    private SharedPreferences prefs() {
        return mActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private String key() {
        return "status_" + mSequenceId;
    }

    private void showStep(int step) {
        if (step >= mTargets.size()) {
            prefs().edit().putInt(key(), SEQUENCE_FINISHED).apply();
            return;
        }
        View target = mTargets.get(step);
        target.postDelayed(() -> {
            if (mActivity.isFinishing()) {
                return;
            }
            ViewGroup decor = (ViewGroup) mActivity.getWindow().getDecorView();
            FrameLayout overlay = new FrameLayout(mActivity);
            overlay.setBackgroundColor(mConfig.getMaskColor());
            overlay.setClickable(true);

            LinearLayout box = new LinearLayout(mActivity);
            box.setOrientation(LinearLayout.VERTICAL);
            int padding = (int) (16 * mActivity.getResources().getDisplayMetrics().density);
            box.setPadding(padding, padding, padding, padding);
            TextView content = new TextView(mActivity);
            content.setTextColor(Color.WHITE);
            content.setText(mContents.get(step));
            Button dismiss = new Button(mActivity);
            dismiss.setText(mDismissTexts.get(step));
            dismiss.setOnClickListener(v -> {
                decor.removeView(overlay);
                prefs().edit().putInt(key(), step + 1).apply();
                showStep(step + 1);
            });
            box.addView(content);
            box.addView(dismiss, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            int[] location = new int[2];
            target.getLocationInWindow(location);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP);
            params.topMargin = location[1] + target.getHeight();
            overlay.addView(box, params);
            decor.addView(overlay, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }, mConfig.getDelay());
    }
}
