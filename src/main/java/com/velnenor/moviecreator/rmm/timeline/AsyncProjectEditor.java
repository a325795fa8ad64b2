/*
 * Wraps a TimelineProjectEditor so that each edit runs on an AsyncTask background thread while the
 * caller returns at once. Every edit method follows the same sequence: it opens the write section
 * for the project id on the calling thread, hands the delegate call to a background task, and
 * closes the section in a finally block once the delegate returns or throws. Several edits also
 * send an IDD event from that finally block, so the event goes out even if the edit threw. The two
 * content methods return 0 immediately; a negative result from the delegate reaches the Listener
 * later, on the main thread, through onPostExecute. getProjectId is the only delegate call made
 * synchronously.
 */
package com.velnenor.moviecreator.rmm.timeline;

import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;

import com.velnenor.moviecreator.rmm.idd.IddManager;
import com.velnenor.moviecreator.rmm.idd.IddUtil;
import com.velnenor.moviecreator.rmm.idd.events.AddContentEvent;
import com.velnenor.moviecreator.rmm.idd.events.ChangeBgmEvent;
import com.velnenor.moviecreator.rmm.idd.events.ChangeFilterEvent;
import com.velnenor.moviecreator.rmm.idd.events.ChangeShapeEvent;
import com.velnenor.moviecreator.rmm.idd.events.EditNoteEvent;
import com.velnenor.moviecreator.rmm.idd.events.EditTextEvent;
import com.velnenor.moviecreator.rmm.idd.events.EditTitleEvent;
import com.velnenor.moviecreator.rmm.project.EffectType;
import com.velnenor.moviecreator.rmm.project.Orientation;
import com.velnenor.moviecreator.rmm.renderer.DecorationType;
import com.velnenor.utility.util.LockProvider;

import java.util.List;

/**
 * A class to have asynchronous tasks to execute the tasks defined in {@link TimelineProjectEditor}.
 *
 * This class provides a way to perform the tasks defined in {@link TimelineProjectEditor} asynchronously.
 *
 * This class delegates all the calling to {@link TimelineProjectEditor}.
 * Each method executes the equivalent one in {@link TimelineProjectEditor} with
 * mTimelineProjectEditor {@link AsyncProjectEditor#mTimelineProjectEditor} in AsyncTask.
 * mTimelineProjectEditor {@link AsyncProjectEditor#mTimelineProjectEditor} is given
 * as a constructor parameter.
 */
class AsyncProjectEditor implements TimelineProjectEditor {

    /**
     * Delegate that performs each edit. The constructor rejects null, and apart from getProjectId
     * it is only called from background tasks.
     */
    private TimelineProjectEditor mTimelineProjectEditor;

    /**
     * Receives the negative result codes from changeContent and insertContents. It may be null, in
     * which case those codes are dropped.
     */
    private final Listener mListener;

    /**
     * The write section is opened per project id before each task is queued and closed inside the
     * task. It therefore stays open from the caller's request until the background edit finishes.
     */
    private final LockProvider mLockProvider;
    /**
     * @param timelineProjectEditor TimelineProjectEditor for executing asynchronous task.
     * @param l Listener which receives asynchronous task results.
     * @param lockProvider LockProvider for acquiring Mutual exclusion {@link LockProvider}
     */
    public AsyncProjectEditor(final TimelineProjectEditor timelineProjectEditor,
            final Listener l, final LockProvider lockProvider) {
        // Fails at construction, so a missing editor surfaces on the caller's thread rather than
        // inside a background task.
        if (timelineProjectEditor == null) {
            throw new NullPointerException();
        }
        mTimelineProjectEditor = timelineProjectEditor;
        mListener = l;
        mLockProvider = lockProvider;
    }

    @Override
    public long getProjectId() {
        return mTimelineProjectEditor.getProjectId();
    }

    @Override
    public void setOrientation(final Orientation orientation) {
        // Entering the write section on the caller's thread, before the task is queued, means the
        // section already covers the edit when this method returns. The matching end call is in
        // the task's finally block.
        mLockProvider.beginWriteSection(getProjectId());
        AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        mTimelineProjectEditor.setOrientation(orientation);
                    } finally {
                        // Releasing in finally keeps begin and end balanced even if the delegate
                        // throws. The lock is released before the event is sent, so a failure
                        // while sending cannot leave the project locked. The ChangeShapeEvent is
                        // sent whether or not the orientation change succeeded.
                        mLockProvider.endWriteSection(getProjectId());
                        IddManager.getInstance().sendEvent(new ChangeShapeEvent()
                                .projectId(getProjectId())
                                .shape(IddUtil.convertToShapeType(orientation)));
                    }
                }
            });
    }

    @Override
    public void setEffect(final EffectType effect) {
        mLockProvider.beginWriteSection(getProjectId());
        AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        mTimelineProjectEditor.setEffect(effect);
                    } finally {
                        mLockProvider.endWriteSection(getProjectId());
                        // The effect is converted to an IDD filter value through IddUtil before
                        // being reported.
                        IddManager.getInstance().sendEvent(new ChangeFilterEvent()
                                .projectId(getProjectId())
                                .filter(IddUtil.convertToFilterType(effect)));
                    }
                }
            });
    }

    @Override
    public void setTheme(final String theme) {
        mLockProvider.beginWriteSection(getProjectId());
        AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        mTimelineProjectEditor.setTheme(theme);
                    } finally {
                        mLockProvider.endWriteSection(getProjectId());
                        // The theme name is mapped to an IDD bgm value through IddUtil.
                        IddManager.getInstance().sendEvent(new ChangeBgmEvent()
                                .projectId(getProjectId())
                                .bgm(IddUtil.convertToBgmType(theme)));
                    }
                }
            });
    }

    @Override
    public void setMusic(final String path, final int startPos) {
        mLockProvider.beginWriteSection(getProjectId());
        AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        mTimelineProjectEditor.setMusic(path, startPos);
                    } finally {
                        mLockProvider.endWriteSection(getProjectId());
                        // A user-chosen track is reported with the fixed bgm value "USER_MUSIC"
                        // instead of going through IddUtil. path and startPos are not included in
                        // the event.
                        IddManager.getInstance().sendEvent(new ChangeBgmEvent()
                                .projectId(getProjectId())
                                .bgm("USER_MUSIC"));
                    }
                }
            });
    }

    @Override
    public void setDecoration(final DecorationType decoration) {
        mLockProvider.beginWriteSection(getProjectId());
        AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Decoration, scene removal, undo, reorder, focus point and video edit
                        // info all use the same lock pattern but send no IDD event.
                        mTimelineProjectEditor.setDecoration(decoration);
                    } finally {
                        mLockProvider.endWriteSection(getProjectId());
                    }
                }
            });
    }

    @Override
    public void removeScene(final long intervalId) {
        mLockProvider.beginWriteSection(getProjectId());
        AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        mTimelineProjectEditor.removeScene(intervalId);
                    } finally {
                        mLockProvider.endWriteSection(getProjectId());
                    }
                }
            });
    }

    @Override
    public void undoSceneRemoval() {
        mLockProvider.beginWriteSection(getProjectId());
        AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        mTimelineProjectEditor.undoSceneRemoval();
                    } finally {
                        mLockProvider.endWriteSection(getProjectId());
                    }
                }
            });
    }

    @Override
    public void setOverlayText(final long intervalId, final String text) {
        mLockProvider.beginWriteSection(getProjectId());
        AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        mTimelineProjectEditor.setOverlayText(intervalId, text);
                    } finally {
                        mLockProvider.endWriteSection(getProjectId());
                        // Overlay text edits are reported as an EditTextEvent that carries only
                        // the project id, not the text.
                        IddManager.getInstance().sendEvent(new EditTextEvent()
                                .projectId(getProjectId()));
                    }
                }
            });
    }

    @Override
    public void setInsertText(final long intervalId, final String text) {
        mLockProvider.beginWriteSection(getProjectId());
        AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        mTimelineProjectEditor.setInsertText(intervalId, text);
                    } finally {
                        mLockProvider.endWriteSection(getProjectId());
                        // Insert text is reported as an EditNoteEvent, unlike overlay text, which
                        // uses EditTextEvent.
                        IddManager.getInstance().sendEvent(new EditNoteEvent()
                                .projectId(getProjectId()));
                    }
                }
            });
    }

    @Override
    public void setTitle(final String title, final String subtitle) {
        mLockProvider.beginWriteSection(getProjectId());
        AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        mTimelineProjectEditor.setTitle(title, subtitle);
                    } finally {
                        mLockProvider.endWriteSection(getProjectId());
                        IddManager.getInstance().sendEvent(new EditTitleEvent()
                                .projectId(getProjectId()));
                    }
                }
            });
    }

    @Override
    public int changeContent(final long intervalId, final Uri uri) {
        mLockProvider.beginWriteSection(getProjectId());
        // A typed AsyncTask is used instead of a Runnable so that the delegate's int result can be
        // carried to onPostExecute on the main thread.
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... voids) {
                try {
                    return mTimelineProjectEditor.changeContent(intervalId, uri);
                } finally {
                    // The write section is released in doInBackground, before onPostExecute runs,
                    // so the listener hears about an error only after the project is unlocked.
                    mLockProvider.endWriteSection(getProjectId());
                }
            }

            @Override
            protected void onPostExecute(Integer integer) {
                // Only negative codes count as errors: a result of -1 calls onError(-1), while 0
                // or any positive value is ignored. If the delegate throws, onPostExecute is not
                // called and the listener hears nothing.
                if (integer < 0 && mListener != null) {
                    mListener.onError(integer);
                }
            }
        }.execute();
        // Returns 0 before the edit has run; the real outcome is known only through the listener.
        return 0;
    }

    @Override
    public int insertContents(final int index, final List<Uri> uris, final boolean saveToSdcard,
            final boolean isDetectContainer) {
        // Same pattern as changeContent. index, uris, saveToSdcard and isDetectContainer are
        // passed through unchanged to the delegate on the background thread.
        mLockProvider.beginWriteSection(getProjectId());
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... voids) {
                try {
                    return mTimelineProjectEditor.insertContents(index, uris, saveToSdcard,
                            isDetectContainer);
                } finally {
                    mLockProvider.endWriteSection(getProjectId());
                }
            }

            @Override
            protected void onPostExecute(Integer integer) {
                if (integer < 0 && mListener != null) {
                    mListener.onError(integer);
                }
            }
        }.execute();
        return 0;
    }

    @Override
    public void insertNote(final int index, final String text, final boolean isDirect) {
        mLockProvider.beginWriteSection(getProjectId());
        AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        mTimelineProjectEditor.insertNote(index, text, isDirect);
                    } finally {
                        mLockProvider.endWriteSection(getProjectId());
                        // Notes are reported as an AddContentEvent with content "NOTE".
                        // insertContents sends no such event.
                        IddManager.getInstance().sendEvent(new AddContentEvent()
                                .projectId(getProjectId())
                                .content("NOTE"));

                    }
                }
            });
    }

    @Override
    public void reorder(final long[] intervalIds) {
        // The intervalIds array is handed to the task without a copy, so changes the caller makes
        // to it before the task runs are seen by the delegate.
        mLockProvider.beginWriteSection(getProjectId());
        AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        mTimelineProjectEditor.reorder(intervalIds);
                    } finally {
                        mLockProvider.endWriteSection(getProjectId());
                    }
                }
            });
    }

    @Override
    public void setFocusPoint(final long intervalId, final int x, final int y) {
        mLockProvider.beginWriteSection(getProjectId());
        AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        mTimelineProjectEditor.setFocusPoint(intervalId, x, y);
                    } finally {
                        mLockProvider.endWriteSection(getProjectId());
                    }
                }
        });
    }

    @Override
    public void updateVideoEditInfo(final long intervalId, final Rect cropRect,
                                    final int positionMs, final boolean isSoundEnable) {
        // cropRect is a mutable Rect handed over without a copy, just like the ids array in
        // reorder.
        mLockProvider.beginWriteSection(getProjectId());
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    mTimelineProjectEditor.updateVideoEditInfo(intervalId, cropRect, positionMs,
                            isSoundEnable);
                } finally {
                    mLockProvider.endWriteSection(getProjectId());
                }
            }
        });
    }

    /**
     * Callback for failures of the two asynchronous content methods. onError runs on the main
     * thread with the negative code returned by the delegate.
     */
    interface Listener {
        void onError(int error);
    }
}
