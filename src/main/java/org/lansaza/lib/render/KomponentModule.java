/*
 * A layer module for a komponent that, besides the flows and globals it inherits, keeps its own
 * preset info in internal_* settings. It may also hold its content as an encrypted string under
 * INTERNAL_READONLY_KEY. The constructor decrypts that string with a key built from a seed plus
 * the title and author and loads each module, or adds a "Locked" text module when that fails.
 * Separately, the unlocked flag read from internal_locked decides whether inner modules are
 * editable, and saveLockState writes it back. canUnlock lets only a user whose email matches the
 * author's open an encrypted komponent.
 */
package org.lansaza.lib.render;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.typeface.IIcon;

import org.lansaza.api.preset.PresetInfo;
import org.lansaza.lib.AppContext;
import org.lansaza.lib.AppLog;
import org.lansaza.lib.KContext;
import org.lansaza.lib.crypto.SeedHelper;
import org.lansaza.lib.render.view.TileLayerView;
import org.lansaza.lib.utils.FirebaseUserUtils;
import org.lansaza.lib.utils.JsonUtils;

import crypto.DesCrypto;
import resources.AppResources;

/**
 * A reusable group of modules, imported from a komponent archive or made in the editor, with its
 * own globals, flows and preset info (title, author...). A komponent is closed (only its globals
 * are edited) until unlocked; a locked (encrypted) one can be unlocked only by its author.
 */
public class KomponentModule extends FlowsLayerModule implements EncryptedModule {

    private static final String TAG = AppLog.tagFor(KomponentModule.class);
    /**
     * Holds "true" while closed; the constructor treats any other value, including none, as
     * unlocked.
     */
    private static final String INTERNAL_LOCKED = "internal_locked";
    private static final String INTERNAL_NAME = "internal_name";
    private static final String INTERNAL_DESCRIPTION = "internal_description";
    private static final String INTERNAL_AUTHOR_NAME = "internal_author_name";
    private static final String INTERNAL_AUTHOR_EMAIL = "internal_author_email";
    private static final String INTERNAL_ARCHIVE = "internal_archive";

    private TileLayerView komponentView;
    /**
     * Lives only in memory until saveLockState stores it.
     */
    private boolean unlocked;

    public KomponentModule(KContext ctx, RenderModule parent, JsonObject settings) {
        super(ctx, parent, settings);
        // Only the exact string "true" starts the komponent closed.
        unlocked = !"true".equals(getString(INTERNAL_LOCKED));

        // Locked content is stored encrypted with the author's key; like the root layer, it is
        // read through the preset key, and shows a marker when that fails.
        String data = hasPreference(INTERNAL_READONLY_KEY) ? getString(INTERNAL_READONLY_KEY) : null;
        // A missing or empty string skips decryption entirely, leaving the module as built.
        if (!TextUtils.isEmpty(data)) {
            try {
                // The key depends on the title and author in the settings, so changing either
                // after encryption makes this decryption fail.
                String decodedData = DesCrypto.decrypt(getPassword(getPresetInfo()), data);
                // The decrypted text must be a JSON array of module objects; any other shape
                // throws and ends in the catch below.
                JsonArray jsonArray = AppContext.getGson().fromJson(decodedData, JsonElement.class).getAsJsonArray();
                for (JsonElement object : jsonArray) {
                    loadModule(object.getAsJsonObject());
                }
                // Invalidated once, after all modules are loaded.
                invalidateModules();
            } catch (Exception | LinkageError e) {
                // LinkageError is caught along with exceptions, so a failure to link the crypto
                // classes also ends in the marker.
                AppLog.warn(TAG, "Unable to load locked komponent: " + e.getMessage());
                // The marker is added next to whatever modules loaded before the failure; those
                // stay.
                RenderModule tm = new TextModule(this, this, null);
                tm.setValue("text_expression", "Locked");
                addModule(tm);
            }
        }
    }

    @Override
    protected String getDefaultTitle() {
        return getStringResource(AppResources.StringResources.module_komponent_title);
    }

    @Override
    public String getDescription() {
        return getStringResource(AppResources.StringResources.module_komponent_description);
    }

    @Override
    public IIcon getIcon() {
        return CommunityMaterial.Icon.cmd_package_variant;
    }

    @Override
    public int getIconRes() {
        return AppResources.DrawableResources.ic_layers;
    }

    @Override
    protected void onCreateView() {
        super.onCreateView();
        komponentView = new TileLayerView(this, onRoot());
    }

    @Override
    protected View onGetView() {
        return komponentView;
    }

    /**
     * @return the komponent's own info: its title, description, name and author, and the archive
     * it came from
     */
    @NonNull
    @Override
    public PresetInfo getPresetInfo() {
        // Built fresh from the settings on each call, so it reflects the latest title, author and
        // lock state.
        return new PresetInfo.Builder()
                .setTitle(getTitle())
                .setName(getString(INTERNAL_NAME))
                .setDescription(getString(INTERNAL_DESCRIPTION))
                .setAuthor(getString(INTERNAL_AUTHOR_NAME))
                .setEmail(getString(INTERNAL_AUTHOR_EMAIL))
                .setArchive(getString(INTERNAL_ARCHIVE))
                .setLocked(isLocked())
                .build();
    }

    public void setDescription(String description) {
        // Null is stored as an empty string; setName and setAuthor below do the same.
        setValue(INTERNAL_DESCRIPTION, description != null ? description : "");
    }

    public void setName(String name) {
        setValue(INTERNAL_NAME, name != null ? name : "");
    }

    public void setAuthor(String author) {
        setValue(INTERNAL_AUTHOR_NAME, author != null ? author : "");
    }

    /**
     * @return true when the content is stored encrypted
     */
    @Override
    public boolean isLocked() {
        // Locked means an encrypted string is present, whatever the unlocked flag says.
        return getSettings() != null && !TextUtils.isEmpty(JsonUtils.getString(getSettings(), INTERNAL_READONLY_KEY));
    }

    /**
     * The key the content is encrypted with: the komponent seed with the title and author.
     */
    @SuppressLint("DefaultLocale")
    @Override
    public String getPassword(PresetInfo info) {
        // A null title or author counts as empty: title "Clock" with no author hashes the seed
        // followed by "Clock".
        String code = SeedHelper.getKomponentUnlockSeed() +
                (info.getTitle() != null ? info.getTitle() : "") +
                (info.getAuthor() != null ? info.getAuthor() : "");
        // %08d pads to eight characters: hash 1234 gives "00001234", -1234 gives "-0001234" since
        // the sign counts in the width, and longer hashes keep all their digits.
        return String.format("%08d", code.hashCode());
    }

    /**
     * @return true when the current user may unlock this komponent: only its author may unlock a
     * locked one
     */
    public boolean canUnlock() {
        // Komponents without encrypted content can always be opened; encrypted ones need the
        // signed-in user's email to match the stored author email.
        return !isLocked() || FirebaseUserUtils.isCurrentUserEmail(getPresetInfo().getAuthorEmail());
    }

    /**
     * @return true when the inner modules are open for editing
     */
    public boolean isUnlocked() {
        return unlocked;
    }

    /**
     * @return true while the komponent is open (unlocked): only then are its inner modules edited
     */
    @Override
    public boolean hasEditableItems() {
        return unlocked;
    }

    public void setUnlocked(boolean unlocked) {
        this.unlocked = unlocked;
    }

    /**
     * Stores the unlocked state in the settings.
     */
    public void saveLockState() {
        // The inverse of the flag is stored, so "true" means closed, as the constructor reads it.
        setValue(INTERNAL_LOCKED, String.valueOf(!unlocked));
    }

    /**
     * @return true when the globals section comes first: a closed komponent is edited through its
     * globals
     */
    public boolean prioritizesGlobals() {
        // Globals come first only when the komponent is closed and has at least one global.
        return !unlocked && getGlobalVars().length > 0;
    }

    /**
     * @return true when the flows section is hidden, while the komponent is closed
     */
    public boolean hidesFlows() {
        return !unlocked;
    }
}
