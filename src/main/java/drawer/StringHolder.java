/*
 * Wraps either literal text or a string resource id and hands either one to TextValueHolder
 * unchanged.
 */
package drawer;

import androidx.annotation.StringRes;

import holders.TextValueHolder;

public class StringHolder extends TextValueHolder {
    public StringHolder(CharSequence text) {
        super(text);
    }

    public StringHolder(@StringRes int textRes) {
        super(textRes);
    }
}
