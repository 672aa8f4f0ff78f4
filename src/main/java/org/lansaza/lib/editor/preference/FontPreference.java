/*
 * Row for a font file. Its text is FileUtils.getFontName of the stored path, and a click opens the
 * font picker through openEditor with extras for previews. Before opening, it adds the current
 * space id and, when a preset file has a local archive, that archive's absolute path. It also adds
 * a sample string made by evaluating the value stored under "text_expression" with this row's own
 * TemplateParser. The global button lists font globals.
 */
package org.lansaza.lib.editor.preference;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.io.File;

import org.lansaza.lib.editor.settings.BasePrefFragment;
import org.lansaza.lib.options.GlobalType;
import org.lansaza.lib.AppLog;
import org.lansaza.lib.AppResources;
import org.lansaza.lib.KFile;
import org.lansaza.lib.parser.TemplateParser;
import org.lansaza.lib.utils.FileUtils;

@SuppressLint("ViewConstructor")
public final class FontPreference
        extends BasePreference<FontPreference> {

    private final TextView valueView;
    /**
     * Created once in the constructor and reused for the sample text on every click.
     */
    private final TemplateParser sampleInterpreter;

    public FontPreference(@NonNull BasePrefFragment fragment, String preferenceKey) {
        super(fragment, preferenceKey);
        this.sampleInterpreter = new TemplateParser(getKContext());
        this.valueView = findViewById(AppResources.IdRes.value);
    }

    @Override
    public boolean isValueClickable() {
        return true;
    }

    @Override
    protected CharSequence getDisplayValue() {
        return FileUtils.getFontName(getStringValue());
    }

    @Override
    public void invalidate() {
        valueView.setText(getDisplayValue());
        super.invalidate();
    }

    @Override
    protected void onValueAction(int which) {
        Bundle args = new Bundle();
        // getSpace is dereferenced here, so a space must exist whenever the picker is opened.
        args.putString("kustom.extra.SPACE_ID", getKContext().getVisualizerHost().getSpace().toString());
        KFile presetFile = getKContext().getVisualizerHost().getPresetFile();
        // With no preset file, or no local archive for it, the archive extra is left out.
        if (presetFile != null) {
            File preset = getKContext().getVisualizerHost().getLocalArchive(presetFile);
            if (preset!=null) {
                args.putString("kustom.extra.PRESET_ARCHIVE", preset.getAbsolutePath());
            }
        }
        // A failure while building the preview is logged and the picker still opens, only without
        // a sample.
        try {
            String tmpText = getStringValueOf("text_expression");
            if (tmpText != null && tmpText.length() > 0) {
                sampleInterpreter.setText(tmpText);
                String sampleText = sampleInterpreter.evaluate();
                // An evaluation that gives null or empty text adds no sample extra.
                if (sampleText != null && sampleText.length() > 0) {
                    args.putString("kustom.extra.FONT_PICKER_SAMPLE_TEXT", sampleText);
                }
            }
        } catch (Exception ex) {
            AppLog.warnWithCause("FontListPreference", "Unable to create preview", ex);
        }
        openEditor("org.lansaza.DIALOG_FONT_PICKER", args);
    }

    @Override
    protected void onGlobalClick() {
        showGlobalPicker(GlobalType.FONT);
    }
}
