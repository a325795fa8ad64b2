/*
 * A frame layout that, in every constructor, inflates one hint layout as its only child, and lets
 * callers set the text shown by that layout's text view.
 */
package com.velnenor.moviecreator.rmm.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.velnenor.moviecreator.rmm.R;

public class HintTextView extends FrameLayout {

    public HintTextView(Context context) {
        super(context);
        initialize();
    }

    public HintTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public HintTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    public HintTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize();
    }

    private void initialize() {
        // Inflated with attachToRoot false and then added, so the layout's root becomes the single
        // child of this frame.
        addView(LayoutInflater.from(getContext())
                .inflate(R.layout.view_hint_text, this, false));
    }

    public void setText(String text) {
        // The view is looked up and cast on each call, so the hint layout must contain a TextView
        // with the id text.
        TextView textView = (TextView) findViewById(R.id.text);
        textView.setText(text);
    }
}
