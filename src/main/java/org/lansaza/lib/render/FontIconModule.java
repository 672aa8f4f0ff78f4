/*
 * Shows one glyph of an icon font in a TextObject. The "icon_set" setting names the font file, and
 * the name in "icon_icon" becomes a character by searching the metadata JSON that IconSet pairs
 * with that file. A change of set or name resets both typeface and text, while size and rotation
 * settings go straight to the view. Scaling changes reapply the sizes, and each update asks the
 * view's rotation helper whether rotation must be recomputed. The font and its metadata file are
 * both reported as resources.
 */
package org.lansaza.lib.render;

import android.view.View;

import androidx.annotation.Nullable;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.typeface.IIcon;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.lansaza.lib.AppContext;
import org.lansaza.lib.AppLog;
import org.lansaza.lib.KContext;
import org.lansaza.lib.KFile;
import org.lansaza.lib.UpdateFlags;
import org.lansaza.lib.icons.IconSet;
import org.lansaza.lib.options.Rotate;
import org.lansaza.lib.render.view.TextObject;

import resources.R;

/**
 * Module drawing one icon of an icon font set: the set font (a KFile) with a metadata JSON next to
 * it mapping icon names to character codes.
 */
public class FontIconModule extends PaintModule {

    private static final String TAG = AppLog.tagFor(FontIconModule.class);

    /**
     * Created in onCreateView; onDataChanged, onScalingChanged and onUpdate all use it, so they
     * rely on the view having been created first.
     */
    private TextObject iconView;

    public FontIconModule(KContext ctx, RenderModule parent, JsonObject settings) {
        super(ctx, parent, settings);
    }

    @Nullable
    private KFile getIconSetFile() {
        String uri = getString("icon_set");
        // Any value not recognized as a KFile string gives null, which resolveIcon and
        // onGetResources treat as no set.
        return KFile.isKfileString(uri) ? new KFile.Builder(uri).build() : null;
    }

    /**
     * Looks the icon name up in the metadata of the set ("icons", each with "properties" holding
     * "name" and "code").
     *
     * @return the icon character, or "?" when the set or the icon is not found
     */
    private String resolveIcon(@Nullable KFile setFile, @Nullable String name) {
        // Without a set file there is no metadata, so the lookup is skipped and the fallback glyph
        // is returned.
        KFile metadata = setFile != null ? IconSet.getIconMetadata(setFile.getUriString()) : null;
        if (metadata != null && name != null) {
            // try-with-resources closes the stream on every path, including an early return when
            // the icon is found and a parse failure.
            try (InputStream in = metadata.openStream(getContext()).getStream()) {
                JsonObject root = AppContext.getGson().fromJson(
                        new InputStreamReader(in, StandardCharsets.UTF_8), JsonObject.class);
                // A document with no "icons" key becomes an empty array and the loop simply ends;
                // an "icons" value that is not an array throws and is caught below.
                JsonArray icons = root != null && root.has("icons") ? root.getAsJsonArray("icons") : new JsonArray();
                for (JsonElement icon : icons) {
                    JsonObject properties = icon.isJsonObject() ? icon.getAsJsonObject().getAsJsonObject("properties") : null;
                    // Entries lacking properties, name or code are skipped, and the first entry
                    // whose name matches wins.
                    if (properties != null && properties.has("name") && properties.has("code")
                            && name.equals(properties.get("name").getAsString())) {
                        // Character.toChars turns the code point into one char, or two for code
                        // points above 0xFFFF: 0x10000 becomes a surrogate pair.
                        return new String(Character.toChars(properties.get("code").getAsInt()));
                    }
                }
            } catch (Exception e) {
                // Any read or parse failure is only logged; the method then falls through to the
                // fallback glyph.
                AppLog.warn(TAG, "Unable to read icon set: " + e.getMessage());
            }
        }
        // The fallback is the default icon of IconSet's default set, cast to a single char.
        return String.valueOf((char) IconSet.DEFAULT_SET.getDefaultIcon().getCode());
    }

    @Override
    protected String getDefaultTitle() {
        return getStringResource(R.string.editor_settings_fonticon);
    }

    @Override
    public String getDescription() {
        return getStringResource(R.string.editor_settings_fonticon_icon);
    }

    @Override
    public IIcon getIcon() {
        return CommunityMaterial.Icon.cmd_star;
    }

    @Override
    public int getIconRes() {
        return R.drawable.ic_font_icon;
    }

    @Override
    public String getSummary() {
        String name = getString("icon_icon");
        // Gives an empty summary when no icon is chosen.
        return name != null ? name : "";
    }

    @Override
    protected void onCreateView() {
        iconView = new TextObject(getKContext(), onRoot());
    }

    @Override
    protected View onGetView() {
        return iconView;
    }

    @Override
    protected boolean onDataChanged(String key) {
        // Every key with the "icon_" prefix is reported as handled, even one without a branch
        // below; all other keys go to the parent.
        if (key.startsWith("icon_")) {
            if (key.equals("icon_set") || key.equals("icon_icon")) {
                KFile setFile = getIconSetFile();
                // Typeface and text are reset together on either key, since a name resolves to a
                // character only within its set.
                iconView.setTypeface(setFile);
                iconView.setText(resolveIcon(setFile, getString("icon_icon")));
            } else if (key.equals("icon_size")) {
                iconView.setFontSize(getSize(key));
            } else if (key.equals("icon_rotate_mode")) {
                iconView.setRotateMode(getEnum(Rotate.class, key));
            } else if (key.equals("icon_rotate_offset")) {
                iconView.setRotateOffset(getFloat(key));
            } else if (key.equals("icon_rotate_radius")) {
                iconView.setRotateRadius(getSize(key));
            }
            return true;
        }
        return super.onDataChanged(key);
    }

    @Override
    protected void onGetResources(List<KFile> refs, boolean includeExtra) {
        super.onGetResources(refs, includeExtra);
        KFile setFile = getIconSetFile();
        if (setFile != null) {
            refs.add(setFile);
            // The metadata file is listed next to the font, so resolveIcon can still find it
            // wherever the resources are taken.
            refs.add(IconSet.getIconMetadata(setFile.getUriString()));
        }
    }

    @Override
    protected void onScalingChanged() {
        super.onScalingChanged();
        // Only the two size-based settings are re-read after scaling; the rotation offset is a
        // plain float.
        iconView.setFontSize(getSize("icon_size"));
        iconView.setRotateRadius(getSize("icon_rotate_radius"));
    }

    @Override
    protected boolean onUpdate(UpdateFlags flags) {
        boolean updated = super.onUpdate(flags);
        // When the rotation helper needs these flags, the rotate mode is invalidated so the view
        // recomputes it, and the update is reported even if the parent found nothing.
        if (iconView.getRotationHelper().needsUpdate(flags)) {
            invalidate("icon_rotate_mode");
            updated = true;
        }
        return updated;
    }
}
