/*
 * Packs a render module into a zip archive. The archive holds the serialized JSON config, up to
 * two WEBP thumbnails and, optionally, every resource file the module references. Builder collects
 * the metadata and the options, and the constructor turns them into a new PresetInfo. The
 * thumbnails come from createBitmaps or createThumbnails, which must run before export for them to
 * be included. A KomponentModule uses the komponent variant's entry names; any other module uses
 * the wallpaper variant and is cast to RootLayerModule when rendering bitmaps.
 */
package org.lansaza.lib.render;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;

import androidx.annotation.UiThread;
import androidx.annotation.NonNull;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;
import org.lansaza.api.preset.PresetInfo;
import org.lansaza.api.CacheHelper;
import org.lansaza.config.variants.PresetVariant;
import org.lansaza.lib.AppLog;
import org.lansaza.lib.ContentLoader;
import org.lansaza.lib.KContext;
import org.lansaza.lib.KFile;

public class PresetExporter {
    private static final String LOG_TAG = AppLog.tagFor(PresetExporter.class);

    private final RenderModule renderModule;
    private final PresetInfo presetInfo;
    private final boolean compressed;
    private final boolean withResources;
    private final boolean lowRes;
    /**
     * Both thumbs stay null until createBitmaps sets them; export recycles them after writing.
     */
    private Bitmap portraitThumb;
    private Bitmap landscapeThumb;

    /**
     * Copies the whole stream into a new entry and closes the stream before closing the entry.
     */
    private static void writeEntry(ZipOutputStream zip, String name, InputStream is) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        IOUtils.copy(is, zip);
        is.close();
        zip.closeEntry();
    }

    /**
     * Writes WEBP at quality 80 and closes the file; the bitmap is recycled only on request, so
     * recycle must not be null.
     */
    private static void saveBitmap(Bitmap bitmap, File file, Boolean recycle) throws IOException {
        FileOutputStream fos = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.WEBP, 80, fos);
        fos.close();
        if (recycle) {
            bitmap.recycle();
        }
    }

    private Context getContext() {
        return renderModule.getContext();
    }

    private PresetVariant getConfig() {
        return (isKomponent()) ? PresetVariant.getKomponentVariant() : PresetVariant.getWallpaperVariant();
    }

    private boolean isKomponent() {
        return renderModule instanceof KomponentModule;
    }

    /**
     * The PresetInfo starts from an empty builder, so apart from the fields set here it keeps the
     * builder's defaults.
     */
    private PresetExporter(Builder builder) {
        renderModule = builder.getRenderModule(builder);
        compressed = builder.isCompressed(builder);
        withResources = builder.isWithResources(builder);
        lowRes = builder.isLowRes(builder);

        this.presetInfo = new PresetInfo.Builder()
                .setName(builder.getName(builder))
                .setAuthor(builder.getAuthor(builder))
                .setTitle(builder.getTitle(builder))
                .setDescription(builder.getDescription(builder))
                .setCompressed(compressed)
                .setCategory(builder.getCategory(builder))
                .build();
    }

    /**
     * The thumbs are recycled once written, so export can only include them once; a later export
     * finds them recycled and skips them. Change notifications are re-enabled even if an exception
     * is thrown.
     */
    public void export(OutputStream os) throws PresetException, IOException {
        // Level 1 is the fastest deflate setting. Thumbs are written to cache files before
        // notifications are turned off, so a failure there leaves notifications unchanged.
        ZipOutputStream zip = new ZipOutputStream(os);
        zip.setLevel(1);

        PresetInfo info = presetInfo;

        File thumbPortrait = null;
        if (portraitThumb != null && !portraitThumb.isRecycled()) {
            thumbPortrait = CacheHelper.getCacheFile(getContext(), "editor", "tp.jpg");
            saveBitmap(portraitThumb, thumbPortrait, true);
        }

        File thumpLandscape = null;
        if (landscapeThumb != null && !landscapeThumb.isRecycled()) {
            thumpLandscape = CacheHelper.getCacheFile(getContext(), "editor", "tl.jpg");
            saveBitmap(landscapeThumb, thumpLandscape, true);
        }

        // Disable notifications while exporting
        renderModule.setNotifyDataChanges(false);
        try {

        // Copy the preset info over to the Komponent
        if (isKomponent()) {
            KomponentModule komponentModule = ((KomponentModule) renderModule);
            komponentModule.setTitle(presetInfo.getTitle());
            komponentModule.setDescription(presetInfo.getDescription());
            komponentModule.setName(presetInfo.getName());
            komponentModule.setAuthor(presetInfo.getAuthor());
            info = komponentModule.getPresetInfo();
        }

        // Save the json file
        String jsonArchiveName = getConfig().getConfigJsonFileName();
        zip.putNextEntry(new ZipEntry(jsonArchiveName));
        // Adds FLAG_TWO when resources are left out and FLAG_EIGHT when the output is compressed;
        // with the defaults (resources included, not compressed), neither flag is added.
        PresetSerializer serializer = new PresetSerializer.Builder(renderModule, info, zip)
                .setCompressed(compressed)
                .setWriteInfo(true)
                .setForExport(true)
                .setStandalone(true)
                .setWriteRoot(true)
                .addFlag(withResources ? PresetInfoFlags.FLAG_NONE : PresetInfoFlags.FLAG_TWO)
                .addFlag(compressed ? PresetInfoFlags.FLAG_EIGHT : PresetInfoFlags.FLAG_NONE)
                .build();
        serializer.writePreset();
        zip.closeEntry();

        // Store the thumbs
        if (thumbPortrait != null) {
            writeEntry(zip, getConfig().getConfigThumbPortraitFileName(), new FileInputStream(thumbPortrait));
        }
        if (thumpLandscape != null) {
            writeEntry(zip, getConfig().getConfigThumbLandscapeFileName(), new FileInputStream(thumpLandscape));
        }

        // Store all the dependencies
        if (withResources) {
            // Resources are keyed by file name alone, so a second file with an already written
            // name is skipped with a warning. A resource that fails to open or copy is logged and
            // skipped, and the export goes on with the rest.
            Set<String> writtenEntries = new HashSet<>();
            KFile[] files = renderModule.getResources(true);
            for (KFile file : files) {
                final String filename = file.getName();
                try (InputStream inputStream = file.openStream(getContext()).getStream()) {
                    if (!writtenEntries.contains(filename)) {
                        new StringBuilder().append("Storing resources: ").append(Arrays.toString(files));
                        writeEntry(zip, filename, inputStream);
                        writtenEntries.add(filename);
                    } else {
                        AppLog.warn(LOG_TAG, "Trying to store an invalid file: " + file);
                    }
                } catch (Exception e) {
                    AppLog.warnWithCause(LOG_TAG, "Unable to read resource at KFile: " + file, e);
                }
            }
        }

        // Close the zip file
        zip.close();

        ContentLoader contentLoader = ContentLoader.getInstance(getContext());
        contentLoader.onPresetExported(presetInfo);

        } finally {
            // Re-enable notifications
            renderModule.setNotifyDataChanges(true);
        }
    }


    /**
     * Does not recycle the thumb, so it can be used before export; a thumb that was never created
     * is ignored, and write errors are only logged.
     */
    public void saveThumb(File file, Boolean isLandscape) {
        Bitmap thumb = isLandscape ? landscapeThumb : portraitThumb;
        if (thumb != null) {
            try {
                saveBitmap(thumb, file, false);
            } catch (IOException e) {
                AppLog.errorWithCause(LOG_TAG, "Error storing thumb", e);
            }
        }
    }

    @UiThread
    public void createThumbnails() {
        createBitmaps(true);
    }

    @UiThread
    public void createBitmaps(Boolean generateBothOrientations) {
        int width = this.lowRes ? 341 : 1024;
        int height = this.lowRes ? 341 : 1024;

        if (isKomponent()) {
            portraitThumb = renderModule.createBitmap(width, height);
            return;
        }
        if (generateBothOrientations) {
            RootLayerModule root = (RootLayerModule) renderModule;
            boolean isLandscape = getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
            KContext.ScreenState screenState = root.getScreenState();
            int w = screenState.getWidthValue();
            int h = screenState.getHeightValue();

            // Create the thumbnail using the opposite orientation
            screenState.setSize(h, w);
            root.relayout();
            if (isLandscape) {
                portraitThumb = root.createBitmap(width, height);
            } else {
                landscapeThumb = root.createBitmap(width, height);
            }
            screenState.setSize(w, h);
            root.relayout();

            // Create the thumbnail using the current orientation
            if (isLandscape) {
                landscapeThumb = root.createBitmap(width, height);
            } else {
                portraitThumb = root.createBitmap(width, height);
            }

        } else {
            RootLayerModule root = (RootLayerModule) renderModule;
            portraitThumb = root.createBitmap(width, height);
        }
    }


    public static class Builder {
        private final RenderModule renderModule;
        private String category;
        private String name;
        private String description;
        private String author;
        private String title;

        private boolean compressed = false;
        private boolean withResources = true;
        private boolean lowRes = false;

        public Builder(@NonNull RenderModule renderModule) {
            this.renderModule = renderModule;
        }

        /**
         * Copies name, author, title and description from the preset's info when present; category
         * is not copied and must be set on the builder.
         */
        public Builder(@NonNull Preset preset) {
            this.renderModule = preset.getRootModule();

            PresetInfo presetInfo = preset.getPresetInfo();
            if (presetInfo != null) {
                name = presetInfo.getName();
                author = presetInfo.getAuthor();
                title = presetInfo.getTitle();
                description = presetInfo.getDescription();
            }
        }

        public PresetExporter build() {
            return new PresetExporter(this);
        }

        public Builder setCategory(String category) {
            this.category = category;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setAuthor(String author) {
            this.author = author;
            return this;
        }

        public Builder setWithResources(boolean withResources) {
            this.withResources = withResources;
            return this;
        }

        public Builder setLowRes(boolean lowRes) {
            this.lowRes = lowRes;
            return this;
        }

        public Builder setCompressed(boolean compressed) {
            this.compressed = compressed;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * Package-level static accessors the exporter's constructor uses to read the builder's
         * settings.
         */
        static String getCategory(Builder builder) {
            return builder.category;
        }

        static String getName(Builder builder) {
            return builder.name;
        }

        static String getDescription(Builder builder) {
            return builder.description;
        }

        static String getAuthor(Builder builder) {
            return builder.author;
        }

        static boolean isWithResources(Builder builder) {
            return builder.withResources;
        }

        static boolean isLowRes(Builder builder) {
            return builder.lowRes;
        }

        static boolean isCompressed(Builder builder) {
            return builder.compressed;
        }

        static RenderModule getRenderModule(Builder builder) {
            return builder.renderModule;
        }

        static String getTitle(Builder builder) {
            return builder.title;
        }
    }

}
