/*
 * Maps each paint mode to a Porter-Duff transfer mode and installs it on a Paint through a
 * constant-specific apply body. NORMAL sets the transfer mode to null, which returns the paint to
 * ordinary source-over drawing. Every other constant installs a new PorterDuffXfermode of the
 * matching PorterDuff.Mode. Unlike the neighbouring option enums, labels are built from the
 * constant name instead of EnumLabels.
 */
package org.lansaza.lib.options;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import org.lansaza.lib.utils.Labeled;
import org.lansaza.lib.utils.StringUtils;

public enum PaintMode implements Labeled {
    NORMAL {
        @Override
        public void apply(Paint p) {
            p.setXfermode(null);
        }
    },
    CLEAR {
        @Override
        public void apply(Paint p) {
            p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }
    },
    SRC {
        @Override
        public void apply(Paint p) {
            p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        }
    },
    DST {
        @Override
        public void apply(Paint p) {
            p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST));
        }
    },
    XOR {
        @Override
        public void apply(Paint p) {
            p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.XOR));
        }
    },
    DARKEN {
        @Override
        public void apply(Paint p) {
            p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DARKEN));
        }
    },
    LIGHTEN {
        @Override
        public void apply(Paint p) {
            p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        }
    },
    SCREEN {
        @Override
        public void apply(Paint p) {
            p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
        }
    },
    ADD {
        @Override
        public void apply(Paint p) {
            p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.ADD));
        }
    },
    OVERLAY {
        @Override
        public void apply(Paint p) {
            p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.OVERLAY));
        }
    },
    MULTIPLY {
        @Override
        public void apply(Paint p) {
            p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
        }
    };

    /**
     * Each constant overrides this. A call replaces whatever transfer mode the paint held, so it
     * has to run before the paint is used to draw.
     */
    public abstract void apply(Paint p);

    @Override
    public String label(Context context) {
        // Builds the label from the constant name alone, with no resources or locale involved. For
        // example, MULTIPLY becomes "multiply" and then "Multiply"; underscores would turn into
        // spaces.
        return StringUtils.capitalizeWords(toString().replaceAll("_", " ").toLowerCase());
    }
}
