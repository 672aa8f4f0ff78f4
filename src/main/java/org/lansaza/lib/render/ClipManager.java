/*
 * Moves module data and module settings through the system clipboard as text. Each payload is a
 * JSON object carrying a version number, serialized between two copies of a marker string and
 * stored with a ClipType name as the clip label. getClipType reads that label back, so readClip
 * accepts a clip only when its label names the requested type, and detectClipType relabels
 * marker-wrapped text that arrived without such a label. Pasting parses the wrapped object,
 * removes modules listed as cut, and then adds or applies the copied data. A cutMode flag held by
 * the instance decides whether module ids are recorded as cut.
 */
package org.lansaza.lib.render;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;

import org.apache.commons.lang3.StringUtils;
import org.lansaza.lib.AppContext;
import org.lansaza.lib.AppLog;
import org.lansaza.lib.utils.JsonUtils;
import org.lansaza.lib.utils.SettingsCopier;

public class ClipManager {

    /**
     * Delimits the JSON payload at both ends of the clip text.
     */
    private static final String MARKER_TAG = "##KUSTOMCLIP##";
    private static final String KEY_SETTINGS = "clip_settings";
    private static final String KEY_MODULES = "clip_modules";
    private static final String KEY_VERSION = "clip_version";
    private static final String KEY_CUT = "clip_cut";
    /**
     * Holds the application context taken in the constructor, not the one passed in.
     */
    private final Context context;
    private static final int CLIP_VERSION = 1;
    /**
     * When true, buildModulesClip records each copied module's id under clip_cut, and pasteModules
     * then removes the originals.
     */
    private boolean cutMode = false;

    /**
     * The names double as clip labels; NONE is returned when a label matches no other constant.
     */
    public enum ClipType {
        KUSTOM_MODULES,
        KUSTOM_PROPERTIES,
        KUSTOM_ANIMATION,
        KUSTOM_GLOBAL,
        KUSTOM_FLOW,
        NONE
    }

    public static class ClipException extends Exception {
        public ClipException(String msg) {
            super("preset: " + msg);
        }
    }

    private static final String TAG = AppLog.tagFor(ClipManager.class);
    /**
     * Settings left out of module copies; internal_id is the only entry.
     */
    private final static HashSet<String> IGNORED_SETTINGS = new HashSet<>();
    private static ClipManager instance = null;

    static {
        IGNORED_SETTINGS.add("internal_id");
    }

    private ClipManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Produces marker, newline, JSON, newline, marker, with any surrounding whitespace stripped.
     */
    private String wrapClip(JsonObject obj1) {
        return StringUtils.strip(
                String.format("%s\n%s\n%s",
                        MARKER_TAG,
                        AppContext.getExportGson().toJson(obj1),
                        MARKER_TAG));

    }

    /**
     * Every payload starts with clip_version set to CLIP_VERSION.
     */
    private JsonObject createBaseClip() {
        JsonObject obj = new JsonObject();
        obj.addProperty(KEY_VERSION, CLIP_VERSION);
        return obj;
    }


    /**
     * Copies only the listed keys that exist in the module's settings. A null module, or no
     * matching keys, still yields a clip with an empty clip_settings object.
     */
    private String buildSettingsClip(RenderModule module, String[] keys) {
        JsonObject objClip = createBaseClip();
        JsonObject objSettings = new JsonObject();
        if (module != null) {
            JsonObject settings = module.getSettings();
            for (String key : keys) {
                JsonElement value = settings.get(key);
                if (value != null) {
                    objSettings.add(key, value);
                }
            }
        }
        objClip.add(KEY_SETTINGS, objSettings);
        return wrapClip(objClip);
    }

    /**
     * Each module is copied through its own SettingsCopier, closed by try-with-resources. A module
     * whose copy throws IOException is logged and skipped, and its id is not added to the cut list
     * because that add comes after the copy. clip_cut is always written, and stays empty when
     * cutMode is off.
     */
    private String buildModulesClip(RenderModule[] modules) {
        JsonObject objClip = createBaseClip();
        JsonArray objCut = new JsonArray();
        JsonArray objModules = new JsonArray();
        for (RenderModule module : modules) {
            try (SettingsCopier copier = new SettingsCopier()) {
                module.getSettingsCopy(copier, Collections.unmodifiableSet(IGNORED_SETTINGS), null, false, false);
                objModules.add(copier.getResult());
                if (cutMode) {
                    objCut.add(new JsonPrimitive(module.getId()));
                }
            } catch (IOException e) {
                AppLog.warnWithCause(TAG, "Unable to copy data", e);
            }
        }
        objClip.add(KEY_CUT, objCut);
        objClip.add(KEY_MODULES, objModules);
        return wrapClip(objClip);
    }

    public static ClipManager getInstance(@NonNull final Context context) {
        if (instance == null) {
            instance = new ClipManager(context);
        }
        return new ClipManager(context);
    }

    @Nullable
    private ClipboardManager getClipboardManager() {
        // Without a clipboard manager, copies do nothing and getClipType reports NONE.
        if (context == null) {
            return null;
        }
        return (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    public void addClipListener(ClipboardManager.OnPrimaryClipChangedListener listener) {
        ClipboardManager clipBoard = getClipboardManager();
        if (clipBoard != null) {
            try {
                clipBoard.addPrimaryClipChangedListener(listener);
            } catch (Exception ex) {
                AppLog.warnWithCause(TAG, "Unable to add clipboard listener", ex);
            }
        }
    }

    /**
     * Returns false when the label already names a ClipType, when there is no clip or no marker,
     * or on any failure. Otherwise it parses the text between the first marker and the next one.
     * If the object holds clip_modules or clip_settings, it rewrites the clip with the same text
     * and the matching label and returns true. For example, unlabelled marker-wrapped text holding
     * clip_modules becomes a KUSTOM_MODULES clip.
     */
    public boolean detectClipType() {
        if (getClipType() != ClipType.NONE) {
            return false;
        }

        try {
            ClipboardManager clipboard = getClipboardManager();
            if (clipboard == null) {
                return false;
            }
            if (!clipboard.hasPrimaryClip()) {
                return false;
            }
            ClipData clip = clipboard.getPrimaryClip();
            String clipText = clip.getItemAt(0).getText().toString();

            String type = null;
            if (!clipText.contains(MARKER_TAG)) {
                return false;
            }
            int offset = clipText.indexOf(MARKER_TAG) + MARKER_TAG.length();
            String sClip = clipText.substring(offset);
            // With no second marker, indexOf gives -1 and substring throws; the catch below turns
            // that into false.
            sClip = sClip.substring(0, sClip.indexOf(MARKER_TAG));
            JsonObject objClip = AppContext.getGson().fromJson(sClip, JsonElement.class).getAsJsonObject();
            // clip_modules wins when both keys are present.
            if (objClip.has(KEY_MODULES)) {
                type = ClipType.KUSTOM_MODULES.toString();
            } else if (objClip.has(KEY_SETTINGS)) {
                type = ClipType.KUSTOM_PROPERTIES.toString();
            }

            if (type != null) {
                clip = ClipData.newPlainText(type, clipText);
                clipboard.setPrimaryClip(clip);
                return true;
            }
        } catch (Exception e) {
            e.getMessage();
        }
        return false;
    }

    /**
     * Wraps a single module object in a clip_modules array, the layout pasteModules reads; no
     * clip_cut entry is written.
     */
    public void copyModule(JsonObject objModule) throws ClipException {
        JsonObject objClip = createBaseClip();
        JsonArray arrModules = new JsonArray();
        arrModules.add(objModule);
        objClip.add(KEY_MODULES, arrModules);
        ClipData clip = ClipData.newPlainText(
                ClipType.KUSTOM_MODULES.toString(),
                wrapClip(objClip));
        ClipboardManager clipBoard = getClipboardManager();
        if (clipBoard != null) {
            clipBoard.setPrimaryClip(clip);
        }
    }

    /**
     * Stores the data under the type's name, the key getClip later reads, and labels the clip with
     * that same name.
     */
    public void copyClip(ClipType type, JsonObject objData) throws ClipException {
        JsonObject objClip = createBaseClip();
        String name = type.toString();
        objClip.add(name, objData);
        ClipData clip = ClipData.newPlainText(
                name,
                wrapClip(objClip)
        );
        ClipboardManager clipBoard = getClipboardManager();
        if (clipBoard != null) {
            clipBoard.setPrimaryClip(clip);
        }
    }

    public void copyProperties(RenderModule target, String[] keys) throws ClipException {
        String settings = buildSettingsClip(target, keys);
        ClipData clip = ClipData.newPlainText(ClipType.KUSTOM_PROPERTIES.toString(), settings);
        ClipboardManager clipBoard = getClipboardManager();
        if (clipBoard != null) {
            clipBoard.setPrimaryClip(clip);
        }
    }

    /**
     * Only this copy method catches failures from setPrimaryClip, reporting and logging them.
     */
    public void copyModules(RenderModule[] modules) throws ClipException {
        String settings = buildModulesClip(modules);
        ClipData clip = ClipData.newPlainText(ClipType.KUSTOM_MODULES.toString(), settings);

        ClipboardManager clipBoard = getClipboardManager();
        if (clipBoard != null) {
            try {
                clipBoard.setPrimaryClip(clip);
            } catch (Exception ex) {
                AppContext.reportException(context, ex);
                AppLog.warnWithCause(TAG, "Unable to copy", ex);
            }
        }
    }

    /**
     * Any failure yields NONE, such as a missing description or a label that names no constant.
     */
    public ClipType getClipType() {
        ClipboardManager clipboard = getClipboardManager();
        if (clipboard != null) {
            try {
                return ClipType.valueOf(clipboard.getPrimaryClipDescription().getLabel().toString());
            } catch (Exception e) {
                // Ignore
            }
        }
        return ClipType.NONE;
    }

    /**
     * Reads the object that copyClip stored under the type's name; a missing key throws Clip
     * Empty.
     */
    public JsonObject getClip(ClipType type) throws ClipException {
        JsonObject clip = JsonUtils.getObject(readClip(type), type.toString());
        if (clip == null) {
            throw new ClipException("Clip Empty");
        }
        return clip;
    }

    /**
     * The label check runs before the empty check, so with no clip the error reports a type
     * mismatch unless NONE was requested.
     */
    public JsonObject readClip(ClipType type) throws ClipException {
        ClipboardManager clipBoard = getClipboardManager();
        ClipData clipData = null;
        if (clipBoard != null) {
            clipData = clipBoard.getPrimaryClip();
        }
        if (getClipType() != type) {
            throw new ClipException("invalid type: " + getClipType());
        }
        if (clipData == null) {
            throw new ClipException("clipboard empty");
        }
        CharSequence sData = clipData.getItemAt(0).getText();
        // Text shorter than three characters counts as empty.
        if (sData == null || sData.length() < 3) {
            throw new ClipException("clipboard empty");
        }
        // The text between the first two markers is parsed as one JSON object; without a closing
        // marker every marker is removed and the rest is parsed. Surrounding newlines are harmless
        // to the parser.
        String sText = sData.toString();
        int start = sText.indexOf(MARKER_TAG);
        int end = start < 0 ? -1 : sText.indexOf(MARKER_TAG, start + MARKER_TAG.length());
        if (end >= 0) {
            sData = sText.substring(start + MARKER_TAG.length(), end);
        } else {
            sData = sText.replaceAll(MARKER_TAG, "");
        }
        try {
            return AppContext.getGson().fromJson(sData.toString(), JsonElement.class).getAsJsonObject();
        } catch (Exception e) {
            throw new ClipException(e.getMessage());
        }
    }

    /**
     * Shares the same wrapped text that copyModules would place on the clipboard, and it honours
     * cutMode too.
     */
    public Intent createShareIntent(RenderModule[] modules) {
        String settings = buildModulesClip(modules);
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, settings);
        shareIntent.setType("text/plain");
        return shareIntent;
    }

    /**
     * Modules named in clip_cut are looked up from the target's root and removed from their
     * parents, and the cast requires each parent to be a LayerModule. Ids that are no longer found
     * are skipped. The copied modules are then added to the target.
     */
    public void pasteModules(LayerModule target) throws ClipException {
        if (target == null) {
            throw new ClipException("null target module");
        }
        JsonObject objClip = readClip(ClipType.KUSTOM_MODULES);
        boolean refreshClip = false;
        if (objClip.has(KEY_CUT)) {
            JsonArray cutIds = JsonUtils.getArray(objClip, KEY_CUT);
            LayerModule root = target.getRoot();
            if (root != null && cutIds != null) {
                for (JsonElement cutId : cutIds) {
                    RenderModule module = root.findModuleById(cutId.getAsString());
                    if (module != null && module.getParent() != null) {
                        ((LayerModule) module.getParent()).removeModule(module);
                        refreshClip = true;
                    }
                }
            }
        }
        if (objClip.has(KEY_MODULES)) {
            target.addModules(JsonUtils.getArray(objClip, KEY_MODULES));
        }
        ClipboardManager clipboard = getClipboardManager();
        // After a cut is applied, the clipboard is replaced with an empty, unlabelled clip.
        // getClipType reads that as NONE, so the same cut cannot be pasted twice.
        if (refreshClip && clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText("", ""));
        }
    }

    /**
     * Applies the copied settings object to every given module; a clip without clip_settings
     * changes nothing.
     */
    public void pasteProperties(RenderModule[] modules) throws ClipException {
        if (modules == null) {
            throw new ClipException("null target module");
        }
        JsonObject objClip = readClip(ClipType.KUSTOM_PROPERTIES);
        if (objClip.has(KEY_SETTINGS)) {
            JsonObject objSettings = JsonUtils.getObject(objClip, KEY_SETTINGS);
            for (RenderModule am : modules) {
                am.copyValues(objSettings);
            }

        }
    }

    public void removeClipListener(ClipboardManager.OnPrimaryClipChangedListener listener) {
        ClipboardManager clipBoard = getClipboardManager();
        if (clipBoard != null) {
            try {
                clipBoard.removePrimaryClipChangedListener(listener);
            } catch (Exception e) {
                // Ignore
            }
        }
    }

    /**
     * Returns this for chaining; the flag stays on this instance for later builds.
     */
    public ClipManager setCutMode(boolean cutMode) {
        this.cutMode = cutMode;
        return this;
    }

}
