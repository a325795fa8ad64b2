/*
 * Computes the rectangles in which each line of a group of texts is drawn inside a base rect, and
 * the strings that go into those rectangles. The constructor picks one of three strategies. Plain
 * texts are wrapped with StaticLayout at each type's own font size and stacked from the top.
 * Posted-by, message and reply entries go into fixed pixel slots near the base bottom. A
 * variable-font mode first shrinks one shared font size until every text fits, then lays out
 * newline-separated lines. All rects go into one flat array, and a parallel per-text count list
 * lets getTextLayoutFor slice out one text's rects and pair them with its line strings.
 */
package com.velnenor.moviecreator.rmm.util;

import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import com.velnenor.moviecreator.rmm.project.Orientation;
import com.velnenor.moviecreator.rmm.renderer.TextType;

import java.text.Bidi;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * This utility calculate layout {@link Rect} for input text.
 */
public class TextLayouter {

    /**
     * Starting value of mVariableFontSize; the variable-font search only ever shrinks from here.
     */
    private static int MAX_FONT_SIZE = 720;

    private static int MIN_FONT_SIZE = 36;

    /**
     * Number of steps on the geometric size scale MIN_FONT_SIZE * DIVISOR^(step / DENOMINATOR):
     * step 30 gives 36 * 20 = 720, step 0 gives 36, and each step down divides the size by about
     * 1.105 (step 29 is about 651).
     */
    private static double DENOMINATOR = 30;

    /**
     * Substituted for the newline that ends the last visible line when a text is cut to its
     * maximum line count.
     */
    private static final String ELLIPSIS = "\u2026";

    /**
     * Pixel line heights and fixed slot sizes used by the posted-by and reply layouts; a slot
     * keeps its height no matter how many lines it holds.
     */
    private static final int POST_MESSAGE_TEXT_HEIGHT = 54;

    private static final int POST_MESSAGE_TEXT_LAYOUT_WIDTH = 1638;

    private static final int POST_MESSAGE_TEXT_LAYOUT_HEIGHT = 154;

    private static final int POSTED_BY_TEXT_HEIGHT = 42;

    private static final int REPLY_TEXT_HEIGHT = 42;

    private static final int REPLY_TEXT_LAYOUT_WIDTH = 960;

    private static final int REPLY_TEXT_LAYOUT_HEIGHT = 120;

    /**
     * Gap left between the bottom of the posted-by/reply block and the bottom of the base rect.
     */
    private static final int POST_REPLY_MESSAGE_LAYOUT_PADDING_BOTTOM = 32;

    /**
     * Left x of every rect in the posted-by layouts; adding a layout width gives the right edge,
     * e.g. 216 + 1638 = 1854 for message lines.
     */
    private static final int POST_REPLY_MESSAGE_LAYOUT_PADDING_LEFT = 216;

    private static final int POSTED_BY_TEXT_PADDING_TOP = 4;

    /**
     * An enumerated type for vertical align direction.
     */
    public enum VerticalAlign {

        /**
         * alignment to top direction.
         */
        TOP,

        /**
         * alignment to center direction.
         */
        CENTER,

        /**
         * alignment to bottom direction.
         */
        BOTTOM
    }

    /**
     * A class which has pair of text and {@link TextType}.
     * This is used for input parameter of {@link TextLayouter}.
     */
    public static class TextInfo {

        /**
         * Fixed per entry; the text beside it is mutable because editStringsIfNecessary overwrites
         * it with a truncated, ellipsized version.
         */
        final TextType mType;

        String mText;

        public TextInfo(TextType type, String text) {
            mType = type;
            mText = text;
        }

        public TextType getTextType() {
            return mType;
        }

        public String getText() {
            return mText;
        }

        public void setText(String text) {
            mText = text;
        }
    }

    /**
     * Area every rect is placed in; its width also sets the StaticLayout wrapping width.
     */
    private Rect mBaseRect;

    /**
     * Held by reference, so texts edited during layout are the texts later split in
     * getTextLayoutFor.
     */
    private final TextInfo[] mTextGroup;

    /**
     * Number of rects each input text owns in mWholeLayoutedRects, in input order; 0 for an empty
     * text.
     */
    private final List<Integer> mRectCountForEachText;

    private final Rect[] mWholeLayoutedRects;

    private Orientation mOrientation;

    /**
     * Shared by all texts and carried from one text to the next in setupVariableFontSize, so a
     * later text can only shrink it further.
     */
    private float mVariableFontSize = MAX_FONT_SIZE;

    /**
     * Integer ratio 720 / 36 = 20, the base of the font size scale.
     */
    private static int DIVISOR = MAX_FONT_SIZE / MIN_FONT_SIZE;

    private final boolean mHasPostedByMessage;

    private final boolean mHasReplyMessage;

    /**
     * Set when both message kinds are present; the posted-by line is then given an empty
     * placeholder rect instead of a slot.
     */
    private final boolean mHidePostedBy;

    /**
     * Create calculator instance.
     * @param baseRect input rect.
     * @param textGroup array of input text.
     * @param align align direction {@link VerticalAlign}.
     * @param isVariableFontRequired <code>true</code> if variable font size
     *  layout is required, otherwise <code>false</code>.
     * @param orientation The orientation of the renderer.
     */
    public TextLayouter(Rect baseRect, TextInfo[] textGroup, VerticalAlign align,
                        boolean isVariableFontRequired, Orientation orientation) {
        // Delegates with both posted-by flags off; posted-by layouts are still chosen when the
        // entry types call for them, since isFbEvent inspects the types.
        this(baseRect, textGroup, align, isVariableFontRequired, false, false, orientation);
    }

    /**
     * Create calculator instance.
     * @param baseRect input rect.
     * @param textGroup array of input text.
     * @param align align direction {@link VerticalAlign}.
     * @param isVariableFontRequired <code>true</code> if variable font size
     *  layout is required, otherwise <code>false</code>.
     * @param hasPostedByMessage <code>true</code> if post type has PostedBy and message fields,
     *  otherwise <code>false</code>.
     * @param hasReplyMessage <code>true</code> if post type has Reply field,
     *  otherwise <code>false</code>.
     * @param orientation The orientation of the renderer.
     */
    public TextLayouter(Rect baseRect, TextInfo[] textGroup, VerticalAlign align,
            boolean isVariableFontRequired, boolean hasPostedByMessage, boolean hasReplyMessage,
            Orientation orientation) {
        mBaseRect = baseRect;
        mTextGroup = textGroup;
        mOrientation = orientation;
        mHasPostedByMessage = hasPostedByMessage;
        mHasReplyMessage = hasReplyMessage;
        mHidePostedBy = hasPostedByMessage && hasReplyMessage;
        // The posted-by paths place rects at absolute positions near the base bottom, so they skip
        // the vertical alignment pass.
        boolean updateAlignDirection = true;
        List<Rect> rectsToUpdateAlign;
        // Only the variable-font path sets this; it is subtracted solely when centering.
        int dummyHeight = 0;
        ArrayList<Integer> rectCounts = new ArrayList<>();
        if (!isVariableFontRequired) {
            if (!isFbEvent()) {
                rectsToUpdateAlign = layoutRelativeTop(rectCounts);
            } else {
                rectsToUpdateAlign =
                        !mHasReplyMessage ?
                                layoutPostedByMessage(rectCounts) :
                                    layoutPostedByMessageWithReplyMessage(rectCounts);
                updateAlignDirection = false;
            }
        } else {
            // Must run before layoutRelativeTopVariableFont, which reads the font size this
            // settles.
            dummyHeight = setupVariableFontSize();
            List<Rect> relativeTopResult = layoutRelativeTopVariableFont(rectCounts);
            // Moves every line to the leftmost left edge found, so centered or right-aligned lines
            // share one left edge.
            rectsToUpdateAlign = quadLeft(relativeTopResult);
        }
        // Filled by whichever layout method ran, one entry per input text, except in
        // layoutPostedByMessage, which appends per slot.
        mRectCountForEachText = rectCounts;
        if (updateAlignDirection) {
            rectsToUpdateAlign = updateVerticalAlign(rectsToUpdateAlign, align,
                    dummyHeight);
        }

        // Alignment returns new Rect objects, so the stored array holds no rect from the
        // intermediate lists.
        mWholeLayoutedRects = rectsToUpdateAlign.toArray(
                new Rect[rectsToUpdateAlign.size()]);
    }

    /**
     * True when any entry has one of the three posted-by/reply types; this decides the fixed-slot
     * path in the constructor.
     */
    private boolean isFbEvent() {
        for (TextInfo textInfo : mTextGroup) {
            TextType type = textInfo.getTextType();
            switch(type.getType()) {
                case POSTED_BY_MESSAGE:
                case REPLY_MESSAGE:
                case POSTED_BY:
                    return true;
                default:
                    break;
            }
        }
        return false;
    }

    /**
     * Get layout info for input text specified with the index value.
     * @param index index of array value input in the constructor.
     * @param isVariableFontRequired <code>true</code> if variable font size
     *  layout is required, otherwise <code>false</code>.
     * @return TextLayout instance.
     */
    public TextLayout getTextLayoutFor(int index, boolean isVariableFontRequired) {
        // Calculate the RectCountForEachText of input index.
        int textIndex = 0;
        // Walks the counts, adding up those before index; e.g. counts [2, 0, 3] and index 2 give
        // rects 2 to 5, index 1 gives 2 to 2. An index past the list leaves rectEnd at 0.
        int rectStart = 0;
        int rectEnd = 0;
        for (Integer rectCount : mRectCountForEachText) {
            if (index <= textIndex) {
                rectEnd = rectStart + rectCount;
                break;
            }
            textIndex++;
            rectStart += rectCount;
        }

        // An empty range (empty text or out-of-range index) yields a TextLayout with no strings
        // and no rects.
        if (rectStart < rectEnd) {
            Rect[] layoutedRects = Arrays.copyOfRange(mWholeLayoutedRects,
                    rectStart, rectEnd);
            // The strings are rebuilt from the current text with the same wrapping rules, so their
            // count lines up with the rect slice taken above.
            String[] texts = separateTextForEachRects(mTextGroup[index],
                    isVariableFontRequired);
            String text = mTextGroup[index].getText();
            // The paragraph base direction defaults to left-to-right when the text has no strong
            // direction; a right-to-left base is passed on as the RTL flag.
            final Bidi bidi = new Bidi(text, Bidi.DIRECTION_DEFAULT_LEFT_TO_RIGHT);
            return new TextLayout(texts, layoutedRects, !bidi.baseIsLeftToRight(), mVariableFontSize, mOrientation);
        } else {
            return new TextLayout(new String[] {}, new Rect[] {},
                    false, mVariableFontSize, mOrientation);
        }
    }

    /**
     * Get whole layouted rects array.
     * <p>Attention: returned array is ordered as same as input text order.
     * you can't get correct layouted Rect, which identify each input text
     * from the array independently, with input text index directly.
     * @return copied rects array of whole layout.
     */
    public Rect[] getWholeLayout() {
        // Arrays.copyOf copies the array only; the Rect objects inside are the same instances the
        // layouter holds.
        return Arrays.copyOf(mWholeLayoutedRects, mWholeLayoutedRects.length);
    }

    /**
     * Makes the text look left align.
     * @param rects list of rect whose should be align e.g. left
     * @return list of rect whose left align
     */
    private List<Rect> quadLeft(List<Rect> rects) {
        // Smallest left edge across all rects; on an empty list it stays Integer.MAX_VALUE and the
        // second loop adds nothing.
        int leftPos = Integer.MAX_VALUE;
        for (Rect rect : rects) {
            leftPos = rect.left < leftPos ? rect.left : leftPos;
        }
        List<Rect> rectTemp = new ArrayList<Rect>();
        for (Rect r : rects) {
            int right = r.right;
            // Shifts a rect left while keeping its width: left 300, right 500 with leftPos 100
            // becomes 100 to 300.
            if (leftPos < r.left) {
                int difLeft = r.left - leftPos;
                right -= difLeft;
            }
            rectTemp.add(new Rect(leftPos, r.top, right, r.bottom));
        }
        rects = rectTemp;
        return rects;
    }

    /**
     * Setup variable font size dynamically.
     *
     * @return offset in pixels to center the text vertically.
     */
    private int setupVariableFontSize() {
        // Step on the size scale; each text restarts it from the value surrogatePairMaxFontSize
        // returns, and lowering it by one shrinks the size by one scale step.
        double temp;
        for (TextInfo textInfo : mTextGroup) {
            String tempText = textInfo.getText();
            if (tempText == null || tempText.isEmpty()) {
                continue;
            }
            // The limit of -1 keeps trailing empty strings, so "a\n" counts as two lines toward
            // the height check.
            String textLines[] = tempText.split("\n", -1);
            TextPaint textPaint = new TextPaint();
            TextType type = textInfo.getTextType();
            textPaint.setTypeface(type.getFont());

            temp = surrogatePairMaxFontSize(textLines, textPaint);

            int index = 0;
            // Tests the current line at the current size. If it fits the base width and the whole
            // block fits the base height, the next line is tested; otherwise the size drops one
            // step and the same line is tested again. Stops after the last line or at
            // MIN_FONT_SIZE.
            while (mVariableFontSize > MIN_FONT_SIZE) {
                if (textLines.length == index) {
                    break;
                }
                textPaint.setTextSize(mVariableFontSize);
                String line = textLines[index];
                float textWidth = textPaint.measureText(line);
                // Only empty lines or lines with positive measured width can pass; a non-empty
                // line that measures zero also forces a shrink.
                if ((line.equals("\n") || line.isEmpty() || textWidth > 0)
                        && (mBaseRect.right - mBaseRect.left >= textWidth)) {
                    // The cast applies to the one-line height before multiplying, e.g. 80.7 px per
                    // line with 3 lines gives 80 * 3 = 240.
                    int fontMetricsPx = (int) (Math.abs(textPaint.getFontMetrics().top)
                            + textPaint.getFontMetrics().bottom)
                            * textLines.length;
                    if (mBaseRect.bottom - mBaseRect.top < fontMetricsPx) {
                        temp--;
                        mVariableFontSize = (float)(MIN_FONT_SIZE *
                                Math.pow(DIVISOR, (temp / DENOMINATOR)));
                    } else {
                        index ++;
                    }
                } else {
                    temp--;
                    mVariableFontSize = (float)(MIN_FONT_SIZE *
                            Math.pow(DIVISOR, (temp / DENOMINATOR)));
                }
                // The scale formula can land below the minimum near its low end, so the size is
                // clamped.
                if (mVariableFontSize < MIN_FONT_SIZE) {
                    mVariableFontSize = MIN_FONT_SIZE;
                }
            }
        }

        // Return an offset of the font to center the text vertically.
        return (int) (mVariableFontSize * 0.15);
    }

    /**
     * Lowers mVariableFontSize, one scale step at a time, until every supplementary character
     * measures a positive width. It returns the step it reached so the caller keeps shrinking from
     * there.
     */
    private double surrogatePairMaxFontSize(String[] textLines, TextPaint textPaint) {
        double temp = DENOMINATOR;
        // Consider a UTF-16 surrogate pair in the text lines.
        for (int line = 0; line < textLines.length; line++) {
            String text = textLines[line];
            // Indexing by char means codePointAt on a low surrogate returns that surrogate alone,
            // which is not supplementary, so each pair is checked once.
            for (int i = 0; i < text.length(); i++) {
                int codePoint = text.codePointAt(i);
                if (Character.isSupplementaryCodePoint(codePoint)) {
                    // High surrogate and Low surrogate are detected.
                    String surrogatePair = String.valueOf(Character.toChars(codePoint));
                    // Calculates the max font size that is able to render the symbols as surrogate pairs.
                    while (mVariableFontSize > MIN_FONT_SIZE) {
                        textPaint.setTextSize(mVariableFontSize);
                        if (textPaint.measureText(surrogatePair) <= 0) {
                            // Shrink the font size until the symbol can be measured.
                            temp--;
                            mVariableFontSize = (float)(MIN_FONT_SIZE *
                                    Math.pow(DIVISOR, (temp / DENOMINATOR)));
                        } else {
                            break;
                        }
                    }
                }
            }
        }
        return temp;
    }

    /**
     * Wraps each text with StaticLayout at its type's fixed size and stacks the texts from y = 0
     * with their top and bottom paddings; updateVerticalAlign moves the block into place
     * afterwards.
     */
    private List<Rect> layoutRelativeTop(ArrayList<Integer> rectCounts) {
        ArrayList<Rect> layoutedRects = new ArrayList<Rect>();
        // The bottom of the layouted text for previous TextInfo.
        int lastTextBottom = 0;
        for (TextInfo textInfo : mTextGroup) {
            if (TextUtils.isEmpty(textInfo.getText())) {
                rectCounts.add(0);
                continue;
            }
            StaticLayout textLayout = getStaticLayout(textInfo, false);
            Paint.FontMetrics metrics = textLayout.getPaint().getFontMetrics();
            // One line's full extent from the font's top to its bottom metric, truncated to whole
            // pixels.
            int lineHeight = (int) (Math.abs(metrics.top) + metrics.bottom);
            TextType textType = textInfo.getTextType();
            Paint.Align align = textType.getAlign();
            Rect paddings = textType.getPadding(mOrientation);
            lastTextBottom += paddings.top;
            int lineCount = textLayout.getLineCount();
            int top = lastTextBottom;
            int bottom = top;
            for (int i = 0; i< lineCount; i++) {
                int right;
                int lineWidth = (int)textLayout.getLineWidth(i);
                int left;
                // Centered lines straddle the base midpoint, left lines start at base left plus
                // left padding, and any other alignment ends at base right minus right padding.
                if (align == Paint.Align.CENTER) {
                    left = ((mBaseRect.left + mBaseRect.right)/2) - (lineWidth/2);
                } else if (align == Paint.Align.LEFT){
                    left = mBaseRect.left + paddings.left;
                } else {
                    left = mBaseRect.right - (paddings.right + lineWidth);
                }
                bottom = top + lineHeight;
                right = left + lineWidth;
                layoutedRects.add(new Rect(left, top, right, bottom));
                // Lines overlap by a tenth of the line height.
                top += lineHeight*0.9;
            }

            // The last line's bottom; if the layout had no lines, this stays at the padded top.
            lastTextBottom = bottom;
            lastTextBottom += paddings.bottom;
            rectCounts.add(lineCount);
        }
        return layoutedRects;
    }

    /**
     * The three counters count entries of each type, not text lines, and size the block reserved
     * above the bottom padding.
     */
    private List<Rect> layoutPostedByMessageWithReplyMessage(ArrayList<Integer> rectCounts) {
        int maxLinesOfPostedBy = 0;
        int maxLinesOfPostedByMessage = 0;
        int maxLinesOfReply = 0;

        for (TextInfo textInfo : mTextGroup) {
            switch (textInfo.getTextType().getType()) {
                case POSTED_BY:
                    maxLinesOfPostedBy++;
                    break;
                case POSTED_BY_MESSAGE:
                    maxLinesOfPostedByMessage++;
                    break;
                case REPLY_MESSAGE:
                    maxLinesOfReply++;
                    break;
                default:
                    break;
            }
        }

        // Start y so the block ends 32 px above the base height; e.g. height 1080 with one message
        // and one reply gives 1080 - 32 - 154 - 120 = 774. It is measured from 0, not from
        // mBaseRect.top.
        int lastTextBottom = (mBaseRect.height() -
                        POST_REPLY_MESSAGE_LAYOUT_PADDING_BOTTOM -
                        Math.max(maxLinesOfPostedBy, maxLinesOfPostedByMessage) *
                                POST_MESSAGE_TEXT_LAYOUT_HEIGHT -
                                maxLinesOfReply * REPLY_TEXT_LAYOUT_HEIGHT);

        ArrayList<Rect> layoutedRects = new ArrayList<Rect>();

        int right;
        int lineHeight;
        int paddingTop;
        int layoutHeight;
        for (TextInfo textInfo : mTextGroup) {
            TextType.Type type = textInfo.getTextType().getType();
            // Posted-by is hidden when both posted-by message and reply are present.
            if (mHidePostedBy && type == TextType.Type.POSTED_BY) {
                // A zero rect with a count of 1 keeps this entry's slice in getTextLayoutFor
                // aligned; lastTextBottom is not advanced, so the next slot takes its place.
                layoutedRects.add(new Rect(0,0,0,0));
                rectCounts.add(1);
                continue;
            }

            if (TextUtils.isEmpty(textInfo.getText())){
                rectCounts.add(0);
                continue;
            }
            // The text is cut to the type's line limit first, so the layout below measures the
            // truncated text.
            editStringsIfNecessary(textInfo);
            StaticLayout textLayout = getStaticLayout(textInfo, false);
            int lineCount = textLayout.getLineCount();
            int maxLine = textInfo.getTextType().getTextMaxLine();
            int visibleLines = Math.min(lineCount, maxLine);

            if (type == TextType.Type.POSTED_BY) {
                lineHeight = POSTED_BY_TEXT_HEIGHT;
                right = 1854;
                paddingTop = 56;
                layoutHeight = POST_MESSAGE_TEXT_LAYOUT_HEIGHT;
            } else if (type == TextType.Type.POSTED_BY_MESSAGE) {
                lineHeight = POST_MESSAGE_TEXT_HEIGHT;
                right = POST_REPLY_MESSAGE_LAYOUT_PADDING_LEFT + POST_MESSAGE_TEXT_LAYOUT_WIDTH;
                // Centers the visible lines in the 154 px slot: one line gives (154 - 54) / 2 =
                // 50, two give 23.
                paddingTop = (POST_MESSAGE_TEXT_LAYOUT_HEIGHT - lineHeight*visibleLines)/2;
                layoutHeight = POST_MESSAGE_TEXT_LAYOUT_HEIGHT;
            } else if (type == TextType.Type.REPLY_MESSAGE) {
                lineHeight = REPLY_TEXT_HEIGHT;
                right = POST_REPLY_MESSAGE_LAYOUT_PADDING_LEFT + REPLY_TEXT_LAYOUT_WIDTH;
                // Same centering in the reply slot: two lines give (120 - 84) / 2 = 18.
                paddingTop = (REPLY_TEXT_LAYOUT_HEIGHT - lineHeight*visibleLines)/2;
                layoutHeight = REPLY_TEXT_LAYOUT_HEIGHT;
            } else {
                lineHeight = 0;
                right = 0;
                paddingTop = 0;
                layoutHeight = 0;
            }

            for (int i = 0; i< lineCount; i++) {
                int left;
                left = POST_REPLY_MESSAGE_LAYOUT_PADDING_LEFT; // Left alignment.
                int top = lastTextBottom + paddingTop + i * lineHeight;
                int bottom = top + lineHeight;
                layoutedRects.add(new Rect(left, top, right, bottom));
            }
            rectCounts.add(lineCount);
            // Advances by the full slot height, however many lines were drawn.
            lastTextBottom += layoutHeight;
        }
        return layoutedRects;
    }

    /**
     * Chooses one of three fixed arrangements from the message's wrapped line count: posted-by
     * alone, one message line plus posted-by, or two message lines plus posted-by. Counts are
     * appended message first, then posted-by.
     */
    private List<Rect> layoutPostedByMessage(ArrayList<Integer> rectCounts) {
        int maxLines;
        int lineHeight;
        int right;

        if (mHasPostedByMessage) {
            maxLines = 0;
            for (TextInfo textInfo : mTextGroup) {
                // Every entry, including posted-by, is truncated to its type's line limit before
                // measuring; if several message entries exist, the last one decides maxLines.
                editStringsIfNecessary(textInfo);
                if (textInfo.getTextType().getType() == TextType.Type.POSTED_BY_MESSAGE) {
                    StaticLayout textLayout = getStaticLayout(textInfo, false);
                    int lineCount = textLayout.getLineCount();
                    if (lineCount < 1) {
                        maxLines = 1;
                    } else if (lineCount == 1) {
                        maxLines = 2;
                    } else {
                        maxLines = 3;
                    }
                }
            }
        } else {
            // Without a message only the posted-by line is placed. With the flag set but no
            // message-type entry, maxLines stays 0 and no rect or count is added.
            maxLines = 1;
        }

        int bottomEndPart = POST_REPLY_MESSAGE_LAYOUT_PADDING_BOTTOM + POST_MESSAGE_TEXT_LAYOUT_HEIGHT;
        // Top of the single 154 px slot that ends 32 px above the base height; e.g. 1080 - 186 =
        // 894.
        int postTextHeight = mBaseRect.height() - bottomEndPart;

        ArrayList<Rect> layoutedRects = new ArrayList<Rect>();
        if (maxLines == 1) { // Posted-by only
            right = 1854;
            lineHeight = POSTED_BY_TEXT_HEIGHT;
            // Posted-by alone sits 56 px into the slot, e.g. y 950 for a 1080 px base.
            int top = 56 + postTextHeight;
            int bottom = top + lineHeight;
            layoutedRects.add(new Rect(216, top, right, bottom));
            rectCounts.add(1);
        } else if (maxLines == 2) { // One line of message and posted-by
            right = 1854;
            lineHeight = POST_MESSAGE_TEXT_HEIGHT;

            int top = 27 + postTextHeight;
            int bottom = top + lineHeight;
            layoutedRects.add(new Rect(216, top, right, bottom));
            rectCounts.add(1);

            lineHeight = POSTED_BY_TEXT_HEIGHT;
            // Posted-by goes below the 54 px message line plus a 4 px padding and 1 px gap: 27 +
            // 54 + 4 + 1 = 86 px into the slot.
            top = 27 + 54 + POSTED_BY_TEXT_PADDING_TOP + 1 + postTextHeight;
            bottom = top + lineHeight;
            layoutedRects.add(new Rect(216, top, right, bottom));
            rectCounts.add(1);
        } else if (maxLines == 3) { // Two lines of message and posted-by
            right = 1854;
            lineHeight = POST_MESSAGE_TEXT_HEIGHT;

            int top = postTextHeight;
            int bottom = top + lineHeight;
            layoutedRects.add(new Rect(216, top, right, bottom));


            // Second line of the message
            top = 54 + 1 + postTextHeight;
            bottom = top + lineHeight;
            layoutedRects.add(new Rect(216, top, right, bottom));
            rectCounts.add(2);

            lineHeight = POSTED_BY_TEXT_HEIGHT;
            // Below two message lines placed 55 px apart: 108 + 1 + 4 + 1 = 114 px into the slot.
            top = 54 * 2 + 1 + POSTED_BY_TEXT_PADDING_TOP + 1 + postTextHeight;
            bottom = top + lineHeight;
            layoutedRects.add(new Rect(216, top, right, bottom));
            rectCounts.add(1);

        }

        return layoutedRects;
    }

    /**
     * Rewrites the text so it wraps to at most the type's maximum lines; a negative maximum leaves
     * it unchanged. Lines before the last allowed one are copied as laid out. On the last allowed
     * line, either the rest of the text or that line alone (its newline turned into an ellipsis)
     * is ellipsized to one layout width.
     */
    private void editStringsIfNecessary(TextInfo textInfo) {
        StaticLayout textLayout = getStaticLayout(textInfo, false);
        int lineCount = textLayout.getLineCount();
        int maxLine = textInfo.getTextType().getTextMaxLine();
        if (maxLine < 0 ) {
            return;
        }
        CharSequence text = textLayout.getText();
        StringBuilder strBuilder = new StringBuilder();
        for (int i = 0;i < lineCount; i++) {
            if (i >= (maxLine - 1)) {
                // If the last allowed line does not end in a newline, it is only a soft wrap, so
                // all remaining text is folded into that one ellipsized line.
                if ('\n' != text.charAt(textLayout.getLineEnd(i) - 1)) {
                    strBuilder.append(TextUtils.ellipsize(text.subSequence(textLayout.getLineStart(i), text.length()),
                            textLayout.getPaint(), textLayout.getWidth(), TextUtils.TruncateAt.END));
                } else {
                    strBuilder.append(TextUtils.ellipsize(text.subSequence(textLayout.getLineStart(i),
                            textLayout.getLineEnd(i)).toString().replace("\n", ELLIPSIS), textLayout.getPaint(),
                            textLayout.getWidth(), TextUtils.TruncateAt.END));
                }
                break;
            }
            strBuilder.append(text.subSequence(textLayout.getLineStart(i), textLayout.getLineEnd(i)));
        }
        textInfo.setText(strBuilder.toString());
    }

    /**
     * Like layoutRelativeTop, but lines break only at newlines, use the shared variable font size,
     * and stack edge to edge without overlap.
     */
    private List<Rect> layoutRelativeTopVariableFont(ArrayList<Integer> rectCounts) {
        ArrayList<Rect> layoutedRects = new ArrayList<Rect>();
        // The bottom of the layouted text for previous TextInfo.
        int lastTextBottom = 0;
        for (TextInfo textInfo : mTextGroup) {
            String tempText = textInfo.getText();
            if (TextUtils.isEmpty(tempText)){
                rectCounts.add(0);
                continue;
            }
            String[] textLines = tempText.split("\n", -1);
            TextType textType = textInfo.getTextType();
            Paint.Align align = textType.getAlign();
            Rect paddings = textType.getPadding(mOrientation);
            TextPaint textPaint = new TextPaint();
            textPaint.setTextSize(mVariableFontSize);
            textPaint.setTypeface(textType.getFont());
            Paint.FontMetrics metrics = textPaint.getFontMetrics();
            int lineHeight = (int) (Math.abs(metrics.top) + metrics.bottom);
            lastTextBottom += paddings.top;

            int top = lastTextBottom;
            int bottom = top;
            int layoutCount = 0;

            for (String textLine : textLines) {
                int left;
                int right;
                float fLineWidth = textPaint.measureText(textLine);
                int lineWidth = (int) fLineWidth;
                if (align == Paint.Align.CENTER) {
                    left = ((mBaseRect.left + mBaseRect.right) / 2) - (lineWidth / 2);
                    // A centered line wider than the base would start left of 0, so it is pinned
                    // to x = 0.
                    if (left < 0) {
                        left = 0;
                    }
                } else if (align == Paint.Align.LEFT) {
                    left = mBaseRect.left + paddings.left;
                } else {
                    left = mBaseRect.right - (paddings.right + lineWidth);
                }
                bottom += lineHeight;
                right = left + lineWidth;
                layoutedRects.add(new Rect(left, top, right, bottom));
                top = bottom;
                layoutCount++;
            }

            lastTextBottom = bottom;
            lastTextBottom += paddings.bottom;
            rectCounts.add(layoutCount);
        }
        return layoutedRects;
    }

    /**
     * Update align direction of input rects list.
     * @param layoutedRects input rect array.
     * @param alignDirection direction to be aligned. {@link VerticalAlign}
     * @param dummyVerticalOffset offset subtracted when aligning to the center.
     * @return updated result.
     */
    private List<Rect> updateVerticalAlign(List<Rect> layoutedRects,
            VerticalAlign alignDirection, int dummyVerticalOffset) {
        // Every rect moves by the same amount, so the block's internal spacing is kept. Its extent
        // is taken from the first rect's top to the last rect's bottom.
        ArrayList<Rect> updatedRects = new ArrayList<Rect>();
        if (layoutedRects.isEmpty()) {
            return updatedRects;
        }
        Rect firstRect = layoutedRects.get(0);
        Rect lastRect = layoutedRects.get(layoutedRects.size() - 1);
        int layoutCenter = firstRect.top + ((lastRect.bottom - firstRect.top) / 2);
        int verticalOffset;
        if (alignDirection == VerticalAlign.TOP) {
            TextType textType = mTextGroup[0].getTextType();
            Rect paddings = textType.getPadding(mOrientation);
            // TOP puts the first rect at the base top plus the first entry's top padding, even if
            // that entry's text was empty.
            verticalOffset = (mBaseRect.top + paddings.top - firstRect.top);
        } else if (alignDirection == VerticalAlign.BOTTOM) {
            TextType textType = mTextGroup[mTextGroup.length - 1].getTextType();
            Rect paddings = textType.getPadding(mOrientation);
            verticalOffset = (mBaseRect.bottom - paddings.bottom - lastRect.bottom);
        } else {
            int baseCenter = mBaseRect.top + ((mBaseRect.bottom - mBaseRect.top) / 2);
            TextType textType = mTextGroup[0].getTextType();
            Rect paddings = textType.getPadding(mOrientation);
            // Matches block center to base center, then adds the top padding and subtracts the
            // font offset. E.g. base 0 to 1080, block 0 to 200, padding 0, offset 108: 540 - 100 -
            // 108 = 332.
            verticalOffset = (baseCenter - layoutCenter) + paddings.top - dummyVerticalOffset;
        }
        for (Rect rect : layoutedRects) {
            int top = rect.top + verticalOffset;
            int bottom = rect.bottom + verticalOffset;
            updatedRects.add(new Rect(rect.left, top, rect.right, bottom));
        }
        return updatedRects;
    }

    /**
     * Produces one string per rect using the same splitting as layout. Fixed-size text is
     * rewrapped with StaticLayout, and its substrings keep their trailing newlines. Variable-font
     * text is split only at newlines with limit -1, matching layoutRelativeTopVariableFont.
     */
    private String[] separateTextForEachRects(TextInfo textInfo, boolean isVariableFontRequired) {
        String[] texts = {};
        String origText = textInfo.getText();
        if (!TextUtils.isEmpty(origText)) {
            if (!isVariableFontRequired) {
                ArrayList<String> arrayTexts = new ArrayList<>();
                StaticLayout textLayout = getStaticLayout(textInfo, false);
                int lineCount = textLayout.getLineCount();
                for (int i = 0; i< lineCount; i++) {
                    arrayTexts.add(origText.substring(textLayout.getLineStart(i), textLayout.getLineEnd(i)));
                }
                texts = arrayTexts.toArray(new String[arrayTexts.size()]);
            } else {
                texts = origText.split("\n", -1);
            }
        }
        return texts;
    }

    /**
     * Every call in this class passes false, so the type's own font size is used. The wrap width
     * is the base width minus left and right padding, e.g. 1920 - 100 - 100 = 1720.
     */
    private StaticLayout getStaticLayout(TextInfo textInfo, boolean isVariableFontRequired) {
        TextType textType = textInfo.getTextType();
        float fontSize = textType.getFontSize();
        if (isVariableFontRequired) {
            fontSize = mVariableFontSize;
        }
        TextPaint paint = new TextPaint();
        paint.setTextSize(fontSize);
        paint.setTypeface(textType.getFont());
        Rect paddings = textType.getPadding(mOrientation);
        int layoutWidth = mBaseRect.right - paddings.right - (mBaseRect.left + paddings.left);
        return new StaticLayout(textInfo.getText(), paint, layoutWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
    }
}
