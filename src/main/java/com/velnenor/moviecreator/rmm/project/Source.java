package com.velnenor.moviecreator.rmm.project;

/**
 * Names of project sources.
 * <p>
 * Examples of names are "yearly_highlight" or "facebook_event".
 */
public class Source {

    /**
     * Values are stored as plain strings, so existing names must not change.
     */
    public static final String YEARLY_HIGHLIGHT = "yearly_highlight";
    public static final String FACEBOOK_EVENT = "facebook_event";
}
