/*
 * Sample category for BBCode formatting, shown with a bold icon and opening the BBCode URI from
 * ExpressionSample; the -2 passed to BaseSample is handed on as is.
 */
package org.lansaza.lib.editor.expression.samples;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import org.lansaza.lib.AppResources;
import org.lansaza.lib.utils.ThemeAttributes;

class BBCodeSample extends BaseSample {

    BBCodeSample(Context context) {
        // The title and description are read from string resources, so they follow the given
        // context's locale.
        super(context.getString(AppResources.StringRes.editor_text_function_bbcode),
                context.getString(AppResources.StringRes.editor_text_function_bbcode_desc),
                -2);
    }

    @Override
    public Drawable getIcon(Context context) {
        return ThemeAttributes.INSTANCE.createIcon(CommunityMaterial.Icon.cmd_format_bold, context);
    }

    @Override
    public Uri getUri() {
        return ExpressionSample.getBBCodeUri();
    }
}
