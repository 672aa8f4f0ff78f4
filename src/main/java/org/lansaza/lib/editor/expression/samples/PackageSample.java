/*
 * Category entry for a plugin app that exposes samples through a content provider. It links to the
 * plugin's samples Uri and shows the app's icon.
 */
package org.lansaza.lib.editor.expression.samples;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import org.lansaza.lib.AppResources;
import org.lansaza.lib.AppLog;

public class PackageSample extends BaseSample {
    private static final String TAG = AppLog.tagFor(PackageSample.class);

    private final String packageName;
    private final String authority;

    /*package*/ PackageSample(Context context, String name, String description, String packageName, String authority) {
        // Rank 100 sorts plugins after function entries; plugins with the same rank order by name.
        super(name, description, 100);
        this.packageName = packageName;
        this.authority = authority;
    }

    @Override
    public Uri getUri() {
        // The Uri is built from the provider authority, not the package name, because the content
        // query later targets that authority.
        return ExpressionSample.getPluginUri(authority);
    }

    @Override
    public Drawable getIcon(Context context) {
        // Any lookup failure, such as the package having been removed, falls back to the app logo.
        try {
            return context.getPackageManager().getApplicationIcon(packageName);
        } catch (Exception e) {
            AppLog.warnWithCause(TAG, "Unable to retrieve pkg icon", e);
        }
        return context.getResources().getDrawable(AppResources.DrawableRes.ic_logo);
    }
}
