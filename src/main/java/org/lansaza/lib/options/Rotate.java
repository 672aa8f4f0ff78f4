package org.lansaza.lib.options;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import org.joda.time.DateTime;
import org.lansaza.lib.FeatureFlags;
import org.lansaza.lib.KContext;
import org.lansaza.lib.KEnvType;
import org.lansaza.lib.UpdateFlags;
import org.lansaza.lib.annotation.Env;
import org.lansaza.lib.annotation.OnRoot;
import org.lansaza.lib.utils.EnumLabels;
import org.lansaza.lib.utils.Labeled;
import org.lansaza.lib.utils.ScreenMetrics;

/**
 * Types of rotation support
 */
public enum Rotate implements Labeled {
    NONE,
    FLIP_X,
    FLIP_Y,
    DEG90,
    DEG180,
    DEG270,
    MANUAL,
    CLOCK_HOUR_SMOOTH,
    CLOCK_HOUR,
    @Env({KEnvType.WALLPAPER, KEnvType.LOCKSCREEN, KEnvType.WATCHFACE})
    CLOCK_MINUTE_SMOOTH,
    CLOCK_MINUTE,
    @Env({KEnvType.WALLPAPER, KEnvType.LOCKSCREEN, KEnvType.WATCHFACE})
    @OnRoot(true)
    CLOCK_SECOND_SMOOTH,
    @Env({KEnvType.WALLPAPER, KEnvType.LOCKSCREEN, KEnvType.WATCHFACE})
    CLOCK_SECOND;

    /**
     * Angle in degrees; clock modes add their angle to state, which acts as an offset, while flips
     * return 0 because they rotate the view instead.
     */
    public float getRotation(KContext dataSet, float state) {
        if (this == NONE || isFlip()) {
            return 0;
        }
        if (this == MANUAL) {
            return state;
        }
        if (this == DEG90) {
            return 90f;
        }
        if (this == DEG180) {
            return 180f;
        }
        if (this == DEG270) {
            return 270f;
        }

        if (isClockRotation()) {
            float rotate = 0;
            if (this == CLOCK_SECOND_SMOOTH) {
                // Uses wall clock time instead of the context time so the hand moves continuously:
                // 60000 ms times 0.006 gives 360 degrees per minute.
                rotate = (System.currentTimeMillis() % 60000L) * .006f;
            } else {
                DateTime now = dataSet.getNow();
                if (this == CLOCK_SECOND) {
                    rotate = now.getSecondOfMinute() * 6f;
                } else if (this == CLOCK_MINUTE_SMOOTH) {
                    // 3600000 ms times 0.0001 gives 360 degrees per hour.
                    rotate = (now.millisOfDay().get() % 3600000) * .0001f;
                } else if (this == CLOCK_MINUTE) {
                    rotate = (float) now.getMinuteOfHour() * 6f;
                } else if (this == CLOCK_HOUR_SMOOTH) {
                    // 43200000 ms is twelve hours; times 0.000008333333 this gives about 360
                    // degrees.
                    rotate = (now.millisOfDay().get() % 43200000) * .000008333333f;
                } else if (this == CLOCK_HOUR) {
                    // Hour of day can be up to 23, giving angles past 360, which rotate the same
                    // as their value modulo 360.
                    rotate = (float) now.getHourOfDay() * 30f;
                }
            }
            return state + rotate;
        }

        return state;
    }

    public boolean hasOffset() {
        return this == MANUAL || isClockRotation() || isFlip();
    }

    public boolean isClockRotation() {
        return this == CLOCK_HOUR_SMOOTH
                || this == CLOCK_MINUTE_SMOOTH
                || this == CLOCK_SECOND_SMOOTH
                || this == CLOCK_HOUR
                || this == CLOCK_MINUTE
                || this == CLOCK_SECOND;
    }

    public boolean isAnimated() {
        return this == CLOCK_SECOND_SMOOTH;
    }

    public boolean isFlip() {
        return this == FLIP_X || this == FLIP_Y;
    }

    /**
     * Flags follow how often the angle changes: smooth minute and the seconds modes use 8, minute
     * and smooth hour use 16, hour uses 32.
     */
    public void getFlags(UpdateFlags flags, FeatureFlags features) {
        if (this == CLOCK_SECOND || this == CLOCK_SECOND_SMOOTH || this == CLOCK_MINUTE_SMOOTH) {
            flags.add(8L);
        } else if (this == CLOCK_MINUTE || this == CLOCK_HOUR_SMOOTH) {
            flags.add(16L);
        } else if (this == CLOCK_HOUR) {
            flags.add(32L);
        }
        if (isClockRotation()) {
            features.add(64);
        }
    }

    /**
     * Flips act on the view's 3D properties; other modes rotate the canvas around the view centre.
     * Nothing happens without a view or with a zero measured size.
     */
    public void apply(Canvas canvas, View view, KContext ctx, float state) {
        if (view == null) {
            return;
        }

        if (this == NONE) {
            return;
        }

        int width = view.getMeasuredWidth();
        int height = view.getMeasuredHeight();

        if (width == 0 || height == 0) {
            return;
        }

        if (this.isFlip()) {
            float ad = (float) Math.abs(Math.sin(Math.toRadians(state)));
            float cd = ctx.getScreenState().getRootWidth();
            // Camera distance grows with density and with the view's share of root width, so the
            // perspective is scaled to the view.
            float camera = (1280f * ScreenMetrics.getDensity(ctx.getAndroidContext()) / (cd / width));
            float diag = Math.max(width, height) * 1.2f;
            // Shrinks the view as it turns edge-on so the projected corners stay in bounds; the
            // scale never drops below 0.1.
            float scale = Math.max(0.1f, 1f - (ad * (diag / camera)));
            view.setCameraDistance(camera);
            view.setPivotX(width / 2f);
            view.setPivotY(height / 2f);
            view.setScaleX(scale);
            view.setScaleY(scale);
            view.setRotationX(this == FLIP_X ? state : 0);
            view.setRotationY(this == FLIP_Y ? state : 0);
        } else if (canvas != null) {
            // Resets any earlier flip state on the view before applying a 2D rotation.
            view.setScaleX(1f);
            view.setScaleY(1f);
            view.setRotationX(0);
            view.setRotationY(0);

            float rotate = getRotation(ctx, state);
            if (rotate != 0f) {
                canvas.rotate(rotate, width / 2f, height / 2f);
            }
        }
    }

    public boolean is2DRotation() {
        return this != NONE && !isFlip();
    }

    /**
     * Must stay in step with the flags added in getFlags; non-clock modes never ask for an update.
     */
    public boolean needsUpdate(UpdateFlags flags) {
        switch (this) {
            case CLOCK_SECOND:
            case CLOCK_SECOND_SMOOTH:
            case CLOCK_MINUTE_SMOOTH:
                return flags.contains(8L);

            case CLOCK_MINUTE:
            case CLOCK_HOUR_SMOOTH:
                return flags.contains(16L);

            case CLOCK_HOUR:
                return flags.contains(32L);
            default:
                return false;
        }
    }

    @Override
    public String label(Context context) {
        return EnumLabels.getLabel(context, this);
    }
}
