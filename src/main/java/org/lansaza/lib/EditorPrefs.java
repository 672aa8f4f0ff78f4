/*
 * Stores editor and preview settings in one private SharedPreferences file named "editor", reached
 * through a lazily created single instance. Setters write with apply(), which updates the
 * in-memory values at once and persists them in the background, so a getter called right after a
 * setter already sees the new value. Getters supply a default when a key is absent. Enum-backed
 * settings are kept as constant names and parsed on read, and the formula options are kept as a
 * decimal string.
 */
package org.lansaza.lib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;

import org.apache.commons.lang3.StringUtils;
import org.lansaza.config.BuildEnv;
import org.lansaza.lib.editor.expression.EditorOptions;
import org.lansaza.lib.options.PreviewBg;
import org.lansaza.lib.options.PreviewRatio;
import org.lansaza.lib.render.PresetStyle;

public class EditorPrefs {

    private final static String PREFS_NAME = "editor";

    /**
     * Returned by getFontSampleText until setFontSampleText stores something else.
     */
    private final static String DEFAULT_SAMPLE_TEXT = "Grumpy wizards make toxic brew for the evil Queen and Jack";
    private final static String KEY_PREVIEW_BG = "preview_bg";
    private final static String KEY_PREVIEW_RATIO = "preview_ratio";
    private final static String KEY_PREVIEW_LOCK = "preview_toggle_lock";
    private final static String KEY_PREVIEW_AUTO_ZOOM = "preview_toggle_auto_zoom";
    private final static String KEY_PREVIEW_HIDE_UNSELECTED = "preview_toggle_hide_unselected";
    private final static String KEY_PREVIEW_ROTATE = "preview_toggle_rotate";
    private final static String KEY_PREVIEW_GYRO = "preview_toggle_gyro";
    private final static String KEY_PREVIEW_CIRCLE_MASK = "preview_toggle_circle_mask";
    private final static String KEY_PREVIEW_AMBIENT = "preview_toggle_ambient";
    private final static String KEY_PREVIEW_VISUALIZER = "preview_toggle_visualizer";
    private final static String KEY_DENSE_PRESET_LIST = "dense_preset_list";
    private final static String KEY_LAST_CHANGELOG_SHOWN = "last_changelog_shown";
    private final static String KEY_UNREAD_PLUGIN_WARN_SHOWN = "unread_plugin_warn_shown";
    private final static String KEY_DRAWER_SHOWN = "drawer_shown";
    private final static String KEY_THEME = "theme";
    private final static String KEY_FONT_SAMPLE_TEXT = "font_sample_text";
    private final static String KEY_LAST_LOAD_PRESET_TAB = "last_load_preset_tab";
    private final static String KEY_FORMULA_EDITOR_OPTIONS = "formula_editor_options";

    private static EditorPrefs instance = null;

    private final SharedPreferences prefs;

    private static final String TAG = AppLog.tagFor(EditorPrefs.class);

    @SuppressLint("CommitPrefEdits")
    protected EditorPrefs(Context context) {
        // Only the SharedPreferences handle is kept, not the context itself.
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Get the only instance
     * @param mContext the context
     * @return the instance
     */
    public static EditorPrefs getInstance(Context mContext) {
        // The first caller's context opens the file; contexts passed on later calls are ignored.
        if (instance == null) {
            instance = new EditorPrefs(mContext);
        }
        return instance;
    }

    public void setLastLoadPresetTab(int position) {
        prefs.edit().putInt(KEY_LAST_LOAD_PRESET_TAB, position).apply();
    }

    public void setPreviewAmbient(boolean checked) {
        prefs.edit().putBoolean(KEY_PREVIEW_AMBIENT, checked).apply();
    }

    public void setPreviewBg(String bg) {
        prefs.edit().putString(KEY_PREVIEW_BG, bg).apply();
    }

    public void setPreviewRotate(boolean checked) {
        prefs.edit().putBoolean(KEY_PREVIEW_ROTATE, checked).apply();
    }

    public void setPreviewRatio(String selection) {
        prefs.edit().putString(KEY_PREVIEW_RATIO, selection).apply();
    }

    public void setPreviewAutoZoom(boolean checked) {
        prefs.edit().putBoolean(KEY_PREVIEW_AUTO_ZOOM, checked).apply();
    }

    public void setPreviewCircleMask(boolean checked) {
        prefs.edit().putBoolean(KEY_PREVIEW_CIRCLE_MASK, checked).apply();
    }

    public void setPreviewGyro(boolean checked) {
        prefs.edit().putBoolean(KEY_PREVIEW_GYRO, checked).apply();
    }

    public void setPreviewHideUnselected(boolean checked) {
        prefs.edit().putBoolean(KEY_PREVIEW_HIDE_UNSELECTED, checked).apply();
    }

    public void setPreviewLock(boolean checked) {
        prefs.edit().putBoolean(KEY_PREVIEW_LOCK, checked).apply();
    }

    public void setPreviewVisualizer(boolean checked) {
        prefs.edit().putBoolean(KEY_PREVIEW_VISUALIZER, checked).apply();
    }

    public void putPref(@NonNull String key, String value) {
        // Writes any string key into the same file, so a key equal to one of the constants above
        // replaces that setting.
        prefs.edit().putString(key, value).apply();
    }

    public void setUnreadPluginWarnShown(boolean shown) {
        prefs.edit().putBoolean(KEY_UNREAD_PLUGIN_WARN_SHOWN, shown).apply();
    }

    public boolean shouldShowPluginWarn() {
        // Inverted read: true until setUnreadPluginWarnShown(true) has been stored.
        return !prefs.getBoolean(KEY_UNREAD_PLUGIN_WARN_SHOWN, false);
    }

    public boolean isTransparentPreviewBg() {
        // Reads no preference; the answer comes from the environment type alone.
        return AppContext.getEnvType().hasTransparentBg();
    }

    public boolean isDrawerShown() {
        return prefs.getBoolean(KEY_DRAWER_SHOWN, false);
    }

    public String getFontSampleText() {
        return prefs.getString(KEY_FONT_SAMPLE_TEXT, DEFAULT_SAMPLE_TEXT);
    }

    @NonNull
    public EditorOptions getFormulaEditorOptions() {
        int value = 0;
        try {
            // getPref sits inside the try, so a non-numeric string and a value stored under
            // another type both fall back to 0: "5" gives options 5, and "abc" gives 0.
            value = Integer.parseInt(getPref(KEY_FORMULA_EDITOR_OPTIONS, "0"));
        } catch (Exception ignore) {
        }
        return new EditorOptions(value);
    }

    public int getLastChangelogShown() {
        // 0 when nothing has been recorded yet.
        return prefs.getInt(KEY_LAST_CHANGELOG_SHOWN, 0);
    }

    public int getLastLoadPresetTab(int defaultPos) {
        // The caller supplies the fallback position used before any tab was saved.
        return prefs.getInt(KEY_LAST_LOAD_PRESET_TAB, defaultPos);
    }

    public PreviewBg getPreviewBg() {
        // Expected to hold a PreviewBg constant name. A name that matches no constant is logged
        // and, like an absent key, falls back to the normal style's default background.
        String bg = prefs.getString(KEY_PREVIEW_BG, null);
        if (bg != null) {
            try {
                return PreviewBg.valueOf(bg);
            } catch (IllegalArgumentException e) {
                AppLog.warnWithCause(TAG, "Unable to convert pref to WidgetBG", e);
            }
        }
        return PresetStyle.NORMAL.getDefaultPreviewBg();
    }

    public PreviewRatio getPreviewRatio() {
        // Same scheme as getPreviewBg, with PreviewRatio.DEFAULT as the fallback.
        String selection = prefs.getString(KEY_PREVIEW_RATIO, null);
        if (selection != null) {
            try {
                return PreviewRatio.valueOf(selection);
            } catch (IllegalArgumentException e) {
                AppLog.warnWithCause(TAG, "Unable to convert pref to PreviewRatio", e);
            }
        }
        return PreviewRatio.DEFAULT;
    }

    public String getPref(String key, String default_value) {
        return prefs.getString(key, default_value);
    }

    /**
     * Get The current theme resource ID
     * @return the theme resource id
     */
    public @StyleRes
    int getThemeResId() {
        // The theme follows isDarkTheme, so an unset theme key gives the light style.
        return isDarkTheme() ? R.style.AppTheme_Dark : R.style.AppTheme_Light;
    }

    public boolean isDarkTheme() {
        // The comparison ignores case and accepts null: "Dark" counts as dark, while a missing key
        // or any other value means light.
        return StringUtils.equalsIgnoreCase(prefs.getString(KEY_THEME, null), "dark");
    }

    public boolean isDensePresetList() {
        return prefs.getBoolean(KEY_DENSE_PRESET_LIST, false);
    }

    public boolean isPreviewRotate() {
        return prefs.getBoolean(KEY_PREVIEW_ROTATE, false);
    }

    public boolean isPreviewAmbient() {
        return prefs.getBoolean(KEY_PREVIEW_AMBIENT, false);
    }

    public boolean isPreviewAutoZoom() {
        return prefs.getBoolean(KEY_PREVIEW_AUTO_ZOOM, false);
    }

    public boolean isPreviewCircleMask() {
        // Unlike the other toggles, the default is not false but follows
        // BuildEnv.isWatchVariant().
        return prefs.getBoolean(KEY_PREVIEW_CIRCLE_MASK, BuildEnv.isWatchVariant() );
    }

    public boolean isPreviewGyro() {
        return prefs.getBoolean(KEY_PREVIEW_GYRO, false);
    }

    public boolean isPreviewHideUnselected() {
        return prefs.getBoolean(KEY_PREVIEW_HIDE_UNSELECTED, false);
    }

    public boolean isPreviewLock() {
        return prefs.getBoolean(KEY_PREVIEW_LOCK, false);
    }

    public boolean isPreviewVisualizer() {
        return prefs.getBoolean(KEY_PREVIEW_VISUALIZER, false);
    }

    public void setDarkTheme(boolean checked) {
        // Stores the words that isDarkTheme reads back rather than a boolean, so this key holds a
        // string.
        prefs.edit().putString(KEY_THEME, checked ? "dark" : "light").apply();
    }

    public void setDensePresetList(boolean checked) {
        prefs.edit().putBoolean(KEY_DENSE_PRESET_LIST, checked).apply();
    }

    public void setDrawerShown(boolean isShown) {
        prefs.edit().putBoolean(KEY_DRAWER_SHOWN, isShown).apply();
    }

    public void setFontSampleText(String text) {
        prefs.edit().putString(KEY_FONT_SAMPLE_TEXT, text).apply();
    }

    public void setFormulaEditorOptions(int options) {
        // Saved as a decimal string through putPref so that getFormulaEditorOptions can parse it
        // back; 12 is stored as "12".
        putPref(KEY_FORMULA_EDITOR_OPTIONS, String.valueOf(options));
    }

    public void setLastChangelogShown(int versionShow) {
        prefs.edit().putInt(KEY_LAST_CHANGELOG_SHOWN, versionShow).apply();
    }
}
