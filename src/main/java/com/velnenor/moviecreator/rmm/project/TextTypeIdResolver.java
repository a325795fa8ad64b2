/*
 * Encodes the decoration type name, text type name and picked color of a TextRendererInfo as an
 * ExtraValues string, and decodes such a string back into a new TextRendererInfo. TextInterval
 * relies on this round trip both for saving and for deep copies.
 */
package com.velnenor.moviecreator.rmm.project;

import android.graphics.Color;

import com.velnenor.moviecreator.rmm.renderer.DecorationType;
import com.velnenor.moviecreator.rmm.renderer.TextRendererInfo;
import com.velnenor.moviecreator.rmm.renderer.TextType;
import com.velnenor.moviecreator.rmm.util.ExtraValues;

/**
 * Converts a {@link TextRendererInfo} to and from a string id holding its
 * decoration type, text type and picked color.
 */
public class TextTypeIdResolver implements ProjectFactory.TextRenderInfoResolver<TextRendererInfo>{

    /**
     * These keys are embedded in every encoded id, so renaming one stops the ids already saved
     * through createContentValues from decoding.
     */
    static final String DECORATION_TYPE = "decoration_Type";
    static final String TEXT_TYPE = "text_type";
    static final String PICKED_COLOR = "picked_color";

    @Override
    public String getTextRenderInfoId(TextRendererInfo textRenderInfo) {
        ExtraValues.Writer writer = new ExtraValues.Writer();
        writer.put(DECORATION_TYPE, textRenderInfo.getDecorationType().getName());
        writer.put(TEXT_TYPE, textRenderInfo.getTextType().getName());
        // The color is written as the decimal string of the int. For example, Color.WHITE is -1
        // and becomes "-1", which Integer.parseInt reads back unchanged.
        writer.put(PICKED_COLOR, String.valueOf(textRenderInfo.getPickedColor()));
        return writer.encodeToString();
    }

    @Override
    public TextRendererInfo resolveTextRenderInfo(String renderInfoId) {
        // These defaults (DT_01_TITLE, NONE, WHITE) are used only when the string yields no
        // reader.
        TextType textType = TextType.DT_01_TITLE;
        DecorationType decorationType = DecorationType.NONE;
        int pickColor = Color.WHITE;
        ExtraValues.Reader reader = ExtraValues.Reader.fromString(renderInfoId);
        if (reader != null) {
            decorationType = DecorationType.getDecorationType(reader.get(DECORATION_TYPE));
            textType = TextType.getTextType(reader.get(TEXT_TYPE));
            // A color value that is not a decimal integer makes Integer.parseInt throw
            // NumberFormatException.
            pickColor = Integer.parseInt(reader.get(PICKED_COLOR));
        }
        return new TextRendererInfo(decorationType, textType, pickColor);
    }
}
