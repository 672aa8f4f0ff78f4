/*
 * Shows a setting's title on a button and, when the setting carries a valid font file path, loads
 * that font in the background and applies it to the button. Each bind resets the button to the
 * default typeface and cancels any pending load before starting a new one. Unbind also cancels the
 * pending load. Errors are only logged.
 */
package org.lansaza.lib.editor.settings.widget

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet

import com.google.android.material.button.MaterialButton

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import dc.AppResources
import org.lansaza.lib.KFile
import org.lansaza.lib.KFileManager
import org.lansaza.lib.Logger
import org.lansaza.lib.editor.settings.data.DetailedSetting
import org.lansaza.lib.editor.settings.data.SettingItem
import org.lansaza.lib.extensions.logTag

class PresetSettingsFontEntryView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : PresetSettingsPropertyEntryView(context, attrs, defStyleAttr) {

    override val contentViewRes: Int
        get() = AppResources.Layout.k_preset_editor_entry_simple

    /**
     * Holds the in-flight font load so that a rebind or unbind can cancel it; it stays non-null
     * after it is disposed.
     */
    var fontDisposable: Disposable? = null

    override fun onBindExtras() {

    }

    override fun bind(setting: SettingItem) {
        super.bind(setting)
        // Null unless the setting is a DetailedSetting whose value string passes KFile.isValid;
        // when it is null no load starts.
        val fontFile = (setting as? DetailedSetting)?.value?.toString()?.takeIf { KFile.isValid(it) }?.let { KFile.Builder(it).build() }

        val value: MaterialButton = findViewById(AppResources.Id.settings_entry_value)
        // Reset on every bind so a reused view does not keep the previous setting's font, either
        // until the load finishes or at all when this setting has no font.
        value.typeface = Typeface.DEFAULT
        value.text = setting.title

        fontFile?.let {
            // Cancel a font load still pending from a previous binding
            fontDisposable?.let {
                if (!it.isDisposed) {
                    it.dispose()
                }
            }
            // The load runs on the io scheduler, and the result is delivered on the main thread,
            // where the button's typeface is set; on failure the button keeps the default
            // typeface.
            fontDisposable = Single.fromCallable { loadTypeface(setting, it) }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ applyTypeface(value, it) }, { onFontLoadError(it) })
        }


    }


    /**
     * Disposing here stops a late result from being applied to a view that has since been rebound
     * to another setting.
     */
    override fun unbind() {
        super.unbind()
        fontDisposable?.let {
            if (!it.isDisposed) {
                it.dispose()
            }
        }
    }

    private fun applyTypeface(button: MaterialButton, typeface: Typeface) {
        button.typeface = typeface
    }


    /**
     * Builds a file manager for the setting's spaceId and the given file, then asks it for the
     * typeface.
     */
    private fun loadTypeface(entry: SettingItem, file: KFile) = KFileManager.Builder(context, entry.spaceId).withFile(file)
            .build()
            .loadTypeface(file)

    private fun onFontLoadError(error: Throwable) {
        Logger.errorWithCause(logTag(), "Unable to load font", error)
    }

}
