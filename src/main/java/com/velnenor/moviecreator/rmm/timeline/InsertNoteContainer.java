package com.velnenor.moviecreator.rmm.timeline;

/**
 * Wraps one note string as an InsertContainer and returns it unchanged from get().
 */
class InsertNoteContainer implements InsertContainer<String> {
    private String mNote;

    InsertNoteContainer(String note) {
        mNote = note;
    }

    @Override
    public String get() {
        return mNote;
    }
}
