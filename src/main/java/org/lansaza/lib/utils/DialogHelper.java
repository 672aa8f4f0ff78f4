/*
 * A fluent wrapper around a Material alert dialog builder: each setter passes its value on to the
 * builder and returns this helper. build adds a default OK button when no button or item list was
 * set, and then shows the dialog. For the one-time modes, build checks a boolean flag named by the
 * key in the "dialogs" shared preferences. If that flag is set, it shows nothing and returns null;
 * otherwise it sets the flag and shows the dialog.
 */
package org.lansaza.lib.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import org.lansaza.lib.extensions.DialogExtensions;

public class DialogHelper {

    /**
     * Welcome dialog
     */
    public static final String KEY_WELCOME = "welcome";
    /**
     * Komponent first dialog
     */
    public static final String KEY_KOMPONENT_FIRST = "komponent_first";
    /**
     * Like the keys above, these serve as preference flag names passed to setDismissMode.
     */
    public static final String KEY_WIDGET_RESIZE = "widget_resize";
    public static final String KEY_WIDGET_MINMINGUARD = "widget_minminguard";

    public static final String KEY_WIDGET_REALBG = "widget_realbg";

    public static final String KEY_PRESET_SAVE_REMINDER = "preset_save_reminder";


    /**
     * Every shown-once flag lives in this preferences file; renaming it would make each such
     * dialog show again.
     */
    private static final String PREFS_NAME = "dialogs";

    private final Context context;
    private final MaterialAlertDialogBuilder dialogBuilder;
    /**
     * With NORMAL, build never reads or writes a flag.
     */
    private DismissMode dismissMode = DismissMode.NORMAL;
    private String key = "";
    /**
     * Set by setItems and setDismissButton; while false, build adds the default OK button.
     */
    private boolean customButtons = false;

    private DialogHelper(final Context context) {
        this.context = context;
        this.dialogBuilder = DialogExtensions.newDialogBuilder(context);
    }

    public static DialogHelper create(final Context context) {
        return new DialogHelper(context);
    }

    /**
     * Fetched on each call; nothing is cached in the helper.
     */
    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static void dismissOnClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private static void dismissOnOk(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * The key is the preference flag name; build only consults it for SHOW_ONCE and SHOW_DISMISS.
     */
    public DialogHelper setDismissMode(final DismissMode mode, final String key) {
        this.dismissMode = mode;
        this.key = key;
        return this;
    }

    public DialogHelper setItems(final CharSequence[] items, final DialogInterface.OnClickListener listener) {
        // An item list counts as custom buttons, so no OK button is added next to it.
        customButtons = true;
        this.dialogBuilder.setItems(items, listener);
        return this;
    }

    public DialogHelper setTitleRes(int titleId) {
        this.dialogBuilder.setTitle(titleId);
        return this;
    }

    public DialogHelper setTitle(String title) {
        this.dialogBuilder.setTitle(title);
        return this;
    }

    public DialogHelper setDismissButton(int textId) {
        this.customButtons = true;
        // Uses the positive button slot, so build's default OK button is left out.
        this.dialogBuilder.setPositiveButton(textId, (dialog, which) -> dismissOnClick(dialog, which));
        return this;
    }

    public DialogHelper setIcon(int iconId) {
        this.dialogBuilder.setIcon(iconId);
        return this;
    }

    public DialogHelper setMessage(CharSequence text) {
        this.dialogBuilder.setMessage(text);
        return this;
    }

    public DialogHelper setView(View view) {
        this.dialogBuilder.setView(view);
        return this;
    }

    /**
     * Calls show as well as build, and can add the OK button to the wrapped builder, so call it
     * once per helper. Callers must handle a null result.
     */
    public AlertDialog build() {
        if (!customButtons) {
            this.dialogBuilder.setPositiveButton(android.R.string.ok, (dialog, which) -> dismissOnOk(dialog, which));
        }
        if (dismissMode == DismissMode.SHOW_ONCE || dismissMode == DismissMode.SHOW_DISMISS) {
            // Returns null, and shows nothing, when already shown.
            if (prefs().getBoolean(key, false)) {
                return null;
            }
            // The flag is stored when the dialog is shown, not when it is dismissed.
            prefs().edit().putBoolean(key, true).apply();
        }
        // Creates the dialog, displays it and returns it.
        return dialogBuilder.show();
    }

    public enum DismissMode {
        NORMAL,
        SHOW_ONCE,
        SHOW_ONCE_PER_VALUE,
        SHOW_DISMISS
    }
}
