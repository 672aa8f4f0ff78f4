/*
 * Turns preset JSON into a RootLayerModule tree and writes it back. Each constructor feeds
 * loadStream, which reads the info object under INFO_KEY and the layer tree under ROOT_KEY,
 * inflates the root, and upgrades presets older than PRESET_VERSION. When no root can be built,
 * loadStream falls back to the bundled default preset, so a completed load leaves both fields set.
 * save serializes the current tree through ContentLoader, clears the cached resource files and
 * broadcasts a reload inside the app's own package. importKomponent reads a komponent archive and
 * attaches it as a child of an existing layer.
 */
package org.lansaza.lib.render;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;

import androidx.annotation.WorkerThread;

import res.AppResources;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.io.IOUtils;
import org.lansaza.api.preset.PresetInfo;
import org.lansaza.config.variants.PresetVariant;
import org.lansaza.lib.AppContext;
import org.lansaza.lib.AppLog;
import org.lansaza.lib.ContentLoader;
import org.lansaza.lib.FeatureFlags;
import org.lansaza.lib.FontManager;
import org.lansaza.lib.KContext;
import org.lansaza.lib.KEnvType;
import org.lansaza.lib.KFile;
import org.lansaza.lib.UpdateFlags;
import org.lansaza.lib.utils.AnalyticsTracker;
import org.lansaza.lib.utils.BitmapBlurUtils;
import org.lansaza.lib.utils.JsonUtils;

public class Preset {
    private static final String LOG_TAG = AppLog.tagFor(Preset.class);

    public static final String RELOAD_ACTION = "org.lansaza.actions.RELOAD";
    public static final String PRESET_ARCHIVE_EXTRA = "org.lansaza.extra.PRESET_ARCHIVE";
    public static final String PRESET_EXTERNAL_LOAD_EXTRA = "org.lansaza.extra.PRESET_EXTERNAL_LOAD";
    public static final String REFRESH_ACTION = "org.lansaza.actions.REFRESH";
    public static final String UPDATE_FLAGS_EXTRA = "org.lansaza.extra.UPDATE_FLAGS";
    public static final String UPDATE_TAG_EXTRA = "org.lansaza.extra.UPDATE_TAG";
    @Deprecated
    public static final String WIDGET_ID_EXTRA = "org.lansaza.extra.widgetId";
    public static final String NOTIFICATION_ID_EXTRA = "org.lansaza.extra.notificationId";
    /**
     * Top-level JSON member holding the layer tree to inflate.
     */
    protected static final String ROOT_KEY = "preset_root";
    /**
     * Top-level JSON member holding the PresetInfo metadata.
     */
    protected static final String INFO_KEY = "preset_info";
    /**
     * Current preset format version; loaded presets with a lower version are passed to upgrade
     * with their stored version.
     */
    protected static final int PRESET_VERSION = 13;

    /**
     * Replaced after loading when the KFile constructor derives a screen size, and reset to a
     * fresh default when loadStream falls back.
     */
    private PresetInfo presetInfo;
    private RootLayerModule rootModule = null;

    @WorkerThread
    public Preset(KContext ctx) {
        AppLog.info(LOG_TAG, "Loading new preset");
        Context appCtx = ctx.getAndroidContext();
        try {
            String json = appCtx.getString(AppResources.string.preset_empty);
            InputStream is = new ByteArrayInputStream(json.getBytes("UTF-8"));
            loadStream(ctx, is);
        } catch (UnsupportedEncodingException e) {
            AppLog.errorWithCause(LOG_TAG, "Unable to read preset", e);
        }
    }

    @WorkerThread
    public Preset(KContext ctx, FontManager fontStore, KFile file) throws IOException {
        AppLog.info(LOG_TAG, "Loading preset from: " + file.getUriString() + ", thread: " + Thread.currentThread().getName());
        PresetVariant config = PresetVariant.fromFileName(file.getUriString());
        InputStream is = fontStore.openFile(config.getConfigJsonFileName());
        loadStream(ctx, is);

        // Presets saved without a screen size get one only in environments with a variable screen
        // size; the portrait thumbnail's bounds stand in, e.g. a 1080x1920 thumb gives a 1080x1920
        // screen.
        if (presetInfo != null && !presetInfo.hasScreenSize() && AppContext.getEnvType().hasVariableScreenSize()) {
            Rect rect = new Rect();
            is = fontStore.openFile(config.getConfigThumbPortraitFileName());
            // When the bounds cannot be read, presetInfo keeps having no screen size.
            if (BitmapBlurUtils.readBitmapBounds(is, rect)) {
                // Use the size of the portrait thumb as screen size
                presetInfo = new PresetInfo.Builder(presetInfo)
                        .setScreenSize(rect.width(), rect.height())
                        .build();
            }
        }
    }

    @WorkerThread
    public Preset(KContext ctx, InputStream is) {
        loadStream(ctx, is);
    }

    @WorkerThread
    public Preset(KContext ctx, String json) {
        loadStream(ctx, IOUtils.toInputStream(json, Charset.defaultCharset()));
    }

    /**
     * Collects the base names of the root's resource files, merging duplicates in the set, and
     * removes just those keys from the visualizer host's file cache.
     */
    private void clearResourceCache() {
        KFile[] files = rootModule.getResources(false);
        Set<String> keys = new HashSet<>();
        for (KFile file : files) {
            keys.add(file.toProviderFile().getBaseName());
        }
        rootModule.getKContext().getVisualizerHost().getFileCache().clear(rootModule.getKContext().getAndroidContext(), keys);
    }

    @WorkerThread
    private void loadStream(KContext ctx, InputStream is) {
        if (is != null) {
            Reader jsonReader = null;
            try {
                jsonReader = new BufferedReader(new InputStreamReader(is));

                // Non-object JSON or an empty stream makes this line throw, which lands in the
                // catch below and leads to the fallback.
                JsonObject json = AppContext.getGson().fromJson(jsonReader, JsonElement.class).getAsJsonObject();

                // A missing info member yields null here, so an empty PresetInfo is built instead
                // and the later code can always dereference it.
                presetInfo = AppContext.getGson().fromJson(json.get(INFO_KEY), PresetInfo.class);
                if (presetInfo == null) {
                    presetInfo = new PresetInfo.Builder().build();
                }

                // If ROOT_KEY is absent this yields null and addProperty throws, which again ends
                // in the fallback.
                json = json.getAsJsonObject(ROOT_KEY);
                // Marks the root JSON with the RootLayerModule type before inflation; the inflated
                // result is cast to that type.
                json.addProperty("internal_type", "RootLayerModule");

                RenderModuleInflater inflater = new RenderModuleInflater(ctx);
                rootModule = (RootLayerModule) inflater.setParent(null).setData(json).setPresetInfo(presetInfo).inflate();

                // Example: a preset stored as version 11 is passed to upgrade(11) and brought up
                // to version 13.
                if (presetInfo.getVersion() < PRESET_VERSION) {
                    AppLog.infoFormatted(LOG_TAG, "Upgrading: v%d => v%d", presetInfo.getVersion(), PRESET_VERSION);
                    if (rootModule != null) {
                        rootModule.upgrade(presetInfo.getVersion());
                    }
                }

            } catch (Exception e) {
                AppLog.errorWithCause(LOG_TAG, "Unable to read preset", e);
            } finally {
                if (jsonReader != null) {
                    try {
                        jsonReader.close();
                    } catch (Exception e) {
                        //ignored
                    }
                }
            }
        }
        // Also taken when parsing failed before the inflater returned; a failure after inflation,
        // such as in upgrade, leaves the inflated root in place.
        if (rootModule == null) {
            // Loading failed, fall back to the default preset
            String json = ctx.getAndroidContext().getString(AppResources.string.preset_default);
            JsonObject jsonObject = AppContext.getGson().fromJson(json, JsonElement.class).getAsJsonObject();
            presetInfo = new PresetInfo.Builder().build();
            rootModule = new RootLayerModule(ctx, null, jsonObject, presetInfo);
        }

        // Runs on both the loaded and the fallback root before the update flags are read for the
        // log.
        rootModule.fillFlags(null, null, null);
        AppLog.info(LOG_TAG, "RootModule created: " + getUpdateFlags());
    }

    /**
     * Records the load with analytics, reads the komponent config JSON from the archive for the
     * layer's screen variant, and builds a KomponentModule from its root object. When the archive
     * has no root object, nothing is added and no error is raised. Any failure is rethrown as a
     * PresetException that keeps only the message.
     */
    public static void importKomponent(Context context, KFile input, LayerModule layerModule) throws PresetException {
        try {
            AnalyticsTracker.getInstance(context).logPresetLoad(KEnvType.KOMPONENT.getExtension(), input);

            final String json = new FontManager.RendererBuilder(context, layerModule.getKContext().getScreenState().getVariant())
                    .withArchive(input)
                    .build()
                    .readText(PresetVariant.getKomponentVariant().getConfigJsonFileName());
            JsonObject root = AppContext.getGson().fromJson(json, JsonElement.class).getAsJsonObject();
            JsonObject infoJson = JsonUtils.getJsonObject(root, INFO_KEY);
            PresetInfo loadedInfo = new PresetInfo.Builder(infoJson).build();
            JsonObject presetRoot = JsonUtils.getJsonObject(root, ROOT_KEY);
            if (presetRoot != null) {
                // Stores the archive URI in the module JSON under internal_archive before the
                // module is built from it.
                presetRoot.addProperty("internal_archive", input.getUriString());
                KomponentModule km = new KomponentModule(layerModule, layerModule, presetRoot);
                // Upgrade from the version stored in the imported preset
                km.upgrade(loadedInfo.getVersion());
                layerModule.addModule(km);
            }
        } catch (Exception e) {
            throw new PresetException(e.getMessage());
        }
    }

    public PresetInfo getPresetInfo() {
        return presetInfo;
    }

    public FeatureFlags getFeatureFlags() {
        return rootModule != null ? rootModule.getFeatureFlags() : FeatureFlags.NONE;
    }

    public UpdateFlags getUpdateFlags() {
        return rootModule != null ? rootModule.getUpdateFlags() : UpdateFlags.NONE;
    }

    public RootLayerModule getRootModule() {
        return rootModule;
    }

    /**
     * Saves the preset and sends a reload broadcast.
     */
    public void save() throws PresetException, IOException {
        final String tag = LOG_TAG;
        final Context context = rootModule.getContext();
        final KContext ctx = rootModule.getKContext();
        final ContentLoader contentLoader = ContentLoader.getInstance(context);
        final String name = rootModule.getVisualizerHost().getArchiveName();
        final KContext.ScreenState screenState = ctx.getScreenState();

        rootModule.fillFlags(null, null, null);

        OutputStream os = contentLoader.openPresetOutput(ctx.getScreenState());
        final PresetSerializer serializer = new PresetSerializer.Builder(rootModule, presetInfo, os)
                .setArchiveName(name)
                .setWriteInfo(true)
                .setForExport(false)
                .setWriteRoot(true)
                .build();

        serializer.writePreset();
        os.close();
        contentLoader.storePresetArchive(ctx.getScreenState(), name);

        Intent intent = new Intent();
        intent.setPackage(context.getPackageName());
        intent.setAction(RELOAD_ACTION);
        intent.putExtra(UPDATE_TAG_EXTRA, tag);
        intent.putExtra(PRESET_ARCHIVE_EXTRA, name);
        // A valid widget id takes priority; the notification id goes in only when there is no
        // widget id and the variant id is non-zero, otherwise neither extra is added.
        if (screenState.getScreenIdValue() != AppWidgetManager.INVALID_APPWIDGET_ID) {
            intent.putExtra(WIDGET_ID_EXTRA, screenState.getScreenIdValue());
        } else if (screenState.getVariantIdValue() != 0) {
            intent.putExtra(NOTIFICATION_ID_EXTRA, screenState.getVariantIdValue());
        }
        // The cached resource files are cleared before the reload broadcast goes out.
        clearResourceCache();
        context.sendBroadcast(intent);

        AppLog.info(tag, "Preset stored");
    }

}
