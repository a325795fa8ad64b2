/*
 * Applies timeline edits such as theme, music, text, scene and content changes to one stored
 * project, and reports each change to registered ContentObservers as interval URIs built by
 * ProjectProvider. Every public edit reloads the project through TimeLineProjectReader into a new
 * ProjectEditor, caches that editor in mProjectEditor, changes it, then dispatches either the URIs
 * of the touched intervals or one project-level URI. Undo and the yearly-highlight decoration step
 * reuse the cached editor instead of reloading, so they act on the editor created by the latest
 * reload. Edits that can shift video cut starts also reload a separate, uncached editor and
 * compare cut start times by interval id to report the affected videos.
 */
package com.velnenor.moviecreator.rmm.timeline;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Observable;
import android.graphics.Rect;
import android.net.Uri;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;

import com.velnenor.moviecreator.rmm.highlight.impl.autotitle.YearlyAutoTitle;
import com.velnenor.moviecreator.rmm.idd.IddManager;
import com.velnenor.moviecreator.rmm.idd.events.AddContentEvent;
import com.velnenor.moviecreator.rmm.idd.events.RemoveContentEvent;
import com.velnenor.moviecreator.rmm.inputsource.VisualInputSource;
import com.velnenor.moviecreator.rmm.logdog.Dog;
import com.velnenor.moviecreator.rmm.logdog.DogDump;
import com.velnenor.moviecreator.rmm.meta.Meta;
import com.velnenor.moviecreator.rmm.meta.MetaGetterCommon;
import com.velnenor.moviecreator.rmm.project.BackgroundInterval;
import com.velnenor.moviecreator.rmm.project.EffectType;
import com.velnenor.moviecreator.rmm.project.Orientation;
import com.velnenor.moviecreator.rmm.project.PhotoInterval;
import com.velnenor.moviecreator.rmm.project.ProjectEditor;
import com.velnenor.moviecreator.rmm.project.ProjectHelper;
import com.velnenor.moviecreator.rmm.project.ProjectProvider;
import com.velnenor.moviecreator.rmm.project.TextInterval;
import com.velnenor.moviecreator.rmm.project.VideoInterval;
import com.velnenor.moviecreator.rmm.project.VisualIntervalBase;
import com.velnenor.moviecreator.rmm.project.WritableProject;
import com.velnenor.moviecreator.rmm.renderer.DecorationType;
import com.velnenor.moviecreator.rmm.util.ContentsCheckUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/* package */ class ProjectEditorImpl extends Observable<ContentObserver> implements TimelineProjectEditor {

    /**
     * Used for every ProjectEditor call and content check, and passed to the reader on each
     * reload.
     */
    private final Context mContext;
    /**
     * Identifies the stored project reloaded on every edit; also stamped on IDD events and used in
     * warning messages.
     */
    private final long mProjectId;

    /**
     * Project editor of editing.
     *
     * This holds a {@link WritableProject} after it is edited.
     */
    private ProjectEditor mProjectEditor;

    /**
     * Constructor
     * @param context A context
     * @param projectId Target project id
     */
    public ProjectEditorImpl(final Context context, final long projectId) {
        mContext = context;
        mProjectId = projectId;
    }

    private Context getContext() {
        return mContext;
    }

    @Override
    public long getProjectId() {
        return mProjectId;
    }

    @Override
    public void setOrientation(final Orientation orientation) {
        // Reloads the project, applies the orientation, then reports every main-track interval,
        // since the full list is passed to notifyChange.
        Dog.d("  UI").arg("orientation", orientation).pet();
        ProjectEditor editor = getProjectEditor(false);
        editor.updateOrientation(getContext(), orientation);

        List<VisualIntervalBase> intervals = editor.getEditingProject().mainTrackIntervals();
        notifyChange(editor, intervals);
    }

    @Override
    public void setEffect(EffectType effectType) {
        Dog.d("  UI").arg("effect", effectType).pet();
        ProjectEditor editor = getProjectEditor(false);
        // The effect is applied to the whole main track, and the list is read again afterwards so
        // the reported URIs come from the edited project.
        editor.updateEffects(getContext(),
                editor.getEditingProject().mainTrackIntervals(), effectType);
        List<VisualIntervalBase> intervals = editor.getEditingProject().mainTrackIntervals();
        notifyChange(editor, intervals);
    }

    @Override
    public void setTheme(String theme) {
        Dog.d("  UI").arg("theme", theme).pet();

        // The list is read before changeTheme so it can serve as the baseline for the cut-start
        // comparison; the code expects a non-empty main track because index 0 is read
        // unconditionally.
        ProjectEditor editor = getProjectEditor(false);
        List<VisualIntervalBase> intervals = editor.getEditingProject().mainTrackIntervals();

        // Only a leading video is remembered, because only its cut start decides whether the
        // thumbnail is regenerated below.
        VideoInterval oldFirstInterval = null;
        if (intervals.get(0) instanceof VideoInterval) {
            oldFirstInterval = (VideoInterval) intervals.get(0);
        }

        editor.changeTheme(getContext(), theme);
        // Reports each video whose cut start differs between the pre-theme list and a fresh
        // reload.
        notifyChangeVideoCutStart(intervals);

        // A separate reload reads the themed project without replacing the cached editor.
        ProjectEditor newEditor = getNewProjectEditor();
        List<VisualIntervalBase> newIntervals = newEditor.getEditingProject().mainTrackIntervals();

        if (oldFirstInterval != null
                && newIntervals.get(0) instanceof VideoInterval) {
            VideoInterval newFirstInterval = (VideoInterval) newIntervals.get(0);
            // One more reload supplies the project's thumbnail path; regeneration happens only
            // when that path is non-empty.
            WritableProject today = getProjectEditor(false).getEditingProject();
            // Example: a leading video whose cut start moves from 3000 ms to 1500 ms under the new
            // theme, with a thumbnail path set, gets thumbnail 0 regenerated; equal cut starts or
            // an empty path skip it.
            if (oldFirstInterval.cutStartMs() != newFirstInterval.cutStartMs()
                    && !TextUtils.isEmpty(today.thumbnailPath())) {
                newEditor.regenerateThumbnail(getContext(), 0);
            }
        }
        // Theme changes are reported with the single project-level URI rather than per interval.
        notifyChange(newEditor);
    }

    @Override
    public void setMusic(final String musicPath, final int range) {
        Dog.d("  UI").arg("path", musicPath).arg("startPos", range).pet();
        ProjectEditor editor = getProjectEditor(false);
        List<VisualIntervalBase> intervals = editor.getEditingProject().mainTrackIntervals();
        // Every video interval is rewritten with its current focus and cut start and false as the
        // final argument before the music is set; non-video intervals are left alone.
        for (int i = 0; i < intervals.size(); i++) {
            VisualIntervalBase interval = intervals.get(i);
            if (interval instanceof VideoInterval) {
                VideoInterval viInterval = (VideoInterval) interval;
                editor.updateVideoEditInfo(getContext(),
                        viInterval, viInterval.focus, viInterval.cutStartMs(), false);
            }
        }
        // range is forwarded unchanged; the log labels it startPos.
        editor.updateBgmInterval(getContext(), musicPath, range);

        // Reported with the project-level URI only.
        notifyChange(editor);
    }

    @Override
    public void setDecoration(final DecorationType type) {
        Dog.d("  UI").arg("decoration", type).pet();
        ProjectEditor editor = getProjectEditor(false);
        editor.changeDecoration(getContext(), type);

        // The first interval is reported regardless of its type, followed by each interval whose
        // type code is 2 or 4; intervals of other types are not reported.
        List<VisualIntervalBase> intervals = new ArrayList<>();
        intervals.add(editor.getEditingProject().mainTrackIntervals().get(0));
        for (VisualIntervalBase interval : editor.getEditingProject().mainTrackIntervals()) {
            if (interval.getIntervalType() == 2
                    || interval.getIntervalType() == 4) {
                intervals.add(interval);
            }
        }
        notifyChange(editor, intervals);
    }

    @Override
    public void removeScene(final long intervalId) {
        Dog.d("  UI").arg("intervalId", intervalId).pet();

        // The list read before removal is kept as the baseline for the cut-start comparison.
        List<VisualIntervalBase> intervals = new ArrayList<>();
        ProjectEditor editor = getProjectEditor(false);
        List<VisualIntervalBase> oldIntervals = editor.getEditingProject().mainTrackIntervals();
        int index = editor.indexOfMainTrackInterval(intervalId);
        // A negative index means no main-track interval has this id; nothing is removed, notified
        // or sent as an event.
        if (index < 0) {
            Dog.w("  UI").msg("No interval found in the project(pid=%d", mProjectId).pet();
            return;
        }
        // Captured before removal so its URI and its kind for the event survive the edit.
        VisualIntervalBase interval = editor.getEditingProject().mainTrackIntervals().get(index);
        intervals.add(interval);

        editor.removeMainTrackInterval(getContext(), intervalId);
        // Dropping the same position from the pre-removal list leaves only the surviving intervals
        // to compare against the reloaded project.
        oldIntervals.remove(index);
        notifyChangeVideoCutStart(oldIntervals);

        // When the first scene is removed, the interval that moved into position 0 is reported
        // too, if any remain; e.g. removing A from [A, B, C] reports A and B.
        if (index == 0 && !editor.getEditingProject().mainTrackIntervals().isEmpty()) {
            intervals.add(editor.getEditingProject().mainTrackIntervals().get(0));
        }
        notifyChange(editor, intervals);

        RemoveContentEvent removeContentEvent = new RemoveContentEvent()
                .projectId(getProjectId());
        // Only photo, video and background intervals get a content label; any other interval kind
        // sends the event without one.
        if (interval instanceof PhotoInterval) {
            removeContentEvent.content("PHOTO");
        } else if (interval instanceof VideoInterval) {
            removeContentEvent.content("VIDEO");
        } else if (interval instanceof BackgroundInterval) {
            removeContentEvent.content("NOTE");
        }
        IddManager.getInstance().sendEvent(removeContentEvent);
    }

    @Override
    public void undoSceneRemoval() {
        Dog.d("  UI").pet();
        // Uses the cached editor instead of reloading, because the last removed index is read from
        // that editor instance; undo therefore acts on whatever editor the most recent reload
        // created.
        ProjectEditor editor = getProjectEditor(true);
        List<VisualIntervalBase> intervals = editor.getEditingProject().mainTrackIntervals();
        final int index = editor.getLastRemovedIntervalIndex();
        // A negative index means this editor has no removal to undo; nothing is notified.
        if (index < 0) {
            Dog.w("  UI").msg("No history found in the project editor").pet();
            return;
        }

        editor.undoRemoveMainTrackInterval(getContext());
        // Cut starts are compared between the pre-undo list and a fresh reload.
        notifyChangeVideoCutStart(intervals);

        List<VisualIntervalBase> changedIntervals = new ArrayList<>();
        // The restored interval is reported from its recorded index; if it returned to position 0,
        // the interval pushed to index 1 is reported as well.
        changedIntervals.add(editor.getEditingProject().mainTrackIntervals().get(index));
        if (index == 0) {
            changedIntervals.add(editor.getEditingProject().mainTrackIntervals().get(1));
        }

        notifyChange(editor, changedIntervals);
    }

    @Override
    public void setOverlayText(final long intervalId, final String overlayText) {
        Dog.d("  UI").arg("intervalId", intervalId).arg("text", overlayText).pet();
        ProjectEditor editor = getProjectEditor(false);
        int index = editor.indexOfMainTrackInterval(intervalId);
        // An unknown id logs a warning and returns without any change or notification.
        if (index < 0) {
            Dog.w("  UI").msg("No interval found in the project(pid=%d", mProjectId).pet();
            return;
        }

        VisualIntervalBase interval = editor.getEditingProject().mainTrackIntervals().get(index);
        List<TextInterval> textIntervals = ProjectHelper.getOverlayTextInterval(interval);
        if (textIntervals.isEmpty()) {
            // insert new.
            editor.insertChildTextInterval(getContext(), interval, overlayText);
        } else {
            // Only the first non-null overlay text is updated.
            for (TextInterval textInterval : textIntervals) {
                if (textInterval == null) {
                    continue;
                }
                // Matching text ends the method early, so an unchanged overlay causes no update
                // and no notification.
                if (Objects.equals(overlayText, textInterval.getText())) {
                    return;
                }
                editor.updateTextInterval(getContext(), textInterval, overlayText);
                break;
            }
        }

        // Only the parent scene interval is reported, not the text interval itself.
        notifyChange(editor, Collections.singletonList(interval));
    }

    @Override
    public void setInsertText(long intervalId, String insertText) {
        Dog.d("  UI").arg("intervalId", intervalId).arg("text", insertText).pet();
        ProjectEditor editor = getProjectEditor(false);
        int index = editor.indexOfMainTrackInterval(intervalId);
        // Unlike setOverlayText, an unknown id returns silently without a warning.
        if (index < 0) {
            return;
        }

        VisualIntervalBase interval = editor.getEditingProject().mainTrackIntervals().get(index);
        TextInterval textInterval = ProjectHelper.getInsertTextInterval(interval);

        // Insert text is only updated, never created: a scene without an insert text interval is
        // left unchanged and nothing is notified.
        if (textInterval != null) {
            if (Objects.equals(insertText, textInterval.getText())) {
                return;
            }
            editor.updateTextInterval(getContext(), textInterval, insertText);
            notifyChange(editor, Collections.singletonList(interval));
        }
    }

    @Override
    public void setTitle(final String title, final String subtitle) {
        Dog.d("  UI").arg("title", title).arg("subtitle", subtitle).pet();
        ProjectEditor editor = getProjectEditor(false);
        // Stores the title and subtitle on the project, then mirrors each into its text interval
        // when one exists.
        editor.updateProjectTitle(getContext(), title, subtitle);

        TextInterval titleInterval = ProjectHelper.getTitleTextInterval(editor.getEditingProject());
        if (titleInterval != null) {
            editor.updateTextInterval(getContext(), titleInterval, title);
        }

        TextInterval subtitleInterval = ProjectHelper.getSubtitleTextInterval(editor.getEditingProject());
        if (subtitleInterval != null) {
            editor.updateTextInterval(getContext(), subtitleInterval, subtitle);
        }

        List<VisualIntervalBase> intervals = editor.getEditingProject().mainTrackIntervals();
        // Only the first main-track interval's URI is dispatched; the code expects the track to be
        // non-empty.
        notifyChange(editor, Collections.singletonList(intervals.get(0)));
    }

    @Override
    public int changeContent(final long intervalId, Uri uri) {
        Dog.d("  UI").arg("intervalId", intervalId).arg("uri", uri).pet();
        ProjectEditor editor = getProjectEditor(false);
        // The method returns 0 on every path, including an unknown id, so callers cannot tell
        // success from failure by the result.
        int index = editor.indexOfMainTrackInterval(intervalId);
        if (index < 0) {
            Dog.w("  UI").msg("No interval found in the project(pid=%d", mProjectId).pet();
            return 0;
        }
        // Captured before the swap; its id is what gets reported on success.
        VisualIntervalBase interval = editor.getEditingProject().mainTrackIntervals().get(index);
        boolean changed = false;
        // A uri that getMediaUri cannot resolve, or that is neither a supported image nor an MP4
        // video, leaves the scene unchanged; the original uri, not the resolved one, is passed to
        // the swap and the decoration.
        if (ContentsCheckUtil.getMediaUri(getContext(), uri) != null) {
            if (ContentsCheckUtil.isSupportedImageFile(getContext(), uri)) {
                editor.swapToPhotoInterval(getContext(), uri, index, "local", null);
                changed = true;
                // Runs after the swap so any yearly overlay text attaches to the replacement at
                // the same index.
                addDefaultDecoration(uri, index);
            } else if (ContentsCheckUtil.isVideoMp4File(getContext(), uri)) {
                editor.swapToVideoInterval(getContext(), uri, index);
                changed = true;
                addDefaultDecoration(uri, index);
            }
        }

        // A successful swap reports the old interval's id; otherwise the project-level URI is
        // dispatched even though nothing was edited.
        if (changed) {
            notifyChange(editor, Collections.singletonList(interval));
        } else {
            notifyChange(editor);
        }
        return 0;
    }

    @Override
    public int insertContents(int index, final List<Uri> uris,
            final boolean isCameraShortcut, final boolean isTimelineShortcut) {
        Dog.d("  UI").arg("index", index).arg("uris", new DogDump(uris, true)).pet();
        ProjectEditor editor = getProjectEditor(false);
        // The list read here is also the baseline for the cut-start comparison after the loop.
        List<VisualIntervalBase> intervals = editor.getEditingProject().mainTrackIntervals();
        // index may equal the list size, which appends; anything outside 0..size is rejected and 0
        // is returned.
        if (index < 0 || intervals.size() < index) {
            Dog.w("  UI").msg("Illegal index(interval size=%d", intervals.size()).pet();
            return 0;
        }
        List<VisualIntervalBase> changedIntervals = new ArrayList<>();
        for (Uri requestedUri : uris) {
            // Stops at the first URI the editor refuses; items inserted before that are still
            // reported.
            if (!editor.canInsert()) {
                break;
            }

            // The resolved media URI is used for type checks and insertion, while decoration reads
            // metadata from the requested URI.
            Uri adoptedUri = ContentsCheckUtil.getMediaUri(getContext(), requestedUri);
            if (adoptedUri == null) {
                continue;
            }

            if (ContentsCheckUtil.isSupportedImageFile(getContext(), adoptedUri)) {
                editor.insertPhotoContent(getContext(), adoptedUri, index, "local", null);
                addDefaultDecoration(requestedUri, index);
                IddManager.getInstance().sendEvent(new AddContentEvent()
                        .projectId(getProjectId())
                        .content("PHOTO"));
            } else if (ContentsCheckUtil.isVideoMp4File(getContext(), adoptedUri)) {
                editor.insertVideoContent(getContext(), adoptedUri, index);
                addDefaultDecoration(requestedUri, index);
                IddManager.getInstance().sendEvent(new AddContentEvent()
                        .projectId(getProjectId())
                        .content("VIDEO"));
            } else {
                // unsupported file type : drop
                continue;
            }
            // Reports the new interval; when inserting at the front, the previous first interval,
            // now at index 1, is reported too.
            changedIntervals.add(editor.getEditingProject().mainTrackIntervals().get(index));
            if (index == 0) {
                changedIntervals.add(editor.getEditingProject().mainTrackIntervals().get(1));
            }
            // Advancing index keeps the batch in order: e.g. index 2 with URIs [a, b] puts a at 2
            // and b at 3. Skipped URIs do not advance it.
            index++;
        }
        // If nothing was inserted, only the project-level URI is sent and the cut-start check is
        // skipped.
        if (!changedIntervals.isEmpty()) {
            notifyChangeVideoCutStart(intervals);
            notifyChange(editor, changedIntervals);
        } else {
            notifyChange(editor);
        }

        // Returns 0 regardless of how many items were inserted.
        return 0;
    }

    @Override
    public void insertNote(final int index, final String text, boolean isShortcut) {
        Dog.d("  UI").arg("index", index).arg("note", text).pet();
        ProjectEditor editor = getProjectEditor(false);
        List<VisualIntervalBase> intervals = editor.getEditingProject().mainTrackIntervals();
        // Same bounds as insertContents: 0..size inclusive, where size appends the note at the
        // end.
        if (index < 0 || intervals.size() < index) {
            Dog.w("  UI").msg("Illegal index(interval size=%d", intervals.size()).pet();
            return;
        }

        // A full editor drops the note silently, with no warning and no notification.
        if (!editor.canInsert()) {
            return;
        }
        editor.insertTextContent(getContext(), text, index);
        List<VisualIntervalBase> changedIntervals = new ArrayList<>();
        changedIntervals.add(editor.getEditingProject().mainTrackIntervals().get(index));
        if (index == 0) {
            changedIntervals.add(editor.getEditingProject().mainTrackIntervals().get(1));
        }
        // Cut starts are compared after the note is in place, against the list read before
        // insertion.
        notifyChangeVideoCutStart(intervals);
        notifyChange(editor, changedIntervals);
    }

    @Override
    public void reorder(final long[] ids) {
        Dog.d("  UI").arg("intervalIds", ids).pet();
        ProjectEditor editor = getProjectEditor(false);
        List<VisualIntervalBase> intervals = editor.getEditingProject().mainTrackIntervals();
        // An empty track returns at once; otherwise the current first interval is captured so a
        // change at the front can be reported.
        if (intervals.size() < 1) {
            return;
        }
        long firstId = intervals.get(0).id();
        int index = editor.indexOfMainTrackInterval(firstId);
        if (index < 0) {
            return;
        }
        VisualIntervalBase interval = editor.getEditingProject().mainTrackIntervals().get(index);

        editor.changeIntervalOrder(getContext(), ids);

        // When the front interval changes, the old and new first intervals are reported; e.g. [A,
        // B, C] to [B, A, C] reports A and B, while [A, C, B] sends only the project-level URI.
        if (firstId != editor.getEditingProject().mainTrackIntervals().get(0).id()) {
            notifyChange(editor, Arrays.asList(interval,
                    editor.getEditingProject().mainTrackIntervals().get(0)));
        } else {
            notifyChange(editor);
        }
    }

    @Override
    public void setFocusPoint(final long intervalId, final int x, final int y) {
        Dog.d("  UI").arg("intervalId", intervalId).arg("x", x).arg("y", y).pet();
        ProjectEditor editor = getProjectEditor(false);
        int index = editor.indexOfMainTrackInterval(intervalId);
        // Besides the negative check, the index is bounds-checked against the reloaded list before
        // use.
        if (index < 0 || editor.getEditingProject().mainTrackIntervals().size() <= index) {
            Dog.w("  UI").msg("No interval found in the project(pid=%d", mProjectId).pet();
            return;
        }
        VisualIntervalBase interval = editor.getEditingProject().mainTrackIntervals().get(index);
        // Only photo intervals take a focus point; for any other kind the call changes nothing and
        // notifies no one.
        if (interval instanceof PhotoInterval) {
            editor.updateFocus(getContext(), (PhotoInterval) interval,
                    new VisualInputSource.Focus(x, y, 0, 0));
            notifyChange(editor, Collections.singletonList(interval));
        }
    }

    @Override
    public void updateVideoEditInfo(long intervalId, Rect focusRect, int cutStartMs,
            boolean soundEnable) {
        Dog.d("  UI").arg("intervalId", intervalId).arg("focus", focusRect)
                .arg("cutStart", cutStartMs).pet();
        ProjectEditor editor = getProjectEditor(false);
        int index = editor.indexOfMainTrackInterval(intervalId);
        if (index < 0 || editor.getEditingProject().mainTrackIntervals().size() <= index) {
            Dog.w("  UI").msg("No interval found in the project(pid=%d", mProjectId).pet();
            return;
        }
        VisualIntervalBase interval = editor.getEditingProject().mainTrackIntervals().get(index);
        if (!(interval instanceof VideoInterval)) {
            Dog.w("  UI").msg("Target not a video interval.").pet();
            return;
        }
        VisualInputSource.Focus focus = null;
        // A focus rectangle is reduced to its center point; e.g. left 100, top 50, right 300,
        // bottom 250 gives focus (200, 150).
        if (focusRect != null) {
            focus = new VisualInputSource.Focus(focusRect.centerX(), focusRect.centerY(), 0, 0);
        }
        VideoInterval videoInterval = (VideoInterval) interval;
        // The write is skipped only when no rectangle was given and both cut start and sound flag
        // are unchanged; any non-null rectangle causes an update.
        if (focus == null && videoInterval.cutStartMs() == cutStartMs
                && videoInterval.isSoundEnable() == soundEnable) {
            // Nothing to update
            return;
        }
        // A null focus is passed through when no rectangle was given.
        editor.updateVideoEditInfo(getContext(), videoInterval, focus, cutStartMs, soundEnable);
        notifyChange(editor, Collections.singletonList(interval));
    }

    private static class InternalException extends Exception {
        private final int mCode;
        private InternalException(final int code) {
            mCode = code;
        }
    }

    /**
     * Only projects whose source is yearly_highlight get a default overlay: the content's date
     * taken is set on a Calendar, turned into text by YearlyAutoTitle, and attached as a child
     * text interval to the scene at index. Content without metadata gets nothing.
     */
    private void addDefaultDecoration(Uri uri, int index) {
        // Takes the cached editor so the text attaches to the interval the caller just inserted or
        // swapped in that same editor.
        ProjectEditor editor = getProjectEditor(true);
        if ("yearly_highlight".equals(editor.getEditingProject().source())) {
            Meta meta = MetaGetterCommon.getContentMeta(getContext(), uri);
            if (meta != null) {
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(meta.dateTaken);
                String text = YearlyAutoTitle.buildOverlayText(getContext(), cal, null);
                editor.insertChildTextInterval(getContext(),
                        editor.getEditingProject().mainTrackIntervals().get(index), text);
            }
        }
    }

    /**
     * Every reload replaces the cached editor, so after any edit mProjectEditor is the editor that
     * edit used. With create set but nothing cached yet, it falls through and reloads as well.
     */
    private ProjectEditor getProjectEditor(boolean create) {
        // The cached editor is reused only when create is true; otherwise the project is reloaded.
        if (create && mProjectEditor != null) {
            return mProjectEditor;
        }

        WritableProject writableProject = (WritableProject) new TimeLineProjectReader()
                .getProject(mProjectId, getContext(), true);

        // Caching here is what lets undoSceneRemoval and addDefaultDecoration reach the editor of
        // the latest edit.
        mProjectEditor = new ProjectEditor(writableProject);

        return mProjectEditor;
    }

    /**
     * Returns a reloaded editor without caching it, so comparison reads leave mProjectEditor and
     * its state untouched.
     */
    private ProjectEditor getNewProjectEditor() {
        WritableProject writableProject = (WritableProject) new TimeLineProjectReader()
                .getProject(mProjectId, getContext(), true);
        return new ProjectEditor(writableProject);
    }

    /**
     * Indexes the old video intervals by id in a LongSparseArray, then walks a fresh reload and
     * collects the URI of each video whose id existed before with a different cut start. Videos
     * new to the project or gone from it are not reported. Example: old video 7 at 1000 ms and new
     * video 7 at 0 ms yields the URI for interval 7.
     */
    private void notifyChangeVideoCutStart(List<VisualIntervalBase> oldIntervals) {
        ProjectEditor newEditor = getNewProjectEditor();
        List<VisualIntervalBase> newIntervals = newEditor.getEditingProject().mainTrackIntervals();
        List<Uri> changeVideoCutStartIntervalUri = new ArrayList<>();
        LongSparseArray<VideoInterval> longSparseArray = new LongSparseArray<>();
        for (VisualIntervalBase interval : oldIntervals) {
            if (interval instanceof VideoInterval) {
                longSparseArray.put(interval.id(), (VideoInterval) interval);
            }
        }
        for (VisualIntervalBase interval : newIntervals) {
            if (interval instanceof VideoInterval) {
                VideoInterval newInterval = (VideoInterval) interval;
                VideoInterval oldInterval = longSparseArray.get(interval.id());
                if (oldInterval != null
                        && oldInterval.cutStartMs() != newInterval.cutStartMs()) {
                    changeVideoCutStartIntervalUri.add(ProjectProvider
                            .getIntervalUri(newEditor.getEditingProject().id(), interval.id()));
                }
            }
        }
        // Holds the observer list lock, which Observable's register and unregister also take, so
        // the list cannot change during dispatch; each observer receives every URI in order.
        synchronized (mObservers) {
            for (ContentObserver observer : mObservers) {
                for (Uri uri : changeVideoCutStartIntervalUri) {
                    observer.dispatchChange(false, uri);
                }
            }
        }
    }

    private void notifyChange(ProjectEditor editor) {
        // The one-argument getIntervalUri overload addresses the whole project rather than one
        // interval.
        final Uri uri = ProjectProvider.getIntervalUri(editor.getEditingProject().id());
        synchronized (mObservers) {
            for (ContentObserver observer : mObservers) {
                observer.dispatchChange(false, uri);
            }
        }
    }

    /**
     * URIs are built before taking the lock so only dispatch runs under it; an empty list
     * dispatches nothing.
     */
    private void notifyChange(ProjectEditor editor, List<VisualIntervalBase> changedIntervals) {
        List<Uri> changedUris = new ArrayList<>();
        for (VisualIntervalBase interval : changedIntervals) {
            changedUris.add(ProjectProvider
                    .getIntervalUri(editor.getEditingProject().id(), interval.id()));
        }
        synchronized (mObservers) {
            for (ContentObserver observer : mObservers) {
                for (Uri uri : changedUris) {
                    observer.dispatchChange(false, uri);
                }
            }
        }
    }

}
