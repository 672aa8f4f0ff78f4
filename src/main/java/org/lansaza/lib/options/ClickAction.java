/*
 * Lists what a tap can trigger: nothing, opening the editor, toggling a switch or launching an
 * app, each with a looked-up label.
 */
package org.lansaza.lib.options;

import android.content.Context;

import org.lansaza.lib.utils.EnumLabels;
import org.lansaza.lib.utils.Labeled;

public enum ClickAction implements Labeled {
    NONE,
    OPEN_EDITOR,
    TOGGLE_SWITCH,
    LAUNCH_APP;

    @Override
    public String label(Context context) {
        return EnumLabels.getLabel(context, this);
    }
}
