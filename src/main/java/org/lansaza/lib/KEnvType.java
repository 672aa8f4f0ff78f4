/*
 * Enumerates environment types and maps each one to fixed properties: file extension, folder,
 * package, provider authority, search label, default anchor and colour, load strategies and
 * feature switches. The extension, folder, featured name, package, provider and search label
 * getters switch on ordinal(), so they depend on declaration order, with KOMPONENT at 1 through
 * LOCKSCREEN at 6. UNKNOWN, at 0, has no extension, folder or provider, and those getters throw
 * for it. fromExtension reverses getExtension regardless of case.
 */
package org.lansaza.lib;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.EnumSet;

import org.lansaza.config.BuildEnv;
import org.lansaza.lib.content.request.LoadStrategy;
import org.lansaza.lib.options.AnchorMode;
import org.lansaza.lib.options.TouchType;

public enum KEnvType {
    UNKNOWN,
    KOMPONENT,
    NOTIFICATION,
    WALLPAPER,
    WIDGET,
    WATCHFACE,
    LOCKSCREEN;

    public LoadStrategy getComplexContentLoadStrategy(@Nullable KContext kContext) {
        // A preview always queues. Outside a preview, or with no context, WIDGET is the only type
        // that gets NEVER_QUEUE, and every other type queues.
        return (kContext == null || !kContext.isPreview()) ? this == WIDGET ? LoadStrategy.NEVER_QUEUE : LoadStrategy.ALWAYS_QUEUE : LoadStrategy.ALWAYS_QUEUE;
    }

    public LoadStrategy getDefaultLoadStrategy(@Nullable KContext kContext) {
        // Queues only for a preview context; a null or non-preview context gets NEVER_QUEUE for
        // every type.
        return (kContext == null || !kContext.isPreview()) ? LoadStrategy.NEVER_QUEUE : LoadStrategy.ALWAYS_QUEUE;
    }

    public AnchorMode getDefaultAnchor() {
        return this == WALLPAPER ? AnchorMode.TOP : AnchorMode.CENTER;
    }

    public String getDefaultPresetBgColor() {
        // ARGB hex strings: WALLPAPER gets an opaque colour (alpha FF), and every other type gets
        // a fully transparent one (alpha 00).
        return this == WALLPAPER ? "#FF333333" : "#00000000";
    }

    public String getExtension() {
        // The cases are ordinals, so reordering or inserting constants shifts every mapping.
        // UNKNOWN falls to the default branch and throws.
        switch (ordinal()) {
            case 1:
                return "komp";
            case 2:
                return "kntf";
            case 3:
                return "klwp";
            case 4:
                return "kwgt";
            case 5:
                return "kwch";
            case 6:
                return "klck";
            default:
                throw new UnsupportedOperationException("Extension not set for this Env Type");
        }
    }

    @Nullable
    public String getFeaturedConfigName() {
        // Returns null when the build is not featured, and for UNKNOWN, which matches no case.
        if (BuildEnv.isFeatured()) {
            switch (ordinal()) {
                case 1:
                    return "featured_komp";
                case 2:
                    return "featured_kntf";
                case 3:
                    return "featured_klwp";
                case 4:
                    return "featured_kwgt";
                case 5:
                    return "featured_kwch";
                case 6:
                    return "featured_klck";
            }
        }
        return null;
    }

    public String getFolder() {
        switch (ordinal()) {
            case 1:
                return "komponents";
            case 2:
                return "notifications";
            case 3:
                return "wallpapers";
            case 4:
                return "widgets";
            case 5:
                return "watchfaces";
            case 6:
                return "lockscreens";
            default:
                throw new UnsupportedOperationException("Folder not set for this Env Type");
        }
    }

    public String getPkg() {
        int ordinal = ordinal();
        // UNKNOWN gets the test package, and KOMPONENT and NOTIFICATION throw. WALLPAPER, WIDGET,
        // WATCHFACE and LOCKSCREEN each get their own package name.
        if (ordinal != 0) {
            if (ordinal == 1 || ordinal == 2) {
                throw new UnsupportedOperationException("Pkg not defined on this env");
            }
            if (ordinal == 3) {
                return "org.lansaza.wallpaper";
            }
            if (ordinal != 4) {
                return ordinal != 5 ? ordinal != 6 ? "org.lansaza.test" : "org.lansaza.lockscreen" : "org.lansaza.watchface";
            }
            return "org.lansaza.widget";
        }
        return "org.lansaza.test";
    }

    public String getProvider() {
        switch (ordinal()) {
            case 1:
                return "org.lansaza.provider.KOMPONENTS";
            case 2:
                return "org.lansaza.provider.NOTIFICATIONS";
            case 3:
                return "org.lansaza.provider.WALLPAPERS";
            case 4:
                return "org.lansaza.provider.WIDGETS";
            case 5:
                return "org.lansaza.provider.WATCHFACES";
            case 6:
                return "org.lansaza.provider.LOCKSCREENS";
            default:
                throw new UnsupportedOperationException("Provider not set for this Env Type");
        }
    }

    public String getSearchString() {
        switch (ordinal()) {
            case 1:
                return "Kustom Komponent";
            case 2:
                return "Kustom Notification";
            case 3:
                return "KLWP";
            case 4:
                return "KWGT";
            case 5:
                return "KWCH";
            case 6:
                return "KLCK";
            default:
                // Unlike the extension, folder and provider lookups, UNKNOWN gets a generic label
                // here instead of an exception.
                return "Kustom";
        }
    }

    public int getServiceUpdateInterval() {
        // WIDGET gets ten times the interval of every other type: 1000 against 100.
        return this == WIDGET ? 1000 : 100;
    }

    public EnumSet<TouchType> getSupportedTouchTypes() {
        // Builds a new EnumSet on each call, so callers may modify the result. LOCKSCREEN gets
        // every touch type; the rest get single tap only.
        if (this == LOCKSCREEN) {
            return EnumSet.allOf(TouchType.class);
        }
        return EnumSet.of(TouchType.SINGLE_TAP);
    }

    public boolean hasAnimations() {
        return this == WALLPAPER || this == LOCKSCREEN || this == WATCHFACE;
    }

    public boolean hasAutoSave() {
        return this == WIDGET || this == NOTIFICATION;
    }

    public boolean hasGyroscope() {
        return this == WALLPAPER || this == LOCKSCREEN || this == WATCHFACE;
    }

    public boolean hasOpenGLBackend() {
        return this == WALLPAPER;
    }

    public boolean hasRootPadding() {
        return this == WALLPAPER || this == LOCKSCREEN;
    }

    public boolean hasRootTouch() {
        return this == WIDGET || this == LOCKSCREEN;
    }

    public boolean hasRootVisibility() {
        return this == WALLPAPER;
    }

    public boolean hasTiling() {
        return this == WALLPAPER;
    }

    public boolean hasTouchTypes() {
        return this == LOCKSCREEN;
    }

    public boolean hasTransparentBg() {
        return this == WIDGET || this == LOCKSCREEN;
    }

    public boolean hasUniqueBitmap() {
        // True for every type except WALLPAPER, UNKNOWN included.
        return this != WALLPAPER;
    }

    public boolean hasVariableScreenCount() {
        return this == WALLPAPER;
    }

    public boolean hasVariableScreenRatio() {
        return this == WALLPAPER || this == LOCKSCREEN;
    }

    public boolean hasVariableScreenSize() {
        return this == WIDGET;
    }

    public boolean isService() {
        // When BuildEnv.isPlayOnlyMode is true, every type counts as a service.
        return this == WALLPAPER || this == LOCKSCREEN || BuildEnv.isPlayOnlyMode();
    }

    public int maxRootModules() {
        // WALLPAPER is capped at 92 root modules, and every other type at 256.
        return this == WALLPAPER ? 92 : 256;
    }

    public boolean requires5SecsResetOnLauncher() {
        return this == WALLPAPER;
    }

    @Deprecated
    public boolean requiresForegroundService() {
        return this == WIDGET || this == LOCKSCREEN;
    }

    public static KEnvType fromExtension(@NonNull String str) {
        // Lower-cases the input and compares it with each type's lower-cased extension. UNKNOWN is
        // never checked, since its getExtension would throw. An unmatched name throws
        // UnsupportedOperationException, and a null argument fails on toLowerCase.
        String lowerCase = str.toLowerCase();
        KEnvType kEnvType = WALLPAPER;
        if (lowerCase.equals(kEnvType.getExtension().toLowerCase())) {
            return kEnvType;
        }
        KEnvType kEnvType2 = WIDGET;
        if (lowerCase.equals(kEnvType2.getExtension().toLowerCase())) {
            return kEnvType2;
        }
        KEnvType kEnvType3 = LOCKSCREEN;
        if (lowerCase.equals(kEnvType3.getExtension().toLowerCase())) {
            return kEnvType3;
        }
        KEnvType kEnvType4 = WATCHFACE;
        if (lowerCase.equals(kEnvType4.getExtension().toLowerCase())) {
            return kEnvType4;
        }
        KEnvType kEnvType5 = KOMPONENT;
        if (lowerCase.equals(kEnvType5.getExtension().toLowerCase())) {
            return kEnvType5;
        }
        if (lowerCase.equals(NOTIFICATION.getExtension().toLowerCase())) {
            return NOTIFICATION;
        }
        throw new UnsupportedOperationException("Invalid env");
    }
}
