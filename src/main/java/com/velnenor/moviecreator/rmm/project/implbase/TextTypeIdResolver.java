/*
 * Turns a TextRendererInfo into a string id and back. getTextRenderInfoId stores the decoration
 * type, text type and picked color as text under three keys and encodes them, while
 * resolveTextRenderInfo reads the same keys to rebuild the info. Both methods share these key
 * constants.
 */
package com.velnenor.moviecreator.rmm.project.implbase;

import android.graphics.Color;

import com.velnenor.moviecreator.rmm.project.ProjectFactory;
import com.velnenor.moviecreator.rmm.renderer.DecorationType;
import com.velnenor.moviecreator.rmm.renderer.TextRendererInfo;
import com.velnenor.moviecreator.rmm.renderer.TextType;
import com.velnenor.moviecreator.rmm.util.ExtraValues;

/**
 * TextRenderInfoResolver for TextRenderInfo
 */
class TextTypeIdResolver implements ProjectFactory.TextRenderInfoResolver<TextRendererInfo> {
    static final String DECORATION_TYPE = "decoration_Type";
    static final String TEXT_TYPE = "text_type";
    static final String PICKED_COLOR = "picked_color";

    @Override
    public String getTextRenderInfoId(TextRendererInfo info) {
        ExtraValues.Writer writer = new ExtraValues.Writer();
        // Values are stored as text, and resolveTextRenderInfo parses them back with valueOf and
        // parseInt, so each written string must be a form those methods accept.
        writer.put(DECORATION_TYPE, String.valueOf(info.getDecorationType()));
        writer.put(TEXT_TYPE, String.valueOf(info.getTextType()));
        writer.put(PICKED_COLOR, String.valueOf(info.getPickedColor()));
        return writer.encodeToString();
    }

    @Override
    public TextRendererInfo resolveTextRenderInfo(String textRendererInfoString) {

        // These defaults apply only when fromString returns null. Otherwise all three keys are
        // parsed, and a rejected value throws instead of falling back.
        DecorationType decorationType = DecorationType.NONE;
        TextType textType = TextType.HAPPY_TITLE;
        int color = Color.WHITE;

        ExtraValues.Reader reader = ExtraValues.Reader.fromString(textRendererInfoString);
        if (reader != null) {
            decorationType = DecorationType.valueOf(reader.get(DECORATION_TYPE));
            textType = TextType.valueOf(reader.get(TEXT_TYPE));
            color = Integer.parseInt(reader.get(PICKED_COLOR));
        }
        return new TextRendererInfo(decorationType, textType, color);
    }
}
