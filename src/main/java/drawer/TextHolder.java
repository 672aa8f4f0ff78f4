package drawer;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;

import holders.ColorValueHolder;

/**
 * Text given by a resource id. The two factories store the id differently: fromRes uses setValue,
 * and fromStringRes uses setValueRes.
 */
public class TextHolder extends ColorValueHolder {
    /**
     * a static method to create a new holder from an int value
     */
    public static TextHolder fromRes(@ColorInt int strRes) {
        TextHolder stringHolder = new TextHolder();
        stringHolder.setValue(strRes);
        return stringHolder;
    }

    public static TextHolder fromStringRes(@ColorRes int str) {
        TextHolder stringHolder = new TextHolder();
        stringHolder.setValueRes(str);
        return stringHolder;
    }
}
