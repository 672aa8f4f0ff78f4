/*
 * Packs the formula editor's display choices into a bit mask and maps that mask to style
 * resources. Indices from a multi-choice dialog (0, 1, 2) become the bits 2, 8 and 16 in the array
 * constructor. getSelectedValues turns the bits back into indices so the dialog can be
 * pre-checked. getFlags gives the plain int to store, which the int constructor accepts again
 * later. The theme and toolbar getters all read the mask through hasFlag.
 */
package org.lansaza.lib.editor.expression;

import android.content.Context;

import androidx.annotation.StyleRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;

import org.lansaza.lib.AppResources;

public class EditorOptions {
    private static final int FLAG_MONOSPACE = 2;
    private static final int FLAG_SMALL_FONT = 8;
    private static final int FLAG_HIDE_TOOLBAR = 16;

    /**
     * Order must match the index-to-bit mapping below: index 0 is monospace, 1 is small font, 2 is
     * hide toolbar.
     */
    private static final int[] OPTION_LABELS = new int[]{
            AppResources.StringRes.settings_formula_monospace,
            AppResources.StringRes.settings_formula_small_font,
            AppResources.StringRes.settings_formula_hide_toolbar,
    };

    private final int flags;

    public EditorOptions(int flags) {
        this.flags = flags;
    }

    /**
     * A null array gives a mask of 0, unknown indices are ignored, and a repeated index sets the
     * same bit again with no effect; for example {0, 2} gives 2 | 16 = 18.
     */
    EditorOptions(@Nullable Integer[] selectedValues) {
        int flags = 0;

        if (selectedValues != null) {
            for (int val : selectedValues) {
                switch (val) {
                    case 0:
                        flags |= FLAG_MONOSPACE;
                        break;
                    case 1:
                        flags |= FLAG_SMALL_FONT;
                        break;
                    case 2:
                        flags |= FLAG_HIDE_TOOLBAR;
                        break;
                }
            }
        }
        this.flags = flags;
    }

    private boolean hasFlag(int flag) {
        // The masked test requires every bit of flag to be set, and the zero checks make a zero
        // flag report false rather than a vacuous true.
        return flags != 0 && flag != 0 && (flags & flag) == flag;
    }

    static String[] getOptionLabels(@NonNull Context context) {
        String[] labels = new String[OPTION_LABELS.length];
        for (int i = 0; i < OPTION_LABELS.length; i++) {
            labels[i] = context.getString(OPTION_LABELS[i]);
        }
        return labels;
    }

    @StyleRes
    int getEditorTheme() {
        // Monospace and small font select one of four themes; for example a mask of 10 (2 | 8)
        // yields the monospace small theme, and 0 yields the plain medium theme.
        if (hasFlag(FLAG_MONOSPACE)) {
            if (hasFlag(FLAG_SMALL_FONT)) {
                return AppResources.StyleRes.AppTheme_Text_Edit_Formula_Monospace_Small;
            } else {
                return AppResources.StyleRes.AppTheme_Text_Edit_Formula_Monospace_Medium;
            }
        } else {
            if (hasFlag(FLAG_SMALL_FONT)) {
                return AppResources.StyleRes.AppTheme_Text_Edit_Formula_Small;
            } else {
                return AppResources.StyleRes.AppTheme_Text_Edit_Formula_Medium;
            }
        }
    }

    int getFlags() {
        return flags;
    }

    @StyleRes
    int getPreviewTheme() {
        if (hasFlag(FLAG_SMALL_FONT)) {
            return AppResources.StyleRes.AppTheme_Text_Edit_Formula_Preview_Small;
        } else {
            return AppResources.StyleRes.AppTheme_Text_Edit_Formula_Preview_Medium;
        }
    }

    /**
     * Indices come out in ascending order, and a mask of 18 gives {0, 2}.
     */
    Integer[] getSelectedValues() {
        ArrayList<Integer> selected = new ArrayList<>();
        if (hasFlag(FLAG_MONOSPACE)) {
            selected.add(0);
        }
        if (hasFlag(FLAG_SMALL_FONT)) {
            selected.add(1);
        }
        if (hasFlag(FLAG_HIDE_TOOLBAR)) {
            selected.add(2);
        }
        return selected.toArray(new Integer[0]);
    }

    boolean isHideToolbar() {
        return hasFlag(FLAG_HIDE_TOOLBAR);
    }
}
