package com.galvavex.assistant.res;

/**
 * Attribute sets read with obtainStyledAttributes where the app defines no attrs of its own.
 * Entries stay in ascending id order, as obtainStyledAttributes requires.
 */
public class StyleAttrs {

    /**
     * CustomFAB: index 0 is the normal fill colour, index 1 the pressed one.
     */
    public static final int[] FAB = {
            android.R.attr.colorPrimary,
            android.R.attr.colorPrimaryDark
    };
}
