package org.lansaza.lib.editor.validate;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.annotation.WorkerThread;

import com.mikepenz.iconics.typeface.IIcon;

import org.lansaza.lib.UpdateFlags;
import org.lansaza.lib.render.Preset;
import org.lansaza.lib.utils.ThemeAttributes;

/**
 * A generic requirement. Currently requirements are either permissions or settings.
 */
public abstract class Requirement {

    /**
     * Text and icon are resolved once at construction, so later locale or theme changes are not
     * reflected until the requirement is rebuilt.
     */
    private final String title;
    private final String description;
    private final Drawable icon;

    /**
     * Class constructor with resources IDs.
     * @param context Current context
     * @param titleId Resource ID for the title
     * @param descriptionId Resource ID for the description
     * @param iconId Resource ID for the icon
     */
    public Requirement(@NonNull Context context, @StringRes int titleId, @StringRes int descriptionId, @DrawableRes int iconId) {
        this.title = context.getString(titleId);
        this.description = context.getString(descriptionId);
        // The icon comes from a drawable resource, while the other constructors build it from an
        // IIcon glyph.
        this.icon = ThemeAttributes.INSTANCE.getIconDrawable(iconId, context);
    }

    /**
     * Class constructor with resources IDs and CommunityMaterial icon
     * @param context Current context
     * @param titleId Resource ID for the title
     * @param descriptionId Resource ID for the description
     * @param icon Community material icon
     */
    public Requirement(@NonNull Context context, int titleId, int descriptionId, @NonNull IIcon icon) {
        // Strings are resolved here and passed on, so both IIcon constructors share one assignment
        // path.
        this(context, context.getString(titleId), context.getString(descriptionId), icon);
    }

    /**
     * Class constructor
     * @param context Current context
     * @param title Title
     * @param description Description
     * @param icon Community material icon
     */
    public Requirement(@NonNull Context context, @NonNull String title, @NonNull String description, @NonNull IIcon icon) {
        this.title = title;
        this.description = description;
        // The drawable is created eagerly with the given context; a requirement built from one
        // theme keeps that tint.
        this.icon = ThemeAttributes.INSTANCE.createIcon(icon, context);
    }

    /**
     * @return The requirement request code
     */
    public abstract int getRequestCode();

    /**
     * Returns if this requirement is satisfied
     * @param context The context
     * @return true if satisfied, false otherwise
     */
    @WorkerThread
    public abstract boolean isSupported(@NonNull Context context);

    /**
     * Handle activity result request
     * @param context Context
     * @param resultCode Result code
     * @param extra Extra content
     * @return Bitfield flags to flag things for re-checks.
     */
    public abstract UpdateFlags handleResult(@NonNull Context context, int resultCode, Object extra);

    /**
     * Checks if the requirement applies to this configuration
     * @param activity Current activity
     * @param preset Current preset
     * @param onlyCritical Flag specifying if we want the warn mode (this will show all the available requirement) or critical mode (this will only show the ones that will actually crash the preset)
     * @return true if applies, false otherwise
     */
    public abstract boolean appliesTo(@NonNull Activity activity, @NonNull Preset preset, boolean onlyCritical);

    /**
     * Ask the user to start the request for this requirement
     * @param activity Current activity
     */
    public abstract void startRequest(@NonNull Activity activity);

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        // Returns the title so the list and snackbar show readable text when the object is printed
        // or joined.
        return getTitle();
    }

    /**
     * @return The requirement title
     */
    public final String getTitle() {
        // Final getters keep subclasses from changing the values shown in the list and snackbar.
        return title;
    }

    /**
     * @return The requirement description
     */
    public final String getDescription() {
        return description;
    }

    /**
     * @return The requirement icon drawable
     */
    public final Drawable getIcon() {
        return icon;
    }
}
