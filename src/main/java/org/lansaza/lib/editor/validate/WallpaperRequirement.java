/*
 * Requirement that the app's wallpaper is the one currently set, checked through WallpaperConfig.
 * It applies only when the caller passes true for onlyCritical. startRequest opens the wallpaper
 * picker under a class-wide request code, with a callback that does nothing. Every result for that
 * code returns NONE, so a finished pick does not trigger a refresh.
 */
package org.lansaza.lib.editor.validate;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import org.lansaza.api.weather.R;
import org.lansaza.config.WallpaperConfig;
import org.lansaza.lib.AppLog;
import org.lansaza.lib.UpdateFlags;
import org.lansaza.lib.render.Preset;
import org.lansaza.lib.utils.IdGenerator;

public class WallpaperRequirement extends Requirement {

    private static final String logTag = AppLog.tagFor(WallpaperRequirement.class);

    private static final int requestCode = IdGenerator.nextId();

    /**
     * Class constructor
     *
     * @param context Current context
     */
    public WallpaperRequirement(@NonNull Context context) {
        super(context,
                R.string.settings_wallpaper_picker,
                R.string.dialog_wallpaper_not_set,
                CommunityMaterial.Icon.cmd_panorama);
    }

    @Override
    public boolean isSupported(@NonNull Context context) {
        return WallpaperConfig.Companion.getInstance(context).isCurrentWallpaper();
    }

    @Override
    public int getRequestCode() {
        return requestCode;
    }

    @Override
    public UpdateFlags handleResult(@NonNull Context context, int resultCode, Object extra) {
        return UpdateFlags.NONE;
    }

    @Override
    public boolean appliesTo(@NonNull Activity activity, @NonNull Preset preset, boolean onlyCritical) {
        // The preset is ignored entirely. A call with false, as validateWithSnackbar makes, never
        // lists this requirement.
        return onlyCritical;
    }

    @Override
    public void startRequest(@NonNull Activity activity) {
        WallpaperConfig.Companion.startWallpaperPicker(activity, getRequestCode(), () -> kotlin.Unit.INSTANCE);
    }
}
