/*
 * Base dialog fragment that records a result code and data Intent, keeps them across
 * instance-state saves, and reports them to a listener after dismissing in finish. Subclasses call
 * setResult and then finish; until setResult runs, the stored result defaults to RESULT_CANCELED
 * with an empty Intent. Once arguments exist, later setArguments calls merge into that bundle, so
 * the for-result and transient flags are added without dropping the builder's arguments. The
 * nested builder collects arguments and instantiates the given fragment class with them.
 */
package com.velnenor.utility.app.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

import com.velnenor.utility.os.Bundles;

public abstract class BaseDialogFragment extends DialogFragment {

    protected static final String EXTRA = BaseDialogFragment.class.getPackage().getName()
            + ".extra.";
    private static final String KEY_RESULT_CODE = "result_code";
    private static final String KEY_DATA = "data";
    private static final String EXTRA_IS_FOR_RESULT = EXTRA + "IS_FOR_RESULT";
    private static final String EXTRA_IS_TRANSIENT = EXTRA + "IS_TRANSIENT";

    /**
     * No-op listener used in place of null, so finish can call the listener without a check.
     */
    private static final OnDialogResultListener sNullListener = new OnDialogResultListener() {
        @Override
        public void onDialogResult(String tag, int resultCode, Intent data) {
        }
    };

    private int mResultCode;
    private Intent mData;
    private OnDialogResultListener mListener = sNullListener;

    @Override
    public void setArguments(Bundle args) {
        // The first call stores the bundle itself; later calls copy their keys into it,
        // overwriting equal keys and keeping the rest.
        if (getArguments() == null) {
            super.setArguments(args);
            return;
        }
        getArguments().putAll(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When nothing was saved, these defaults give RESULT_CANCELED and a new empty Intent.
        mResultCode = Bundles.getInt(savedInstanceState, KEY_RESULT_CODE, Activity.RESULT_CANCELED);
        mData = Bundles.getParcelable(savedInstanceState, KEY_DATA, new Intent());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt(KEY_RESULT_CODE, mResultCode);
        outState.putParcelable(KEY_DATA, mData);
    }

    protected void setResult(int resultCode, @Nullable Intent data) {
        mResultCode = resultCode;
        // Null is replaced so finish never passes null data to the listener.
        mData = data == null ? new Intent() : data;
    }

    protected void finish() {
        // Dismisses first, then reports the stored result under this fragment's tag.
        dismiss();
        mListener.onDialogResult(getTag(), mResultCode, mData);
    }

    void markForResult() {
        Bundle args = new Bundle();
        // The flag is merged through setArguments, so existing arguments remain.
        args.putBoolean(EXTRA_IS_FOR_RESULT, true);
        setArguments(args);
    }

    boolean isForResult() {
        return Bundles.getBoolean(getArguments(), EXTRA_IS_FOR_RESULT);
    }

    void markTransient() {
        Bundle args = new Bundle();
        args.putBoolean(EXTRA_IS_TRANSIENT, true);
        setArguments(args);
    }

    boolean isTransient() {
        return Bundles.getBoolean(getArguments(), EXTRA_IS_TRANSIENT);
    }

    void setListener(OnDialogResultListener listener) {
        mListener = listener == null ? sNullListener : listener;
    }

    protected abstract static class BuilderBase<B extends BuilderBase, D extends BaseDialogFragment> {

        private final Class<? extends D> mClass;
        protected Bundle mArgs;
        protected Context mContext;

        protected BuilderBase(@NonNull Context context, @NonNull Class<? extends D> clazz) {
            mContext = context;
            mClass = clazz;
            mArgs = new Bundle();
        }

        public final D build() {
            // Fragment.instantiate creates the class by name through its no-argument constructor
            // and attaches mArgs as the arguments; the cast to D is unchecked.
            return (D) Fragment.instantiate(mContext, mClass.getName(), mArgs);
        }

    }

}
