/*
 * Combines SubMenu with MenuGroupFlags' divider setting and id masks.
 */
package app.menu;

import android.view.SubMenu;

import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
public interface SubMenuGroup extends MenuGroupFlags, SubMenu {
}
