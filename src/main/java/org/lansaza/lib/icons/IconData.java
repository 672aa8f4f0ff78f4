/*
 * Holds one icon's lowercased name and font character code; icons sort by name, and the label
 * comes from StringUtils.capitalizeFirst applied to the name.
 */
package org.lansaza.lib.icons;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import org.lansaza.lib.utils.StringUtils;

public class IconData implements Comparable<IconData> {

    private String name;
    private int code;

    @Override
    public int compareTo(@NonNull IconData another) {
        // Both icons need a name set first; a null name throws NullPointerException.
        return name.compareTo(another.name);
    }

    /**
     * @return code of the icon
     */
    public int getCode() {
        return code;
    }

    /**
     * @return icon resource name
     */
    public String getName() {
        return name;
    }

    protected void setCode(int code) {
        this.code = code;
    }

    protected void setName(String name) {
        // Null or empty names become "", so name is non-null after this call.
        if (!TextUtils.isEmpty(name)) {
            this.name = name.toLowerCase();
        } else {
            this.name = "";
        }
    }

    /**
     * Returns the label for this icon
     *
     * @return icon label
     */
    public String getLabel() {
        return StringUtils.capitalizeFirst(name);
    }
}
