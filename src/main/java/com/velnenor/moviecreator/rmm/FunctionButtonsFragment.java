/*
 * Shows the music, orientation and effect buttons, forwards each tap to a listener, and runs a
 * single-choice dialog for picking the movie orientation. The orientation starts from the fragment
 * arguments, lives in mMovieOrientation and goes into the saved state together with a flag telling
 * whether the dialog is open. When the view is rebuilt after a restore with that flag set,
 * onCreateView opens the dialog again. Callbacks go through mListener, which falls back to a
 * do-nothing listener, so no null checks are needed.
 */
package com.velnenor.moviecreator.rmm;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velnenor.moviecreator.rmm.project.Orientation;
import com.velnenor.moviecreator.util.LogUtil;

public class FunctionButtonsFragment extends Fragment {

    private static final String KEY_MOVIE_ORIENTATION = "movie_orientation";
    private static final String KEY_ORIENTATION_DIALOG_SHOW = "is_orientation_dialog_shown";

    private static final String TAG = FunctionButtonsFragment.class.getSimpleName();

    /**
     * Current orientation, read from saved state or arguments in onCreate and replaced when the
     * user picks a dialog row.
     */
    private Orientation mMovieOrientation;
    /**
     * True while the orientation dialog is open. It is saved with the instance state so that a
     * restored fragment reopens the dialog.
     */
    private boolean mIsOrientationDialogShown = false;
    /**
     * Last dialog shown, kept so that onDestroyView can close it before the view goes away.
     */
    private AlertDialog mOrientationDialog;

    private OnFunctionButtonsClickListener mListener;

    public interface OnFunctionButtonsClickListener {
        void onMusicButtonClick();

        void onMovieOrientationDialogShow();

        void onMovieOrientationButtonClick(Orientation orientation);

        void onEffectButtonClick();
    }

    /**
     * Stores the orientation as text in the arguments. onCreate parses it back with
     * Orientation.valueOf, so that text must match a constant name or valueOf throws.
     */
    static FunctionButtonsFragment getInstance(Orientation orientation) {
        FunctionButtonsFragment button = new FunctionButtonsFragment();
        Bundle args = new Bundle();
        args.putString(KEY_MOVIE_ORIENTATION, orientation.toString());
        button.setArguments(args);
        return button;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogUtil.logD(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        // onCreate resets the listener here, so a listener set through setOnButtonClickListener
        // before onCreate runs is replaced; set it afterwards.
        mListener = mNullListener;

        // Saved state wins over the arguments, so an orientation picked before a restart survives
        // it.
        if (savedInstanceState != null) {
            mMovieOrientation = Orientation.valueOf(savedInstanceState
                    .getString(KEY_MOVIE_ORIENTATION));
            mIsOrientationDialogShown = savedInstanceState.getBoolean(
                    KEY_ORIENTATION_DIALOG_SHOW, false);
        } else {
            mMovieOrientation = Orientation.valueOf(getArguments().getString(
                    KEY_MOVIE_ORIENTATION));
        }
    }

    @Override
    public void onDestroy() {
        LogUtil.logD(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.logD(TAG, "onCreateView");
        View v = inflater.inflate(R.layout.function_buttons_layout, container, false);
        v.setVisibility(View.INVISIBLE);

        View musicButton = v.findViewById(R.id.music_button);
        View effectButton = v.findViewById(R.id.effect_button);

        // Reopens a dialog that was open when the state was saved; orientationDialogShow sets the
        // flag true again.
        if (mIsOrientationDialogShown) {
            orientationDialogShow(getActivity());
        }

        musicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onMusicButtonClick();
            }
        });

        View orientationButton = v.findViewById(R.id.orientation_button);
        orientationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = FunctionButtonsFragment.this.getActivity()
                        .getApplicationContext();
                mListener.onMovieOrientationDialogShow();
                orientationDialogShow(context);
            }
        });

        effectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onEffectButtonClick();
            }
        });

        return v;
    }

    /**
     * Builds a new dialog on each call with the current orientation preselected. Picking a row
     * dismisses the dialog, stores the orientation and reports it, while cancel or dismiss only
     * clear the flag.
     */
    public void orientationDialogShow(Context context){
        final ChangeMovieOrientationAdapter adapter = new ChangeMovieOrientationAdapter(context);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
        .setTitle(R.string.movie_creator2_strings_highlight_movie_orientation_title_txt)
        .setSingleChoiceItems(adapter, adapter.orientation2Position(
                mMovieOrientation), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();

                mIsOrientationDialogShown = false;
                // The row index maps back to an orientation through the same adapter that chose
                // the preselected row.
                mMovieOrientation = adapter.position2Orientation(which);
                mListener.onMovieOrientationButtonClick(mMovieOrientation);
            }
        });

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                mIsOrientationDialogShown = false;
            }
        });

        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                mIsOrientationDialogShown = false;
            }
        });

        AlertDialog dialog = builder.create();
        mOrientationDialog = dialog;
        dialog.show();
        // Set after show, so the flag reads true only once the dialog is up; the listeners above
        // set it back to false.
        mIsOrientationDialogShown = true;
    }

    @Override
    public void onDestroyView() {
        LogUtil.logD(TAG, "onDestroyView");
        if (mOrientationDialog != null) {
            // The flag stays as it is, so a recreated view opens the dialog again.
            mOrientationDialog.setOnDismissListener(null);
            mOrientationDialog.dismiss();
            mOrientationDialog = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        LogUtil.logD(TAG, "onActivityCreated");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        LogUtil.logD(TAG, "onResume");
        super.onResume();
    }

    @Override
    public void onPause() {
        LogUtil.logD(TAG, "onPause");
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        LogUtil.logD(TAG, "onSaveInstanceState() called.");
        super.onSaveInstanceState(outState);

        // Orientation and dialog flag go into the bundle that onCreate reads back on recreation.
        outState.putString(KEY_MOVIE_ORIENTATION, mMovieOrientation.toString());
        outState.putBoolean(KEY_ORIENTATION_DIALOG_SHOW, mIsOrientationDialogShown);

    }

    /**
     * Null restores the do-nothing listener, so mListener is never left null once onCreate has
     * run.
     */
    public void setOnButtonClickListener(OnFunctionButtonsClickListener l) {
        if (l == null) {
            mListener = mNullListener;
        } else {
            mListener = l;
        }
    }

    /**
     * Null-object listener whose callbacks do nothing, used whenever no real listener is set.
     */
    private OnFunctionButtonsClickListener mNullListener = new OnFunctionButtonsClickListener() {

        @Override
        public void onEffectButtonClick() {

        }

        @Override
        public void onMusicButtonClick() {

        }

        @Override
        public void onMovieOrientationDialogShow() {

        }

        @Override
        public void onMovieOrientationButtonClick(Orientation orientation) {

        }

    };

}
