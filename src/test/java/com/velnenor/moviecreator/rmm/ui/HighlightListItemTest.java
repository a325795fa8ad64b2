/*
 * Checks that a highlight list item keeps its title landing info and its source when written to a
 * Parcel and read back through CREATOR.
 */
package com.velnenor.moviecreator.rmm.ui;

import static org.junit.Assert.assertEquals;

import android.graphics.Rect;
import android.os.Parcel;

import com.velnenor.moviecreator.rmm.project.Orientation;
import com.velnenor.moviecreator.rmm.renderer.DecorationType;
import com.velnenor.moviecreator.rmm.renderer.TextRendererInfo;
import com.velnenor.moviecreator.rmm.renderer.TextType;
import com.velnenor.moviecreator.rmm.util.DecorationLayoutHint;
import com.velnenor.moviecreator.rmm.util.TextLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HighlightListItemTest {

    @Test
    public void anItemWithATitleLayoutComesBackFromAParcel() {
        // The title's box lies inside the 1280 x 720 landscape frame, and the same rectangle is
        // used for the layout hint and the text layout.
        Rect titleRect = new Rect(72, 300, 1208, 420);
        HighlightListItem.LandingInfo title = new HighlightListItem.LandingInfo(
                new TextRendererInfo(DecorationType.DT_01, TextType.DT_01_TITLE),
                new DecorationLayoutHint(new Rect(0, 0, 1280, 720), new Rect[] {titleRect}, true,
                        Orientation.LANDSCAPE),
                new TextLayout(new String[] {"Summer"}, new Rect[] {titleRect}, false, 96f,
                        Orientation.LANDSCAPE));
        HighlightListItem item = new HighlightListItem(7L, "", "Summer", "", title, null, 0L,
                "auto");

        Parcel parcel = Parcel.obtain();
        item.writeToParcel(parcel, 0);
        // The read must start from position 0; after writing, the position sits at the end of the
        // data.
        parcel.setDataPosition(0);
        HighlightListItem copy = HighlightListItem.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        // The text type, the first title text and the source survive the round trip.
        assertEquals(TextType.DT_01_TITLE,
                copy.getTitleLandingInfo().getTextRendererInfo().getTextType());
        assertEquals("Summer", copy.getTitleLandingInfo().getTextLayout().getTexts()[0]);
        assertEquals("auto", copy.getSource());
    }
}
