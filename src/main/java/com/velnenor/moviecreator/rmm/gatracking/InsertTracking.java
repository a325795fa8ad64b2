/*
 * Builds analytics categories and sends events for the insert screen. Every event method gets its
 * category from getInsertCategory, so events for the same mode and movie type share one category.
 * Each event carries a fixed action, an optional label and a value of 0. sendInsertViewForGA alone
 * records a screen view instead.
 */
package com.velnenor.moviecreator.rmm.gatracking;

public class InsertTracking {

    /**
     * There are four possible results: singleMode picks "Insert single" or "Insert", and an exact
     * "facebook_event" appends " Facebook Event". For example, true with "facebook_event" gives
     * "Insert single Facebook Event", and false with null gives "Insert". Any other movie type
     * keeps the base category.
     */
    public static String getInsertCategory(boolean singleMode, String movieType) {
        String category;
        if (singleMode) {
            category = "Insert single";
            if (movieType != null && "facebook_event".equals(movieType)) {
                category = "Insert single Facebook Event";
            }
        } else {
            category = "Insert";
            if (movieType != null && "facebook_event".equals(movieType)) {
                category = "Insert Facebook Event";
            }
        }
        return category;
    }

    public static void sendInsertViewForGA() {
        // Unlike the methods below, this sends a screen view path, with no category or mode.
        TrackingUtil.sendView("/MC/Insert");
    }

    public static void sendOpenInsertForGA(boolean singleMode, String movieType) {
        TrackingUtil.sendEvent(getInsertCategory(singleMode, movieType), "Open", null, 0L);
    }

    public static void sendCloseInsertForGA(boolean singleMode, String movieType) {
        TrackingUtil.sendEvent(getInsertCategory(singleMode, movieType), "Close", null, 0L);
    }

    public static void sendInsertCandidatesForGA(boolean singleMode, int number, String movieType) {
        // The candidate count goes in the label as text (5 becomes "5") while the value stays 0.
        TrackingUtil.sendEvent(getInsertCategory(singleMode, movieType), "Candidates",
                String.valueOf(number), 0L);
    }

    public static void sendCanNotInsertForMaxContentsForGA(boolean singleMode,
            String movieType) {
        // Uses the same "Candidates" action as the count event, so the two differ only by this
        // fixed label.
        TrackingUtil.sendEvent(getInsertCategory(singleMode, movieType), "Candidates",
                "can't insert because contents max", 0L);
    }

    public static void sendEventToInsertPhotoForGA(boolean singleMode, boolean fromCandidates,
            String movieType) {
        if (fromCandidates) {
            // Candidate picks carry no label, while picker picks below are labelled "Done".
            TrackingUtil.sendEvent(getInsertCategory(singleMode, movieType),
                    "Photo from Candidates", null, 0L);
        } else {
            TrackingUtil.sendEvent(getInsertCategory(singleMode, movieType),
                    "Photo from Picker", "Done", 0L);
        }
    }

    public static void sendEventToInsertVideoForGA(boolean singleMode, boolean fromCandidates,
            String movieType) {
        if (fromCandidates) {
            TrackingUtil.sendEvent(getInsertCategory(singleMode, movieType),
                    "Video from Candidates", null, 0L);
        } else {
            TrackingUtil.sendEvent(getInsertCategory(singleMode, movieType),
                    "Video from Picker", "Done", 0L);
        }
    }

    public static void sendEventToInsertNotesForGA(boolean singleMode, boolean done,
            String movieType) {
        // The done flag chooses the label, "Done" or "Cancel", under the single "Notes" action.
        TrackingUtil.sendEvent(getInsertCategory(singleMode, movieType),
                "Notes", done ? "Done" : "Cancel", 0L);
    }

    public static void sendInsertCancelForGA(boolean singleMode, String movieType) {
        // Always labelled "Cancel", whatever kind of content the picker was opened for.
        TrackingUtil.sendEvent(getInsertCategory(singleMode, movieType),
                "Picker cancel", "Cancel", 0L);
    }

    public static void sendEventToInsertFBContentsForGA(boolean singleMode, String movieType) {
        TrackingUtil.sendEvent(getInsertCategory(singleMode, movieType),
                "FB contents from Picker", null, 0L);
    }
}
