package com.velnenor.moviecreator.rmm.highlight.impl.theme.template;

/**
 * Represents the information of incompletely used music.
 */
class IncompleteMusicElement {
    /**
     * Music ID of incompletely used music.
     */
    final String musicId;

    /**
     * Music path of incompletely used music.
     */
    final String musicPath;

    /**
     * Stores both values as given, without null checks.
     */
    IncompleteMusicElement(final String musicId, final String musicPath) {
        this.musicId = musicId;
        this.musicPath = musicPath;
    }
}
