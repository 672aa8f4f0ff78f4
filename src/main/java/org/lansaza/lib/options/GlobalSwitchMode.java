/*
 * Ways a global switch can be driven; only MANUAL_FORMULA accepts an expression and only
 * MANUAL_TIMER exposes a timer, while plain MANUAL has neither.
 */
package org.lansaza.lib.options;

import android.content.Context;

import org.lansaza.lib.utils.EnumLabels;
import org.lansaza.lib.utils.Labeled;

public enum GlobalSwitchMode implements Labeled {
    MANUAL,
    MANUAL_TIMER,
    MANUAL_FORMULA;

    public boolean expressionSupported() {
        return this == MANUAL_FORMULA;
    }

    public boolean hasTimer() {
        return this == MANUAL_TIMER;
    }

    @Override
    public String label(Context context) {
        return EnumLabels.getLabel(context, this);
    }
}
