/*
 * Holds one batch's parsed digest score and storyboard together. parseResult builds it only when
 * both parsed to non-null values.
 */
package com.velnenor.moviecreator.rmm.highlight.impl.digestcreator;

import com.draratro.digestmeta.DigestScore;
import com.draratro.digestmeta.Storyboard;

/**
 * A class for contain parsed result.
 */
class DigestInfo {
    public final DigestScore digestScore;
    public final Storyboard storyBoard;

    public DigestInfo(DigestScore digestScore, Storyboard storyBoard) {
        this.digestScore = digestScore;
        this.storyBoard = storyBoard;
    }
}
