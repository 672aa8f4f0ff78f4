package drawer;

import androidx.annotation.g1_2;

import holders.TextValueHolder;

/**
 * Text given either as a CharSequence or as a string resource id; TextValueHolder stores either
 * form.
 */
public class StringHolder extends TextValueHolder {
    public StringHolder(CharSequence text) {
        super(text);
    }

    public StringHolder(@g1_2 int textRes) {
        super(textRes);
    }
}
