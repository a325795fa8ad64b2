/*
 * Builds one list row in code: a fixed-size thumbnail image on the left and, beside it, a vertical
 * text area holding the time range and a message. The row takes AbsListView layout params, so an
 * adapter's getView can return it directly.
 */
package com.velnenor.moviecreator.rmm.debug.projectdump;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * DumpProjectActivity shows ListView. This is an component as an intervals
 * thumbnail image and a short description about intervals.
 */
public class DumpListView extends LinearLayout {

    /**
     * Used when inflating from XML; it adds no children, so such a row stays empty.
     */
    public DumpListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DumpListView(Context context, Bitmap thumbnailImage, int start, int duration,
            String message) {
        super(context);
        this.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));
        this.setOrientation(HORIZONTAL);

        ImageView thumbnail = new ImageView(context);
        LinearLayout.LayoutParams thumbnailLayout = new LayoutParams(
                dpToPix(128, context), dpToPix(72, context));
        // These margins, like those in textArea, are raw pixels and are not scaled by density.
        thumbnailLayout.setMargins(3, 3, 3, 3);
        thumbnail.setLayoutParams(thumbnailLayout);
        thumbnail.setImageBitmap(thumbnailImage);
        this.addView(thumbnail);

        this.addView(textArea(context, start, duration, message));
    }

    private View textArea(Context context, int start, int duration, String message) {
        // TextArea
        LinearLayout result = new LinearLayout(context);
        LinearLayout.LayoutParams areaLayout = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        areaLayout.setMargins(10, 10, 10, 10);
        result.setOrientation(VERTICAL);
        result.setLayoutParams(areaLayout);

        // start-end time
        TextView t1 = new TextView(context);
        // Shows the span as start and end in milliseconds; start 4000 with duration 5000 reads
        // "4000 - 9000".
        t1.setText(Integer.toString(start) + " - " + Integer.toString(start + duration));
        t1.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));
        result.addView(t1);

        // message
        TextView t2 = new TextView(context);
        t2.setText(message);
        t2.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));
        // Fixes the message to three lines, so rows keep the same height whatever the message
        // length.
        t2.setLines(3);
        result.addView(t2);
        return result;
    }

    private int dpToPix(int dp, Context context) {
        Resources resource = context.getResources();
        DisplayMetrics metrics = resource.getDisplayMetrics();

        // Scales by density relative to 160 dpi and truncates: at 480 dpi, 128 dp becomes 384 px
        // and 72 dp becomes 216 px.
        float px = dp * (metrics.densityDpi / 160f);
        return (int) px;
    }
}
