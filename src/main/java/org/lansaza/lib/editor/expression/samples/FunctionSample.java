/*
 * Category entry for one documented expression function. It takes its title and description from
 * the function's localized strings, links to that function's examples Uri and draws its vector
 * icon tinted with the theme's icon colour.
 */
package org.lansaza.lib.editor.expression.samples;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import org.lansaza.lib.AppResources;
import org.lansaza.lib.parser.functions.DocumentedFunction;
import org.lansaza.lib.utils.ThemeAttributes;

public class FunctionSample extends BaseSample {

    private final DocumentedFunction function;

    /*package*/ FunctionSample(Context context, DocumentedFunction function) {
        // Rank -1 places function entries ahead of plugin entries of rank 100.
        super(function.getTitle(context), function.getDescription(context), -1);
        this.function = function;
    }

    @Override
    public Uri getUri() {
        return ExpressionSample.getFunctionUri(function.getName());
    }

    @Override
    public Drawable getIcon(Context context) {
        VectorDrawableCompat icon = VectorDrawableCompat.create(context.getResources(), function.getIconRes(), null);
        // VectorDrawableCompat.create can return null, in which case null is returned without
        // tinting.
        if (icon != null) {
            icon.setTint(ThemeAttributes.getThemeColor(context, AppResources.AttrRes.kustomIcons));
        }
        return icon;
    }
}
