/*
 * Fallback icon set on the platform default typeface holding a single icon, "unknown", drawn as
 * '?'; every name lookup returns it, and getIcons hands out that one-element list itself rather
 * than a copy.
 */
package org.lansaza.lib.icons;

import android.graphics.Typeface;

import java.util.LinkedList;
import java.util.List;

public class DefaultIconSet extends IconSet {
    private final LinkedList<IconData> icons = new LinkedList<>();
    protected DefaultIconSet() {
        super("Default", Typeface.DEFAULT);
        IconData unknown = new IconData();
        unknown.setName("unknown");
        unknown.setCode('?');
        icons.add(unknown);
    }


    @Override
    public IconData getDefaultIcon() {
        return icons.get(0);
    }

    @Override
    public IconData getIcon(String name) {
        return getDefaultIcon();
    }

    @Override
    public List<IconData> getIcons() {
        return icons;
    }
}
