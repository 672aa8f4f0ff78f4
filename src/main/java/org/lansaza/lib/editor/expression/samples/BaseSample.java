/*
 * Abstract entry in the sample category list. It holds a display name, a description and a sort
 * rank, and subclasses supply the icon and the samples Uri that the entry leads to.
 */
package org.lansaza.lib.editor.expression.samples;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.NonNull;

abstract class BaseSample implements Comparable {

    private final String name;
    private final String description;
    private final int order;

    /*package*/ BaseSample(String name, String description, int order) {
        this.name = name;
        this.description = description;
        this.order = order;
    }

    public String getDescription() {
        return description;
    }

    public abstract Drawable getIcon(Context context);

    public String getName() {
        return name;
    }

    public abstract Uri getUri();

    @Override
    public int compareTo(@NonNull Object o) {
        if (!(o instanceof BaseSample)) {
            return 0;
        }
        // Equal ranks fall back to name order, so functions of rank -1 sort by title. Otherwise
        // the lower rank comes first, e.g. -1 before 100.
        if (order == ((BaseSample) o).order) {
            return name.compareTo(((BaseSample) o).name);
        }
        return Integer.compare(order, ((BaseSample) o).order);
    }

}
