/*
 * Builds and reads intents that start HighlightCreatorServiceImpl with a trigger. Two intent
 * actions separate ordinary creation triggers from event-based ones. The EXTRA_TRIGGERED_ACTION
 * string extra records which trigger fired. The static checks compare that string with private
 * constants, so callers never handle the raw values.
 */
package com.velnenor.moviecreator.rmm.highlight;

import android.content.Context;
import android.content.Intent;

import com.velnenor.moviecreator.rmm.highlight.impl.HighlightCreatorServiceImpl;
import com.velnenor.moviecreator.rmm.logdog.Dog;
import com.velnenor.moviecreator.rmm.logdog.DogFood;

public class TriggerIntent {
    private static final String PKG = "com.velnenor.moviecreator.highlightcreator";
    private static final String ACTION_RESET_TRIGGER = "ACTION_RESET_TRIGGER";
    private static final String ACTION_TIME_CHANGED = "ACTION_TIME_CHANGED";
    public static final String EXTRA_TRIGGERED_ACTION = "EXTRA_TRIGGERED_ACTION";
    public static final String ACTION_SET_CREATION_TRIGGER = PKG + ".SET_CREATION_TRIGGER";

    /**
     * Targets the service class explicitly. The triggered action travels as an extra, while the
     * intent action is always ACTION_SET_CREATION_TRIGGER.
     */
    public static Intent createIntent(Context context, String triggeredAction) {
        Intent intent = new Intent(context, HighlightCreatorServiceImpl.class);
        intent.setAction(ACTION_SET_CREATION_TRIGGER);
        intent.putExtra(EXTRA_TRIGGERED_ACTION, triggeredAction);
        return intent;
    }

    public static Intent resetTriggerIntent(Context context) {
        return createIntent(context, ACTION_RESET_TRIGGER);
    }

    public static Intent timeChangedTriggerIntent(Context context) {
        return createIntent(context, ACTION_TIME_CHANGED);
    }

    /**
     * Calling equals on the constant makes a null action return false instead of throwing.
     */
    public static boolean isResetTrigger(String action) {
        return ACTION_RESET_TRIGGER.equals(action);
    }

    public static boolean isTimeChangedTrigger(String action) {
        return ACTION_TIME_CHANGED.equals(action);
    }

    /**
     * Uses the same extra key as the outer class but the event intent action. Its reset intent
     * reuses ACTION_RESET_TRIGGER, so isResetTrigger matches it too.
     */
    public static class EventTriggerIntent {
        private static final String ACTION_CREATE_HIGHLIGHT = "ACTION_CREATE_HIGHLIGHT";
        public static final String ACTION_SET_EVENT_CREATION_TRIGGER = PKG + ".SET_EVENT_CREATION_TRIGGER";

        public static Intent createIntent(Context context, String triggeredAction) {
            Intent intent = new Intent(context, HighlightCreatorServiceImpl.class);
            intent.setAction(ACTION_SET_EVENT_CREATION_TRIGGER);
            intent.putExtra(EXTRA_TRIGGERED_ACTION, triggeredAction);
            return intent;
        }

        /**
         * Returns null when the intent is null or carries no triggered action.
         */
        public static String getExtraTriggeredAction(Intent intent) {
            String extraTriggeredAction = null;
            if (intent != null) {
                extraTriggeredAction = intent.getStringExtra(EXTRA_TRIGGERED_ACTION);
            }
            return extraTriggeredAction;
        }

        public static Intent resetTriggerIntent(Context context) {
            return createIntent(context, ACTION_RESET_TRIGGER);
        }

        public static Intent createHighlightIntent(Context context) {
            return createIntent(context, ACTION_CREATE_HIGHLIGHT);
        }

        /**
         * Stays null-safe through getExtraTriggeredAction; the result is passed to Dog.d before it
         * is returned.
         */
        public static boolean isCreateHighlight(Intent intent) {
            boolean ret = ACTION_CREATE_HIGHLIGHT.equals(getExtraTriggeredAction(intent));
            Dog.d(" HLC", DogFood.res(Boolean.valueOf(ret)));
            return ret;
        }
    }
}
