package com.velnenor.moviecreator.rmm.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.velnenor.moviecreator.rmm.R;

/**
 * Layout to display progress with simple image.
 */
public class PieChartView extends View {

    /**
     * @param context The context.
     * @param attrs The attribute set.
     */
    public PieChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A new view starts at the first, empty status image.
        setProgress(0);
    }

    /**
     * Layout to display progress with simple image.
     *
     * @param progress Numeric value to represent progress.
     */
    public void setProgress(float progress) {
        // Ranges: exactly 0 gives status 1, (0, 0.33) gives 2, [0.33, 0.66) gives 3, [0.66, 1)
        // gives 4, and exactly 1 gives done. For example, 0.5 shows status 3. Negative values,
        // values above 1 and NaN match no branch and leave the background unchanged.
        if (progress == 0) {
            setBackgroundResource(R.drawable.movie_creator_creating_status_1_icn);
        } else if ((progress > 0) && (progress < 0.33f)) {
            setBackgroundResource(R.drawable.movie_creator_creating_status_2_icn);
        } else if ((progress >= 0.33f) && (progress < 0.66f)) {
            setBackgroundResource(R.drawable.movie_creator_creating_status_3_icn);
        } else if ((progress >= 0.66f) && (progress < 1.0f)) {
            setBackgroundResource(R.drawable.movie_creator_creating_status_4_icn);
        } else if (progress == 1.0f) {
            setBackgroundResource(R.drawable.movie_creator_creating_status_done_icn);
        }
    }
}
