/*
 * Loads an external preset archive off the main thread. It copies the archive's config JSON into
 * the preset output for this widget's screen state, records the archive name, and broadcasts a
 * reload intent limited to this app's own package. doInBackground returns non-null text only for
 * its early exit, and onPostExecute shows a toast for any non-null result. Errors during the copy
 * or the broadcast are logged and swallowed, so they return null and show no toast.
 */
package org.lansaza.lib.tasker;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import java.io.OutputStream;

import resources.AppResources;
import org.lansaza.config.DebugConfig;
import org.lansaza.config.variants.PresetVariant;
import org.lansaza.lib.AppContext;
import org.lansaza.lib.AppLog;
import org.lansaza.lib.ContentLoader;
import org.lansaza.lib.FontManager;
import org.lansaza.lib.KContext;
import org.lansaza.lib.KEnvType;
import org.lansaza.lib.KFile;
import org.lansaza.lib.utils.FileUtils;

public class PresetLoadTask extends AsyncTask<KFile, Void, String> {

    private final static String TAG = AppLog.tagFor(PresetLoadTask.class);

    final Context context;
    final int widgetId;

    public PresetLoadTask(Context context, int widgetId) {
        // Keeps the application context rather than the caller's, because the task can outlive the
        // screen that started it.
        this.context = context.getApplicationContext();
        this.widgetId = widgetId;
    }

    @Override
    protected String doInBackground(KFile... params) {
        long started = System.currentTimeMillis();

        ContentLoader content = ContentLoader.getInstance(context);
        // This exit happens before the archive argument is read; its non-null result is what
        // onPostExecute turns into the toast.
        if (!DebugConfig.Companion.getInstance(context).isLicenseCheckEnabled()) {
            return "PRO required";
        }
        // Only the first archive passed to execute is used; any further arguments are ignored.
        KFile externalPreset = params[0];
        AppLog.infoFormatted(TAG, "Loading: %s", externalPreset);

        KContext.ScreenState screenState = new KContext.ScreenState();
        // The widget id becomes the screen id, which picks the variant for the font manager and
        // where openPresetOutput writes.
        screenState.setScreenIdValue(widgetId);

        try {
            // The font manager built over the archive is what reads the entry from inside it.
            FontManager fontManager = new FontManager.RendererBuilder(context, screenState.getVariant())
                    .withArchive(externalPreset)
                    .build();

            String presetFileName = externalPreset.getUriString();
            OutputStream outputStream = content.openPresetOutput(screenState);
            // The variant, taken from the archive name or a default, decides which config JSON
            // entry is copied out of the archive.
            PresetVariant variant = PresetVariant.fromFileNameOrDefault(externalPreset.getUriString());
            FileUtils.copy(
                    fontManager.openStream(
                            new KFile.Builder(externalPreset)
                                    .appendPath(variant.getConfigJsonFileName())
                                    .build()
                    ),
                    outputStream);
            // Closed before the archive name is stored and the reload is sent, so the written
            // config is complete when receivers reload.
            outputStream.close();
            content.storePresetArchive(screenState, presetFileName);

            // Send the new preset to the wallpaper/widget to change it.
            Intent broadcastReload = new Intent();
            // Setting the package means only components of this app receive the reload.
            broadcastReload.setPackage(context.getPackageName());
            broadcastReload.setAction("org.lansaza.actions.RELOAD");
            broadcastReload.putExtra("org.lansaza.extra.PRESET_ARCHIVE", presetFileName);
            broadcastReload.putExtra("org.lansaza.extra.PRESET_EXTERNAL_LOAD", true);

            // Only widgets require the widget id
            if (AppContext.getEnvType() == KEnvType.WIDGET) {
                broadcastReload.putExtra("org.lansaza.extra.widgetId", widgetId);
            }

            context.sendBroadcast(broadcastReload);

            AppLog.info(TAG, "Preset loaded in: " + (System.currentTimeMillis() - started) + "ms");
        } catch (Exception e) {
            AppLog.warnWithCause(TAG, "Unable to save preset", e);
        }

        return null;
    }

    /**
     * Runs on the main thread, shows a toast when PRO is required
     */
    @Override
    protected void onPostExecute(String result) {
        // Null is the normal result, including after a logged failure; only the early exit returns
        // text.
        if (result != null) {
            AppContext.showToast(context, AppResources.StringResources.pro_only);
        }
    }

}
