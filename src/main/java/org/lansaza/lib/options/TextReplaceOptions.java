/*
 * Two text replacement options, regexp and match case, each labelled through EnumLabels.
 */
package org.lansaza.lib.options;

import android.content.Context;

import org.lansaza.lib.utils.EnumLabels;
import org.lansaza.lib.utils.Labeled;

public enum TextReplaceOptions implements Labeled {
    REGEXP,
    MATCH_CASE;

    @Override
    public String label(Context ctx) {
        return EnumLabels.getLabel(ctx, this);
    }
}
