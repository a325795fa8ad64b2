package com.velnenor.moviecreator.rmm.project.implbase;

import android.content.Context;
import android.graphics.Rect;

import com.velnenor.moviecreator.rmm.project.AbstractTextInterval;
import com.velnenor.moviecreator.rmm.project.Orientation;
import com.velnenor.moviecreator.rmm.project.ProjectFactory;
import com.velnenor.moviecreator.rmm.renderer.TextRendererInfo;
import com.velnenor.moviecreator.rmm.renderer.TextType;
import com.velnenor.moviecreator.rmm.util.DecorationLayoutHint;
import com.velnenor.moviecreator.rmm.util.LayoutUtil;
import com.velnenor.moviecreator.rmm.util.TextInfo;
import com.velnenor.moviecreator.rmm.util.TextLayout;
import com.velnenor.moviecreator.rmm.util.TextLayouter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The text interval implementation.
 */
public class TextInterval extends AbstractTextInterval<TextRendererInfo> {

    private static final int CREDIT_RECT_LEFT_TOP = 0;
    private static final int CREDIT_RECT_WIDTH = 1920;
    private static final int CREDIT_RECT_HIGHT = 1080;
    private TextTypeIdResolver mResolver = new TextTypeIdResolver();

    /**
     * @param id The ID of the text interval.
     * @param duration How long the text will be shown, in milliseconds.
     * @param startTime When the text will be shown, in milliseconds from the start of the project.
     * @param text The actual contents of the text to display.
     * @param renderInfo How the text should be rendered.
     */
    public TextInterval(int id, int duration, int startTime, String text,
            TextRendererInfo renderInfo, Orientation orientation) {
        super(id, duration, startTime, text, renderInfo, orientation);
    }

    /**
     * @param duration How long the text will be shown, in milliseconds.
     * @param startTime When the text will be shown, in milliseconds from the start of the project.
     * @param text The actual contents of the text to display.
     * @param renderInfo How the text should be rendered.
     */
    public TextInterval(int duration, int startTime,
            String text, TextRendererInfo renderInfo, Orientation orientation) {
        this(-1, duration, startTime, text, renderInfo, orientation);
    }

    @Override
    protected ProjectFactory.TextRenderInfoResolver<TextRendererInfo> renderInfoResolver() {
        return mResolver;
    }


    /**
     * Setup Text Interval layouts for the title, sub title and credit in the given list.
     */
    public static void setupTextInterval(Context context, String title, String subTitle,
            List<AbstractTextInterval<TextRendererInfo>> texts,
            Rect baseRect, Orientation orientation) {

        ArrayList<TextInfo> textInfoArray = new ArrayList<>();

        AbstractTextInterval<TextRendererInfo> titleTextInterval = null,
                subTitleTextInterval = null,
                creditTextInterval = null;

        // Any interval that is neither TITLE nor SUB_TITLE is treated as the credit. If a type
        // appears more than once, the last interval wins.
        for (AbstractTextInterval<TextRendererInfo> interval : texts) {
            TextType textType = interval.renderInfo.getTextType();

            if (textType.getType() == TextType.Type.TITLE) {
                textInfoArray.add(new TextInfo(interval.renderInfo.getTextType(), title));
                titleTextInterval = interval;
            } else if (textType.getType() == TextType.Type.SUB_TITLE) {
                textInfoArray.add(new TextInfo(interval.renderInfo.getTextType(), subTitle));
                subTitleTextInterval = interval;
            } else {
                creditTextInterval = interval;
            }
        }

        // sort with title first, then subtitle
        Collections.sort(textInfoArray, new Comparator<TextInfo>() {
            @Override
            public int compare(TextInfo lhs, TextInfo rhs) {
                return lhs.getTextType().getType() == TextType.Type.TITLE ? -1 :
                        lhs.getTextType().getType() == rhs.getTextType().getType() ? 0 : 1;
            }
        });

        // The credit layout is set only inside this block, so a credit without any title or
        // subtitle gets no layout.
        if (textInfoArray.size() > 0) {
            TextInfo[] textGroup = textInfoArray.toArray(new TextInfo[textInfoArray.size()]);
            TextLayout titleTextLayout = null,
                    subTileTextLayout = null;

            // Title and subtitle are laid out as one group, vertically centered in baseRect, so
            // their positions account for each other.
            TextLayouter titleLayouter = new TextLayouter(context, baseRect, textGroup,
                    TextLayouter.VerticalAlign.CENTER, orientation);

            // Set Title
            if (titleTextInterval != null) {
                Rect[] textRects = titleLayouter.getWholeLayout();

                // A TITLE entry was added whenever titleTextInterval was found, so
                // findIndexForType does not return -1 here.
                int index = findIndexForType(TextType.Type.TITLE, textGroup);
                titleTextLayout = titleLayouter.getTextLayoutFor(index);

                // The decoration hint records whether the title text is non-empty. A null or empty
                // title still receives a text layout.
                boolean hasTitle = title != null && !title.equals("");

                DecorationLayoutHint decoLayout = new DecorationLayoutHint(baseRect, textRects, hasTitle,
                        orientation);
                titleTextInterval.setDecorationLayoutHint(decoLayout);
                titleTextInterval.setTextLayout(titleTextLayout);
            }

            // Set Sub-Title
            if (subTitleTextInterval != null) {
                int index = findIndexForType(TextType.Type.SUB_TITLE, textGroup);
                subTileTextLayout = titleLayouter.getTextLayoutFor(index);
                subTitleTextInterval.setTextLayout(subTileTextLayout);
            }

            // Either layout may be null here when the matching interval is absent.
            LayoutUtil.reCalculationRectForBidi(titleTextLayout, subTileTextLayout);

            // Set Credit
            if (creditTextInterval != null) {

                // The credit uses the interval's own text rather than a parameter. It is laid out
                // alone, bottom-aligned in a full-frame rect independent of baseRect.
                TextInfo creditTextInfo =
                        new TextInfo(creditTextInterval.renderInfo.getTextType(), creditTextInterval.text);
                TextInfo[] infos = new TextInfo[]{creditTextInfo};

                Rect creditRect;

                // Full-frame sizes in pixels: 1920x1080 for landscape, 1080x1080 for square, and
                // 1080x1920 otherwise.
                if  (orientation == Orientation.LANDSCAPE) {
                    creditRect = new Rect(CREDIT_RECT_LEFT_TOP, CREDIT_RECT_LEFT_TOP,
                            CREDIT_RECT_WIDTH, CREDIT_RECT_HIGHT);
                } else if (orientation == Orientation.SQUARE){
                    creditRect = new Rect(CREDIT_RECT_LEFT_TOP, CREDIT_RECT_LEFT_TOP,
                            1080, 1080);
                } else {
                    creditRect = new Rect(CREDIT_RECT_LEFT_TOP, CREDIT_RECT_LEFT_TOP,
                            1080, 1920);
                }
                TextLayout textLayout = new TextLayouter(context,
                        creditRect, infos, TextLayouter.VerticalAlign.BOTTOM, orientation)
                        .getTextLayoutFor(0);
                creditTextInterval.setTextLayout(textLayout);
            }
        }
    }

    /**
     * Returns the index of the first entry with the given type, or -1 when there is none.
     */
    private static int findIndexForType(TextType.Type targetType, TextInfo[] textGroup) {

        int index = 0;
        for (TextInfo text : textGroup) {
            if (text.getTextType().getType() == targetType) {
                return index;
            }
            index++;
        }
        return -1;
    }

}
