package app.menu;

import android.view.Menu;

import androidx.annotation.RestrictTo;

/**
 * Menu with support for group dividers.
 *
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
public interface MenuGroupFlags extends Menu {

    /**
     * Ids pack a group in the high 16 bits and an item id in the low 16, so 0x00030005 has group 3
     * and id 5.
     */
    int FLAG_ITEM = 0x0004;
    int NO_FLAGS = 0;
    /** Enables or disables dividers between menu groups. */
    @Override
    void setGroupDividerEnabled(boolean groupDividerEnabled);

    /** Mask for the group part of an id. */
    int GROUP_MASK = (0xffff << MenuGroupFlags.GROUP_SHIFT);

    /** Mask for the id part. */
    int ID_MASK = 0x0000ffff;

    /** Shift count of the group part. */
    int GROUP_SHIFT = 16;

    int ORDER_MASK = 0x0001100f;
}
