/*
 * Builds one list row in code: a fixed-size thumbnail on the left and a three-line text block to
 * its right, laid out horizontally. The three-argument constructor does all the building, calling
 * textArea for the text column and dpToPix to size the thumbnail for the current screen density,
 * while the attribute-set constructor only passes through to the superclass and adds no children.
 */
package com.velnenor.moviecreator.rmm.highlight;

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

public class ReviewListItem extends LinearLayout {

    public ReviewListItem(Context context , AttributeSet attrs) {
        super(context, attrs);
    }

    public ReviewListItem(Context context , Bitmap thumbnailImage , String message) {
        super(context);
        // AbsListView.LayoutParams is used because this row is returned from an adapter's getView
        // and placed straight into a ListView.
        this.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));
        this.setOrientation(LinearLayout.HORIZONTAL);
        ImageView thumbnail = new ImageView(context);
        // 128 by 72 dp keeps a 16:9 frame; on a 320 dpi screen this becomes 256 by 144 pixels.
        LayoutParams thumbnailLayoutParam = new LayoutParams(dpToPix(128 , context),
                dpToPix(72 , context));
        // These margins are raw pixels and do not go through dpToPix.
        thumbnailLayoutParam.setMargins(3, 3, 3, 3);
        thumbnail.setLayoutParams(thumbnailLayoutParam);
        thumbnail.setImageBitmap(thumbnailImage);

        this.addView(thumbnail);
        this.addView(textArea(context, message));
    }

    private View textArea(Context context , String message) {
        LinearLayout textArea = new LinearLayout(context);
        LayoutParams textAreaLayoutParam = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        textAreaLayoutParam.setMargins(10, 10, 10, 10);
        textArea.setOrientation(LinearLayout.VERTICAL);
        textArea.setLayoutParams(textAreaLayoutParam);
        TextView textMsg = new TextView(context);
        textMsg.setText(message);
        textMsg.setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Fixing the text at three lines keeps the text block the same height for short and long
        // messages.
        textMsg.setLines(3);
        textArea.addView(textMsg);
        return textArea;
    }

    private int dpToPix(int dp , Context context) {
        Resources resource = context.getResources();
        DisplayMetrics metrics = resource.getDisplayMetrics();
        // Scales by density relative to the 160 dpi baseline, then truncates toward zero; 72 dp at
        // 240 dpi gives 72 * 1.5 = 108 pixels.
        float px = dp * (metrics.densityDpi / 160f);
        return (int) px;
    }
}
