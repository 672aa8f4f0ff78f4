/*
 * Fluent helper that adds items to an Android Menu; each add method returns this so calls can
 * chain. Items go into group 0 with order 0, which keeps them in the order they were added. Icon
 * items build their drawable from an iconics icon through ThemeAttributes and resolve it against
 * the stored context's theme. setShowAsActionExcept is static and works on any menu.
 */
package org.lansaza.lib.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;

public class MenuBuilder {

    private final Context context;
    private final Menu menu;

    public MenuBuilder(Context context, Menu menu) {
        this.context = context;
        this.menu = menu;
    }

    /**
     * With forceShow true, every item except exceptId is always shown in the action bar; with
     * false, they move to the overflow. A null menu does nothing.
     */
    public static void setShowAsActionExcept(@Nullable Menu menu, int exceptId, boolean forceShow) {
        if (menu != null) {
            for (int i = 0; i < menu.size(); i++) {
                MenuItem item = menu.getItem(i);
                if (item.getItemId() != exceptId) {
                    item.setShowAsAction((forceShow) ? MenuItem.SHOW_AS_ACTION_ALWAYS : MenuItem.SHOW_AS_ACTION_NEVER);
                }
            }
        }
    }

    public MenuBuilder addIconItem(int id, int stringRes, com.mikepenz.iconics.typeface.IIcon iconDrawable) {
        return addIconItemWithAction(id, stringRes, iconDrawable, MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    /**
     * The icon is tinted with the theme's textColorSecondary, resolved through the stored context.
     */
    public MenuBuilder addIconItemWithAction(int id, int stringRes, com.mikepenz.iconics.typeface.IIcon iconDrawable, int showAction) {
        MenuItem item = menu.add(0, id, 0, stringRes);
        item.setIcon(ThemeAttributes.INSTANCE.createIconWithColor(iconDrawable,
            context, android.R.attr.textColorSecondary));
        item.setShowAsAction(showAction);
        return this;
    }

    public MenuBuilder addDrawableItem(int id, CharSequence text, Drawable iconDrawable) {
        MenuItem item = menu.add(0, id, 0, text);
        item.setIcon(iconDrawable);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return this;
    }

    /**
     * Unlike addIconItem, this takes literal text and builds the icon without a tint attribute.
     */
    public MenuBuilder addTextIconItem(int id, String text, com.mikepenz.iconics.typeface.IIcon iconDrawable) {
        MenuItem item = menu.add(0, id, 0, text);
        item.setIcon(ThemeAttributes.INSTANCE.createIcon(iconDrawable,
            context));
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return this;
    }

    /**
     * Returns null when the menu has no item with this id.
     */
    public MenuItem findItemById(@IdRes int id) {
        return menu.findItem(id);
    }

}
