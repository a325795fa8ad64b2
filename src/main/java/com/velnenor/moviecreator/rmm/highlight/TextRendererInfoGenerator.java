/*
 * Stores a decoration type and a text type, and builds a new TextRendererInfo from them on every
 * generate call, so each caller gets its own object.
 */
package com.velnenor.moviecreator.rmm.highlight;

import com.velnenor.moviecreator.rmm.renderer.DecorationType;
import com.velnenor.moviecreator.rmm.renderer.TextRendererInfo;
import com.velnenor.moviecreator.rmm.renderer.TextType;

public class TextRendererInfoGenerator {
    private final DecorationType mDecorationType;
    private final TextType mTextType;

    public TextRendererInfoGenerator(DecorationType decorationType, TextType textType) {
        mDecorationType = decorationType;
        mTextType = textType;
    }
    public TextRendererInfo generate() {
        return new TextRendererInfo(mDecorationType, mTextType);
    }
}
