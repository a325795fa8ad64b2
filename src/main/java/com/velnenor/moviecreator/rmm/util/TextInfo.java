package com.velnenor.moviecreator.rmm.util;

import com.velnenor.moviecreator.rmm.renderer.TextType;

/**
 * TextInfo class.
 */
public class TextInfo {
    /**
     * Set once in the constructor; neither value is checked, so either may be null.
     */
    final TextType mType;
    final String mText;

    /**
     * Constructor.
     *
     * @param textType TextType
     * @param text String
     */
    public TextInfo(TextType textType, String text) {
        mType = textType;
        mText = text;
    }

    /**
     * gets TextType.
     *
     * @return TextType
     */
    public TextType getTextType() {
        return mType;
    }

    /**
     * gets text.
     *
     * @return text
     */
    public String getText() {
        return mText;
    }
}
