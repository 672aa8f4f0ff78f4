/*
 * Sample category for favourite formulas, shown with a star icon and opening the favourites URI
 * from ExpressionSample; the -3 passed to BaseSample is handed on unchanged.
 */
package org.lansaza.lib.editor.expression.samples;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import org.lansaza.lib.AppResources;
import org.lansaza.lib.utils.ThemeAttributes;

class FavesSample extends BaseSample {
    FavesSample(@NonNull Context context) {
        // The title and description are string resources resolved through the non-null context.
        super(context.getString(AppResources.StringRes.editor_text_function_faves),
                context.getString(AppResources.StringRes.editor_text_function_faves_desc),
                -3);
    }

    @Override
    public Drawable getIcon(Context context) {
        return ThemeAttributes.INSTANCE.createIcon(CommunityMaterial.Icon.cmd_star, context);
    }

    @Override
    public Uri getUri() {
        return ExpressionSample.getFavesUri();
    }
}
