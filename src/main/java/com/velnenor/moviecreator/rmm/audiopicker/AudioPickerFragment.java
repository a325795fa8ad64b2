/*
 * Builds rows from the preset tracks and the MediaStore music, checks the row matching the
 * project's theme or music, and previews one row at a time. A tap goes through onClickItem to
 * startPreview, which stops the last preview and plays a theme's sections through AudioPlayer or
 * other music through PlayerHandler. mPlayingView, mPlayer, mMediaPlayer and mAudioPlayer describe
 * the one live preview, and each asynchronous callback first checks that its player is still that
 * one. Apply runs pick, then up to two notice dialogs answered in onDialogResult, then
 * Listener.onSelected.
 */
package com.velnenor.moviecreator.rmm.audiopicker;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.velnenor.moviecreator.rmm.MCConstants;
import com.velnenor.moviecreator.rmm.R;
import com.velnenor.moviecreator.rmm.highlight.impl.theme.template.Section;
import com.velnenor.moviecreator.rmm.highlight.impl.theme.template.SectionMusic;
import com.velnenor.moviecreator.rmm.highlight.impl.theme.template.ThemeDbAccessor;
import com.velnenor.moviecreator.rmm.logdog.Dog;
import com.velnenor.moviecreator.rmm.logdog.DogFood;
import com.velnenor.moviecreator.rmm.util.ContentsCheckUtil;
import com.velnenor.utility.app.dialog.OnDialogResultListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The audio picker screen: the preset tracks and the user's own audio, each with a preview, and a
 * button to pick the checked one. The hosting activity implements {@link Listener}.
 */
public class AudioPickerFragment extends Fragment implements AudioInfoView.OnItemClickListener,
        OnDialogResultListener {

    /**
     * Callbacks to the activity that hosts the picker.
     */
    public interface Listener {
        /**
         * The user picked a track.
         *
         * @param info the picked track
         * @param previousBgm tracking name of the music the project had
         * @param targetBgm tracking name of the picked music
         */
        void onSelected(AbstractAudioInformation info, String previousBgm, String targetBgm);

        /**
         * The user left the picker without picking.
         */
        void onCanceled();
    }

    /**
     * Argument keys written in getInstance and read again in onCreateView, loadAudioList and
     * notifySelected.
     */
    private static final String ARG_THEME_NAME = "theme_name";
    private static final String ARG_PICKED_MUSIC = "picked_music";
    private static final String ARG_START_POSITION = "start_position";
    private static final String ARG_AUDIO_DURATION = "audio_duration";
    /**
     * Saved-state key for the checked row's audio path, so the check survives re-creation of the
     * view.
     */
    private static final String KEY_CHECKED_PATH = "audio_picker:checked_path";
    private static final String DIALOG_TAG = "audio_picker";
    /**
     * The tracking name getBgmName returns for music that has no theme and is not a preset track.
     */
    private static final String BGM_USER_MUSIC = "USER_MUSIC";

    private Listener mListener;
    private AudioPickerDialogHelper mDialogHelper;
    private final List<AudioInfoView> mItems = new ArrayList<>();
    /**
     * The row shown as checked, and the one pick sends; null when no row is checked.
     */
    private AudioInfoView mChecked;
    /**
     * The row whose preview is preparing or playing; null when no preview runs.
     */
    private AudioInfoView mPlayingView;
    /**
     * mPlayer and mMediaPlayer are set and cleared together for non-theme previews, and
     * mAudioPlayer only for theme previews; since startPreview calls stopPreview first, at most
     * one kind is live.
     */
    private PlayerHandler mPlayer;
    private MediaPlayer mMediaPlayer;
    private AudioPlayer mAudioPlayer;
    /**
     * Brings player callbacks back to the main thread, where all of this state is read and
     * written.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Creates the picker for the project's current music.
     *
     * @param themeName the project's theme, empty or null for plain music
     * @param pickedMusic the uri of the project's music
     * @param startPosition start of the project's music in ms
     * @param audioDuration length of the movie in ms, -1 if unknown
     * @return the fragment
     */
    public static AudioPickerFragment getInstance(String themeName, String pickedMusic,
            int startPosition, int audioDuration) {
        // Kept in the arguments bundle rather than in fields, so the values come back when the
        // system re-creates the fragment.
        Bundle args = new Bundle();
        args.putString(ARG_THEME_NAME, themeName);
        args.putString(ARG_PICKED_MUSIC, pickedMusic);
        args.putInt(ARG_START_POSITION, startPosition);
        args.putInt(ARG_AUDIO_DURATION, audioDuration);
        AudioPickerFragment fragment = new AudioPickerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement Listener; otherwise this cast throws ClassCastException.
        mListener = (Listener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Dog.d("  UI", DogFood.trc());
        View root = inflater.inflate(R.layout.audio_picker_fragment, container, false);

        Toolbar toolbar = (Toolbar) root.findViewById(R.id.action_mode_toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The preview is stopped before leaving so it does not keep playing.
                stopPreview();
                mListener.onCanceled();
            }
        });
        toolbar.inflateMenu(R.menu.action_mode_apply_menu);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.action_apply) {
                    pick();
                    return true;
                }
                return false;
            }
        });

        LinearLayout list = (LinearLayout) root.findViewById(R.id.audio_list);
        Bundle args = getArguments();
        String theme = args.getString(ARG_THEME_NAME);
        // After re-creation the saved path wins, even when it is null because nothing was checked;
        // on first creation plain music is matched by its uri, and a theme is matched below by
        // name. For example, an empty theme with picked music M checks the row whose audio path is
        // M.
        String checkedPath = savedInstanceState != null
                ? savedInstanceState.getString(KEY_CHECKED_PATH)
                : (TextUtils.isEmpty(theme) ? args.getString(ARG_PICKED_MUSIC) : null);
        mItems.clear();
        mChecked = null;
        for (AbstractAudioInformation info : loadAudioList(args)) {
            AudioInfoView view = new AudioInfoView(getActivity());
            view.setAudioItem(info);
            view.setOnItemClickListener(this);
            // With a path, rows match by audio path; without one they match by theme name, so a
            // null or empty theme checks no row. If several rows match, mChecked keeps the last.
            boolean checked = checkedPath != null ? checkedPath.equals(info.getAudioPath())
                    : !TextUtils.isEmpty(theme) && theme.equals(info.getThemeName());
            view.setCheckedWithoutAnimation(checked);
            if (checked) {
                mChecked = view;
            }
            list.addView(view);
            mItems.add(view);
        }
        // Every row but the last shows a divider; this needs the final count, hence a second loop.
        for (int i = 0; i < mItems.size(); i++) {
            mItems.get(i).setShowDivider(i < mItems.size() - 1);
        }

        // The helper's dialog results come back to onDialogResult.
        mDialogHelper = new AudioPickerDialogHelper(getActivity(), getChildFragmentManager(),
                DIALOG_TAG);
        mDialogHelper.setOnDialogResultListener(this);
        return root;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is saved when no row is checked, so a re-created view falls back to matching the
        // arguments in onCreateView.
        if (mChecked != null) {
            outState.putString(KEY_CHECKED_PATH, mChecked.getAudioInformation().getAudioPath());
        }
    }

    @Override
    public void onPause() {
        // Leaving the screen ends the preview; a later tap starts a new one.
        stopPreview();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Each row frees its own resources; mItems and mChecked are reset so the next onCreateView
        // builds a fresh list.
        for (AudioInfoView view : mItems) {
            view.releaseResource();
        }
        mItems.clear();
        mChecked = null;
        super.onDestroyView();
    }

    /**
     * A tap on a row (or on its play button) checks it and previews it; a tap on the checked row
     * plays or pauses its preview.
     */
    @Override
    public void onClickItem(AudioInfoView view) {
        if (view != mChecked) {
            if (mChecked != null) {
                mChecked.setChecked(false);
            }
            view.setChecked(true);
            mChecked = view;
            // startPreview first stops any running preview, including one on the row that was
            // checked before.
            startPreview(view);
        } else if (view == mPlayingView) {
            stopPreview();
        } else {
            startPreview(view);
        }
    }

    @Override
    public void onClickPauseButton(AudioInfoView view) {
        // Only the playing row can be paused; a pause tap on any other row does nothing.
        if (view == mPlayingView) {
            stopPreview();
        }
    }

    @Override
    public void onDialogResult(String tag, int resultCode, Intent data) {
        // A null intent counts as do-not-show-again left unticked.
        boolean doNotShowAgain = data != null && data.getBooleanExtra(
                AudioPickerDialogHelper.EXTRA_DIALOG_SHOW_AGAIN, false);
        if (resultCode == AudioPickerDialogHelper.RESULT_CODE_DISCLAIMER) {
            if (doNotShowAgain) {
                DisclaimerSettingAccessor.storeDisclaimerValue(getActivity(),
                        DisclaimerSettingAccessor.DISCLAIMER_VALUE_ACCEPTED);
            }
            confirmAudioMixingOrPick();
        } else if (resultCode == AudioPickerDialogHelper.RESULT_CODE_RESET_AUDIO_MIXING) {
            if (doNotShowAgain) {
                ResetAudioMixingAccessor.storeAcceptResetAudioMixing(getActivity());
            }
            notifySelected();
        }
    }

    /**
     * Picks the checked track. The user's own audio first shows the copyright notice and the
     * notice that video sound is turned off, unless the user asked not to see them again.
     */
    private void pick() {
        // Any preview is ended before the dialogs or the listener run.
        stopPreview();
        // With no row checked, apply acts like cancel.
        if (mChecked == null) {
            mListener.onCanceled();
            return;
        }
        // Only the user's own audio needs the notices; preset tracks and themes pass straight
        // through.
        if (mChecked.getAudioInformation() instanceof CustomAudioInformation
                && !DisclaimerSettingAccessor.isDisclaimerAccepted(getActivity())) {
            // The pick goes on in onDialogResult.
            mDialogHelper.showMusicImportDisclaimerDialog();
            return;
        }
        confirmAudioMixingOrPick();
    }

    private void confirmAudioMixingOrPick() {
        // mChecked is tested again because this also runs from a dialog result, and onDestroyView
        // may have cleared it by then.
        if (mChecked != null && mChecked.getAudioInformation() instanceof CustomAudioInformation
                && !ResetAudioMixingAccessor.isResetAudioMixingAccepted(getActivity())) {
            mDialogHelper.showResetAudioMixingDialog();
            return;
        }
        notifySelected();
    }

    private void notifySelected() {
        // Returns quietly, so a dialog result that arrives with no checked row picks nothing.
        if (mChecked == null) {
            return;
        }
        Bundle args = getArguments();
        AbstractAudioInformation info = mChecked.getAudioInformation();
        // The first name describes the project's music from the arguments, the second the picked
        // row; a project on theme T that picks the user's own audio gives T and USER_MUSIC.
        mListener.onSelected(info,
                getBgmName(args.getString(ARG_THEME_NAME), args.getString(ARG_PICKED_MUSIC)),
                getBgmName(info.getThemeName(), info.getAudioPath()));
    }

    /**
     * The tracking name of some music: its theme, the theme of a preset track, or USER_MUSIC for
     * the user's own audio.
     */
    private String getBgmName(String theme, String path) {
        // A theme name wins over the path; a path gives a theme only when the legacy map has it as
        // a preset file.
        if (!TextUtils.isEmpty(theme)) {
            return theme;
        }
        String presetTheme = ContentsCheckUtil.getLegacyBgmsMap(getActivity()).get(path);
        return presetTheme != null ? presetTheme : BGM_USER_MUSIC;
    }

    /**
     * The preset tracks, then the user's music from MediaStore. A preset track whose theme is
     * installed stands for that theme (the project validator turns a preset track without its
     * theme into the theme); the others are plain music. The project's own music keeps its start
     * position; a movie length of -1 means the whole track.
     */
    private List<AbstractAudioInformation> loadAudioList(Bundle args) {
        String pickedMusic = args.getString(ARG_PICKED_MUSIC);
        int pickedStart = args.getInt(ARG_START_POSITION, 0);
        // -1 when the argument is missing, which gives each user track its full length below.
        int movieDuration = args.getInt(ARG_AUDIO_DURATION, -1);
        List<AbstractAudioInformation> list = new ArrayList<>();
        // Installed themes; a preset whose mapped theme is not among them becomes plain music.
        List<String> themes = ThemeDbAccessor.getThemeNameList(getActivity());
        for (PresetAudio preset : PresetAudio.values()) {
            String theme = ContentsCheckUtil.getLegacyBgmsMap(getActivity()).get(preset.fileName);
            List<AbstractAudioInformation.Section> sections = new ArrayList<>();
            if (themes.contains(theme)) {
                // Each section of the theme adds its music; a section whose music record is
                // missing is skipped.
                for (Section section : ThemeDbAccessor.readFromSectionByThemeName(getActivity(), theme)) {
                    SectionMusic music = ThemeDbAccessor.readFromSectionMusicById(getActivity(),
                            section.musicId);
                    if (music != null) {
                        sections.add(new AbstractAudioInformation.Section(music.url,
                                music.durationMs, music.startPosition));
                    }
                }
            }
            // Without a usable section the preset becomes plain music from its own start, with the
            // movie length passed as both the clip and the track length.
            if (sections.isEmpty()) {
                list.add(new AudioInformation(preset.fileName, getString(preset.titleRes),
                        getString(preset.subTitleRes), preset.startPosition, movieDuration,
                        movieDuration, "audio/mpeg"));
            } else {
                list.add(new AudioInformation(preset.fileName, getString(preset.titleRes),
                        getString(preset.subTitleRes), sections, theme));
            }
        }

        // The column order sets the cursor indexes read below: 0 id, 1 title, 2 artist, 3
        // duration, 4 MIME type.
        String[] projection = {
                MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.MIME_TYPE
        };
        // Only rows flagged as music, sorted by title.
        Cursor cursor = getActivity().getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
                MediaStore.Audio.Media.IS_MUSIC + " != ?", new String[] {"0"},
                MediaStore.Audio.Media.TITLE);
        // With no cursor the list holds only the presets.
        if (cursor == null) {
            return list;
        }
        try {
            while (cursor.moveToNext()) {
                // Each track is addressed by the audio collection uri plus its row id; this is the
                // form ARG_PICKED_MUSIC is compared against.
                String path = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        cursor.getString(0)).toString();
                int musicDuration = cursor.getInt(3);
                // The clip is cut to the movie when its length is known: a 30000 ms movie over a
                // 180000 ms track gives 30000, over a 20000 ms track 20000; with -1 the clip is
                // the whole track.
                int clipDuration = movieDuration < 0 ? musicDuration
                        : Math.min(movieDuration, musicDuration);
                // Only the project's own music keeps its saved start; every other track starts at
                // 0.
                int start = path.equals(pickedMusic) ? pickedStart : 0;
                list.add(new CustomAudioInformation(path, cursor.getString(1), cursor.getString(2),
                        start, clipDuration, musicDuration, cursor.getString(4)));
            }
        } finally {
            // Closed in finally, so a failing row still closes the cursor.
            cursor.close();
        }
        return list;
    }

    /**
     * A theme plays its sections one after the other through AudioPlayer; other music plays from
     * the start of its section for its length (the movie's) through PlayerHandler.
     */
    private void startPreview(final AudioInfoView view) {
        // Only one preview lives at a time; this also resets the row that was playing.
        stopPreview();
        AbstractAudioInformation info = view.getAudioInformation();
        // Set first so stopPreview and onPreviewFailed can reset this row even when preparation
        // fails.
        mPlayingView = view;
        if (!TextUtils.isEmpty(info.getThemeName())) {
            startThemePreview(info);
            return;
        }
        // Only the first section is played on this path.
        AbstractAudioInformation.Section first = info.getAudioSections().get(0);
        String path = first.uri();
        // A length of zero or less is passed on as -1.
        int duration = info.getDurationMs() > 0 ? info.getDurationMs() : -1;
        final int start = first.cutStartMs();
        final MediaPlayer mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Errors from a player that is no longer current are ignored; returning true marks
                // the error as handled.
                if (mMediaPlayer == mediaPlayer) {
                    onPreviewFailed();
                }
                return true;
            }
        });
        // The wrapper and the raw player are stored together because stopPreview needs the raw one
        // to clear its error listener.
        final PlayerHandler player = new PlayerHandler(mediaPlayer, start, duration);
        mPlayer = player;
        mMediaPlayer = mediaPlayer;
        try {
            // Preset tracks live in the app's assets: the uri prefix is stripped to get the asset
            // name, and the descriptor's offset and length locate the asset inside the package
            // file.
            if (path.startsWith(MCConstants.ASSET_URI_HEAD)) {
                AssetFileDescriptor fd = getActivity().getAssets()
                        .openFd(path.substring(MCConstants.ASSET_URI_HEAD.length()));
                try {
                    player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                } finally {
                    // The descriptor is closed once setDataSource returns, and also when it
                    // throws.
                    fd.close();
                }
            } else {
                player.setDataSource(getActivity(), Uri.parse(path));
            }
        } catch (IOException | RuntimeException e) {
            // An unreadable or unsupported source ends here: the player is released and, while the
            // fragment is resumed, an error dialog shows.
            Dog.w("  UI", e);
            onPreviewFailed();
            return;
        }
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // A stop or a newer preview has replaced this player, so it must not start.
                if (mPlayer != player) {
                    return;
                }
                // Seeking before start makes playback begin at the section's cut start, such as
                // the project's saved start position.
                player.seekTo(start);
                player.start();
                view.setPlaying();
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // The stop timer of PlayerHandler calls this on its own thread.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A late completion from an old player is dropped.
                        if (mPlayer == player) {
                            stopPreview();
                        }
                    }
                });
            }
        });
        // The listeners are set before preparing so the prepared callback cannot be missed.
        player.prepareAsync();
    }

    private void startThemePreview(AbstractAudioInformation info) {
        List<AudioPlayer.Source> sources = new ArrayList<>();
        // Sections are laid end to end: lengths of 10000 and 15000 ms give start times of 0 and
        // 10000 ms.
        int startTimeMs = 0;
        for (AbstractAudioInformation.Section section : info.getAudioSections()) {
            sources.add(new AudioPlayer.Source(Uri.parse(section.uri()), section.durationMs(),
                    section.cutStartMs(), startTimeMs));
            startTimeMs += section.durationMs();
        }
        final AudioPlayer player = AudioPlayer.newInstance(getActivity(), new AudioPlayer.Listener() {
            // The engine calls back on its own thread.
            @Override
            public void onPrepared(final AudioPlayer player) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Starts only while this is still the current player and a row is still
                        // marked as playing.
                        if (mAudioPlayer == player && mPlayingView != null) {
                            player.start();
                            mPlayingView.setPlaying();
                        }
                    }
                });
            }

            @Override
            public void onCompletion(final AudioPlayer player) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mAudioPlayer == player) {
                            stopPreview();
                        }
                    }
                });
            }

            @Override
            public void onError(final AudioPlayer player) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mAudioPlayer == player) {
                            onPreviewFailed();
                        }
                    }
                });
            }
        });
        // Set before setSources; the callbacks reach the main thread through mHandler, so they run
        // after this method returns and find this player current.
        mAudioPlayer = player;
        player.setSources(sources);
    }

    private void stopPreview() {
        // Each step is guarded, so a call with no preview running does nothing.
        if (mAudioPlayer != null) {
            mAudioPlayer.release();
            mAudioPlayer = null;
        }
        if (mPlayer != null) {
            // A player that is still preparing reports its stop as an error; that is no failure.
            mMediaPlayer.setOnErrorListener(null);
            // The fields are cleared before stopping, so callbacks from this player find it no
            // longer current.
            mMediaPlayer = null;
            PlayerHandler player = mPlayer;
            mPlayer = null;
            try {
                // If stopping throws IllegalStateException, the player is only released.
                player.stopAndRelease();
            } catch (IllegalStateException e) {
                player.release();
            }
        }
        if (mPlayingView != null) {
            // The row shows its paused state again.
            mPlayingView.setPausing();
            mPlayingView = null;
        }
    }

    private void onPreviewFailed() {
        // Unlike stopPreview, the players are released without being stopped.
        if (mAudioPlayer != null) {
            mAudioPlayer.release();
            mAudioPlayer = null;
        }
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
            mMediaPlayer = null;
        }
        if (mPlayingView != null) {
            mPlayingView.setPausing();
            mPlayingView = null;
        }
        // The error dialog shows only while the fragment is resumed; otherwise the failure just
        // resets the row.
        if (isResumed()) {
            mDialogHelper.showMusicImportErrorDialog(
                    R.string.movie_creator2_strings_dialog_text_error_not_supported_file_txt);
        }
    }
}
