package com.velnenor.moviecreator.rmm.testing;

import android.view.View;
import android.view.ViewGroup;

import java.util.function.Predicate;

/** Looks up views of screens whose layouts give them no id. */
public final class Views {

    private Views() {
    }

    /** @return the first view under root, depth first, of the type that passes the test, or null */
    public static <T extends View> T find(View root, Class<T> type, Predicate<T> test) {
        if (type.isInstance(root) && test.test(type.cast(root))) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type, test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
