package com.velnenor.utility.app.dialog;

import android.content.Context;
import android.support.annotation.NonNull;

/**
 * Creates different kinds of dialogs only exposing the Builders if clients may access them.
 * Hence, usage of this solution also reduces the API surface.
 */
@SuppressWarnings({"CanBeFinal", "MethodParameterNamingConvention"})
public class DialogFragments {

    /**
     * This class should not be instantiated by anyone.
     */
    private DialogFragments() {
    }

    /**
     * Shows an alert box with a title, message, affirmative action,
     * optional alternative action, and/or dismissive action.
     *
     * @param context a non-null context, typically the Activity creating this dialog fragment.
     * @return an initialized Builder which must have build() called on it in order to be shown
     * on an Activity.
     */
    public static AlertDialogFragment.Builder alert(@NonNull Context context) {
        // Each call returns a new Builder. Nothing is shown until build() is called and the
        // fragment is shown.
        return new AlertDialogFragment.Builder(context);
    }

    /**
     * Shows a single choice dialog box array with a title and optional menu items.
     *
     * @param context a non-null context, typically the Activity creating this dialog fragment.
     * @return an initialized Builder which must have build() called on it in order to be shown
     * on an Activity.
     */
    public static SingleChoiceDialogFragment.Builder singleChoice(@NonNull Context context) {
        // Same pattern as alert: a fresh Builder for each call.
        return new SingleChoiceDialogFragment.Builder(context);
    }

}
