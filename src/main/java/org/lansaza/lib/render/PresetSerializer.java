package org.lansaza.lib.render;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonElement;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonWriter;

import java.io.BufferedWriter;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.lansaza.api.preset.PresetInfo;
import org.lansaza.lib.AppContext;
import org.lansaza.lib.AppLog;
import org.lansaza.lib.KContext;

/**
 * Writes a module as a preset JSON object with "preset_info" metadata and a "preset_root" settings
 * tree, optionally stripping ids or archives and encrypting.
 */
public class PresetSerializer {

    private static final String logTag = AppLog.tagFor(PresetSerializer.class);
    private final RenderModule module;
    private final OutputStream outputStream;
    private final boolean stripInternalId;
    private final boolean stripArchive;
    private final boolean encrypt;
    private final boolean indent;
    private final boolean includeDefaults;
    private final boolean writeInfo;
    private final boolean writeRoot;
    private final PresetInfo.Builder infoBuilder;

    private PresetSerializer(Builder builder) {
        module = builder.module;
        outputStream = builder.outputStream;
        stripInternalId = builder.stripInternalId;
        stripArchive = builder.stripArchive;
        encrypt = builder.encrypt;
        indent = builder.indent;
        includeDefaults = builder.includeDefaults;
        writeInfo = builder.writeInfo;
        writeRoot = builder.writeRoot;
        // The title and flags are fixed here, while features, grid and size are filled in later by
        // buildPresetInfo.
        infoBuilder = new PresetInfo.Builder(builder.info)
                .setFlags(builder.flags.getFlags())
                .setTitle(builder.presetTitle);
        if (builder.compressed) {
            infoBuilder.setCompressed(true);
        }
        if (builder.archiveName != null) {
            infoBuilder.setArchive(builder.archiveName);
        }

    }

    /**
     * Builds the preset info object, a metadata containing a description of the preset
     *
     * @return the JsonElement representing the preset info
     */
    private JsonElement buildPresetInfo() {
        // Screen state is read for every module but used only for root layers.
        KContext.ScreenState screenState = module.getKContext().getScreenState();

        infoBuilder
                .setFeatures(module.getFeatureFlags().getFlags())
                .setAppInfo(AppContext.getAppInfo(module.getContext()))
                .setVersion(13);

        // If a root layer append layer info
        if (module instanceof RootLayerModule) {
            // Root layers record the screen grid and size; any other module records a 0x0 grid and
            // its own view size.
            infoBuilder
                    .setGrid(screenState.getCountXValue(), screenState.getCountYValue())
                    .setSize(screenState.getWidthValue(), screenState.getHeightValue());
        } else {
            infoBuilder
                    .setGrid(0, 0)
                    .setSize(module.getView().getWidth(), module.getView().getHeight());
        }
        // The info is turned into JSON text and parsed back so the Gson JsonElement adapter can
        // stream it into the open writer.
        return AppContext.getGson().fromJson(infoBuilder.build().toJson(), JsonElement.class);
    }

    /**
     * Returns the password to be used, or null if no encryption was selected or the module doesn't
     * support encryption
     */
    @Nullable
    private String getPassword() {
        // The key is derived from the info as it stands when called. In writePreset this runs
        // after buildPresetInfo, so features, grid and size are already set. Moving the password
        // lookup before the info is written would change the input to getEncryptionKey.
        if (encrypt && module instanceof EncryptedModule) {
            return ((EncryptedModule) module).getPassword(infoBuilder.build());
        }
        return null;
    }

    /**
     * Write the current preset to the output stream
     *
     * @throws PresetException
     */
    public void writePreset() throws PresetException {
        System.currentTimeMillis();

        TypeAdapter<JsonElement> jsonElementAdapter = AppContext.getGson().getAdapter(JsonElement.class);

        // Setting keys listed here are left out of the written root settings. The set passed on is
        // an unmodifiable view.
        Set<String> strip = new HashSet<>();
        if (stripInternalId) {
            strip.add("internal_id");
        }
        if (stripArchive) {
            strip.add("internal_archive");
        }

        // The writer wraps the caller's stream and is flushed but not closed, so the caller keeps
        // ownership of the stream and must close it.
        try {
            // First write the whole JSON
            JsonWriter jsonOut = new JsonWriter(new BufferedWriter(new OutputStreamWriter(outputStream)));

            if (indent) {
                jsonOut.setIndent("  ");
            }
            jsonOut.beginObject();

            // Write preset info metadata
            if (writeInfo) {
                jsonOut.name("preset_info");
                jsonElementAdapter.write(jsonOut, buildPresetInfo());
            }

            // Write root module
            if (writeRoot) {
                jsonOut.name("preset_root");
                // The fourth argument is true exactly when no password is in use, meaning
                // encryption is off or the module is not an EncryptedModule.
                module.getSettingsCopy(jsonOut, Collections.unmodifiableSet(strip), getPassword(), getPassword() == null, includeDefaults);
            }

            // Both names must be written inside the single top-level object before it is closed
            // and flushed.
            jsonOut.endObject();
            jsonOut.flush();

            System.currentTimeMillis();
        } catch (Exception | LinkageError e) {
            // Any failure, including I/O errors, becomes a PresetException that carries only the
            // original message.
            throw new PresetException(e.getMessage());
        }
    }

    public static class Builder {
        private final RenderModule module;
        private final PresetInfo info;
        private final OutputStream outputStream;
        private final PresetInfoFlags flags = new PresetInfoFlags();
        private String presetTitle;
        private boolean stripInternalId;
        private boolean stripArchive;
        private boolean encrypt;
        private boolean indent;
        private boolean includeDefaults = false;
        private boolean writeInfo = true;
        private boolean writeRoot = true;
        private boolean compressed = false;
        private String archiveName = null;

        public Builder(@NonNull RenderModule module, @NonNull PresetInfo info, @NonNull OutputStream outputStream) {
            this.module = module;
            this.info = info;
            this.outputStream = outputStream;
            // The info's own title is kept unless setPresetTitle gives another.
            this.presetTitle = info.getTitle();

            // Check preferred encryption
            if (module instanceof RootLayerModule) {
                // Locked root layers and komponents default to encryption. A later setEncrypt call
                // overrides this default.
                this.encrypt = ((RootLayerModule)module).isLocked();
            } else if (module instanceof KomponentModule) {
                this.encrypt = ((KomponentModule)module).isLocked();
            }
        }

        public PresetSerializer build() {
            return new PresetSerializer(this);
        }

        public Builder setPresetTitle(String presetTitle) {
            this.presetTitle = presetTitle;
            return this;
        }

        public Builder setStripInternalId(boolean stripInternalId) {
            this.stripInternalId = stripInternalId;
            return this;
        }

        public Builder setStripArchive(boolean stripArchive) {
            this.stripArchive = stripArchive;
            return this;
        }

        public Builder addFlag(int flag) {
            this.flags.addFlags(flag);
            return this;
        }

        public Builder setIndent(boolean indent) {
            this.indent = indent;
            return this;
        }

        public Builder setEncrypt(boolean encrypt) {
            this.encrypt = encrypt;
            return this;
        }

        public Builder setIncludeDefaults(boolean includeDefaults) {
            this.includeDefaults = includeDefaults;
            return this;
        }

        /**
         * @param archiveName the archive the preset is stored in, recorded in its info
         */
        public Builder setArchiveName(String archiveName) {
            this.archiveName = archiveName;
            return this;
        }

        /**
         * @param writeInfo false to leave the "preset_info" object out
         */
        public Builder setWriteInfo(boolean writeInfo) {
            this.writeInfo = writeInfo;
            return this;
        }

        /**
         * @param writeRoot false to leave the "preset_root" object out
         */
        public Builder setWriteRoot(boolean writeRoot) {
            this.writeRoot = writeRoot;
            return this;
        }

        /**
         * @param forExport true for an exported archive, which is its own archive, so the
         *                  reference to the archive it was loaded from is left out
         */
        public Builder setForExport(boolean forExport) {
            this.stripArchive = forExport;
            return this;
        }

        /**
         * @param standalone true when the module is written as a preset of its own, so its id is
         *                   left out and a new one is given when it is loaded
         */
        public Builder setStandalone(boolean standalone) {
            this.stripInternalId = standalone;
            return this;
        }

        /**
         * @param compressed true when the archive is written compressed, recorded in the info
         */
        public Builder setCompressed(boolean compressed) {
            this.compressed = compressed;
            return this;
        }

    }

}
