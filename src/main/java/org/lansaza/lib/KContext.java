/*
 * Defines the environment a renderer draws against: the Android context, brokers looked up by
 * type, globals, location, current time, render modules by id, and a mutable ScreenState
 * describing the screen. ScreenState models a grid of pages on each axis. On each axis, an offset
 * between 0 and 1 and a step per page together give the current page index, which is recomputed
 * when offsets or steps change through its setters. Most ScreenState setters return whether a
 * stored value changed. ScreenStateBuilder starts either from defaults or from a copy of another
 * state, and build hands back the very instance it configured.
 */
package org.lansaza.lib;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.EnumSet;

import org.joda.time.DateTime;
import org.lansaza.api.preset.PresetInfo;
import org.lansaza.config.BuildEnv;
import org.lansaza.config.SpaceId;
import org.lansaza.config.variants.PresetVariant;
import org.lansaza.lib.brokers.Broker;
import org.lansaza.lib.brokers.BrokerType;
import org.lansaza.lib.location.LocationData;
import org.lansaza.lib.render.GlobalsContext;
import org.lansaza.lib.render.RenderModule;
import org.lansaza.lib.utils.MathUtils;
import org.lansaza.lib.visualizer.FftSample;

public interface KContext {
    public static final int DEFAULT_HEIGHT = 720;

    /**
     * Mutable per-screen state. countX and countY act as the highest page index: page indexes are
     * bounded to 0..count, and a new step sets count to (int) (1 / step). For example, step 0.25
     * gives count 4 and pages 0 to 4.
     */
    public static class ScreenState {
        private static final String TAG = AppLog.tagFor(ScreenState.class);
        private int countX = 3;
        private int pageX = 1;
        private int countY = 1;
        private int pageY = 0;
        private int screenId = 0;
        private int variantId = 0;
        private int sourceWidth = 0;
        private int sourceHeight = 0;
        private int width = 0;
        private int height = 0;
        private float offsetX = 0.0f;
        private float stepX = 0.0f;
        private float offsetY = 0.0f;
        private float stepY = 0.0f;
        private float insetLeft = 0.0f;
        private float insetTop = 0.0f;
        private float insetRight = 0.0f;
        private float insetBottom = 0.0f;
        private float scale = 1.0f;
        private FftSample visualizer = null;
        /** Rotation about each axis in degrees, and the compass heading in degrees, from the sensors. */
        private float gyroX = 0.0f;
        private float gyroY = 0.0f;
        private float gyroZ = 0.0f;
        private float compassRotation = 0.0f;
        /**
         * Copied from the shared default set, so adding or removing flags here never alters
         * RenderFlag.defaultFlagSet or another state's flags.
         */
        private final EnumSet<RenderFlag> renderFlags = EnumSet.copyOf(RenderFlag.defaultFlagSet);

        /**
         * Recomputes both page indexes from the current offsets and steps, and returns true only
         * if either index moved.
         */
        private boolean updatePages() {
            int computePageX = computePageX();
            int computePageY = computePageY();
            if (computePageX == this.pageX && computePageY == this.pageY) {
                return false;
            }
            this.pageX = computePageX;
            this.pageY = computePageY;
            return true;
        }

        /**
         * Rounds offset / step to the nearest page, bounded to 0..countX. For example, offset 0.6
         * with step 0.25 gives 2.4, so page 2. A zero step means a single page and yields 0
         * instead of dividing by zero.
         */
        private int computePageX() {
            float f = this.stepX;
            if (f == 0.0f) {
                return 0;
            }
            return MathUtils.clampInt(0, this.countX, Math.round(this.offsetX / f));
        }

        /**
         * Same rule as computePageX, applied to offsetY, stepY and countY.
         */
        private int computePageY() {
            float f = this.stepY;
            if (f == 0.0f) {
                return 0;
            }
            return MathUtils.clampInt(0, this.countY, Math.round(this.offsetY / f));
        }

        public boolean setRenderFlags(@Nullable EnumSet<RenderFlag> enumSet) {
            // A null argument never equals the stored set, so it always counts as a change and
            // restores the default flags. Otherwise the contents are replaced only when they
            // differ.
            boolean z = !this.renderFlags.equals(enumSet);
            if (z) {
                this.renderFlags.clear();
                if (enumSet != null) {
                    this.renderFlags.addAll(enumSet);
                } else {
                    this.renderFlags.addAll(RenderFlag.defaultFlagSet);
                }
            }
            return z;
        }

        public void setVisualizer(FftSample fftSample) {
            this.visualizer = fftSample;
        }

        public void setVariantIdValue(int i) {
            this.variantId = i;
        }

        /**
         * Stores both offsets unconditionally. A step is taken only if it lies in (0, 1] and
         * differs from the current one, and a taken step resets that axis's count to (int) (1 /
         * step), so 0.5 gives 2. Returns true when a step changed or a page index moved.
         */
        public boolean updateOffsetAndStep(float f, float f2, float f3, float f4) {
            boolean z;
            boolean z2;
            this.offsetX = f;
            this.offsetY = f2;
            if (f3 <= 0.0f || f3 > 1.0f || this.stepX == f3) {
                z = false;
            } else {
                this.stepX = f3;
                this.countX = (int) (1.0f / f3);
                z = true;
            }
            if (f4 <= 0.0f || f4 > 1.0f || this.stepY == f4) {
                z2 = z;
            } else {
                this.stepY = f4;
                this.countY = (int) (1.0f / f4);
                z2 = true;
            }
            // updatePages runs first so the page indexes are refreshed even when a step already
            // changed. With the operands swapped, short-circuiting would skip the refresh.
            if (updatePages() || z2) {
                return true;
            }
            return false;
        }

        public void setScaleValue(float f) {
            // Only a different value is logged and stored, so repeated calls with the same scale
            // stay silent.
            if (this.scale != f) {
                AppLog.infoFormatted(TAG, "Scaling for ID:%s set to %s", Integer.valueOf(this.screenId), Float.valueOf(f));
                this.scale = f;
            }
        }

        /**
         * Turns screen counts into a last page index per axis, picks a step that spans 0..1 over
         * those pages, and centres the offset on the middle page. For example, 5 x 1 screens give
         * countX 4, stepX 0.25 and offsetX (4 / 2) * 0.25 = 0.5, so page 2; the Y axis gets count
         * 0 and step 0.
         */
        public void setScreenCount(int screensX, int screensY) {
            int lastY = 0;
            int lastX = screensX > 0 ? screensX - 1 : 0;
            this.countX = lastX;
            if (screensY > 0) {
                lastY = screensY - 1;
            }
            this.countY = lastY;
            float newStepX = lastX > 0 ? 1.0f / lastX : 0.0f;
            float newStepY = lastY > 0 ? 1.0f / lastY : 0.0f;
            // Integer division picks the middle page, rounding down for an odd last index: last
            // index 3 gives page 1 and offset 1/3.
            float offsetX = (lastX / 2) * newStepX;
            float offsetY = (lastY / 2) * newStepY;
            // updateOffsetAndStep ignores a step of 0, so a single screen must clear the old step
            // here, or the previous paging would survive.
            if (screensX == 1) {
                this.stepX = 0.0f;
            }
            if (screensY == 1) {
                this.stepY = 0.0f;
            }
            updateOffsetAndStep(offsetX, offsetY, newStepX, newStepY);
        }

        public boolean setHeightValue(int i) {
            boolean z = this.height != i;
            this.height = i;
            return z;
        }

        public void setSourceSize(int i, int i2) {
            this.sourceWidth = i;
            this.sourceHeight = i2;
        }

        public boolean setSize(int i, int i2) {
            // Both dimensions are compared before being overwritten, so the result reports whether
            // either side changed.
            boolean z = this.width != i || this.height != i2;
            this.width = i;
            this.height = i2;
            return z;
        }

        public boolean setWidthValue(int i) {
            boolean z = this.width != i;
            this.width = i;
            return z;
        }

        public void setScreenIdValue(int i) {
            this.screenId = i;
        }

        public boolean setOffsetXRatio(float f) {
            // Without a step the axis has a single page, so the offset is pinned to the centre 0.5
            // and the count to 0. Otherwise the ratio is clamped to 0..1 and the count is
            // rederived from the step.
            this.offsetX = this.stepX > 0.0f ? MathUtils.clampFloat(0.0f, 1.0f, f) : 0.5f;
            this.countX = this.stepX > 0.0f ? (int) (1.0f / this.stepX) : 0;
            return updatePages();
        }

        public boolean setOffsetYRatio(float f) {
            this.offsetY = this.stepY > 0.0f ? MathUtils.clampFloat(0.0f, 1.0f, f) : 0.5f;
            this.countY = this.stepY > 0.0f ? (int) (1.0f / this.stepY) : 0;
            return updatePages();
        }

        /**
         * Moves to the page at the given indexes, each clamped to the pages there are; returns
         * true if the page changed.
         */
        public boolean setOffset(int pageX, int pageY) {
            // Each offset is rebuilt as step times the bounded page index, so step 0.25 and page 3
            // give 0.75. With a zero step the offset becomes 0.
            this.offsetX = this.stepX * MathUtils.clampInt(0, this.countX, pageX);
            this.offsetY = this.stepY * MathUtils.clampInt(0, this.countY, pageY);
            return updatePages();
        }

        public int getHalfCountX() {
            // Rounds half the count up: 4 gives 2, 3 gives 2, 0 gives 0.
            return (int) Math.ceil(this.countX / 2.0f);
        }

        public int getHalfCountY() {
            return (int) Math.ceil(this.countY / 2.0f);
        }

        public int getPageXValue() {
            return this.pageX;
        }

        public int getPageYValue() {
            return this.pageY;
        }

        public float getInsetBottomValue() {
            return this.insetBottom;
        }

        @Nullable
        public FftSample getVisualizerValue() {
            return this.visualizer;
        }

        public int getCountXValue() {
            return this.countX;
        }

        public int getCountYValue() {
            return this.countY;
        }

        public int getVariantIdValue() {
            return this.variantId;
        }

        /** Same as {@link #getVariant()}. */
        @NonNull
        public SpaceId getSpaceId() {
            return getVariant();
        }

        /** Same as {@link #getVariant()}. */
        @NonNull
        public SpaceId getOnScreenSpaceId() {
            return getVariant();
        }

        /**
         * A non-zero variantId selects the notification variant keyed by that id; otherwise it is
         * the build's default variant keyed by screenId. A new SpaceId is built on every call.
         */
        @NonNull
        public SpaceId getVariant() {
            int i = this.variantId;
            return i != 0 ? new SpaceId(PresetVariant.getNotificationVariant(), i) : new SpaceId(BuildEnv.getDefaultVariant(), this.screenId);
        }

        public float getInsetTopValue() {
            return this.insetTop;
        }

        public float getInsetLeftValue() {
            return this.insetLeft;
        }

        public float getScaleValue() {
            return this.scale;
        }

        public int getHeightValue() {
            return this.height;
        }

        public int getMaxSide() {
            return Math.max(this.width, this.height);
        }

        public int getMinSide() {
            return Math.min(this.width, this.height);
        }

        public float getAspectRatio() {
            // Float division, so a zero height yields infinity, or NaN when width is also zero,
            // rather than an exception.
            return (float) this.width / this.height;
        }

        public int getWidthValue() {
            return this.width;
        }

        /** Same as {@link #getWidthValue()}: the screen width in pixels. */
        public int getScreenWidth() {
            return this.width;
        }

        /**
         * The size animations scroll against: the longer side of the screen, in pixels.
         */
        public int getRenderSize() {
            return getMaxSide();
        }

        /** Rotation about the X axis in degrees, as last set by {@link #setOrientation}. */
        public float getGyroX() {
            return this.gyroX;
        }

        /** Rotation about the Y axis in degrees, as last set by {@link #setOrientation}. */
        public float getGyroY() {
            return this.gyroY;
        }

        /** Rotation about the Z axis in degrees, as last set by {@link #setOrientation}. */
        public float getGyroZ() {
            return this.gyroZ;
        }

        /** The compass heading in degrees, as last set by {@link #setOrientation}. */
        public float getCompassRotation() {
            return this.compassRotation;
        }

        /**
         * Stores the device rotation about each axis and the compass heading, all in degrees.
         * Returns true if any value changed.
         */
        public boolean setOrientation(float x, float y, float z, float compass) {
            boolean changed = this.gyroX != x || this.gyroY != y || this.gyroZ != z || this.compassRotation != compass;
            this.gyroX = x;
            this.gyroY = y;
            this.gyroZ = z;
            this.compassRotation = compass;
            return changed;
        }

        public int getSourceWidthValue() {
            return this.sourceWidth;
        }

        public int getSourceHeightValue() {
            return this.sourceHeight;
        }

        public int getTotalHeight() {
            // Multiplies by the count but by at least 1, so a single-page axis still reports one
            // screen. Height 720 with countY 2 gives 1440; with countY 0 it gives 720.
            return this.height * Math.max(1, this.countY);
        }

        public int getTotalWidth() {
            return this.width * Math.max(1, this.countX);
        }

        /**
         * The height a background bitmap needs to cover every vertical page: the total height.
         */
        public int getBitmapHeight() {
            return getTotalHeight();
        }

        /**
         * The width a background bitmap needs to cover every horizontal page: the total width.
         */
        public int getBitmapWidth() {
            return getTotalWidth();
        }

        @NonNull
        public String getVariantName() {
            // Derived from getVariant, so it follows variantId when that is non-zero and screenId
            // otherwise.
            return getVariant().getFolderName();
        }

        public int getScreenIdValue() {
            return this.screenId;
        }

        public float getOffsetXValue() {
            return this.offsetX;
        }

        public float getStepXValue() {
            return this.stepX;
        }

        public float getOffsetYValue() {
            return this.offsetY;
        }

        public float getStepYValue() {
            return this.stepY;
        }

        public float getInsetRightValue() {
            return this.insetRight;
        }

        public int getVariantIndex() {
            return getVariant().getSpaceId();
        }

        public boolean hasRenderFlag(RenderFlag renderFlag) {
            return this.renderFlags.contains(renderFlag);
        }

        public boolean isSinglePage() {
            // True when each page index sits on the middle page, count / 2; for example, countX 4
            // needs pageX 2. An axis with count 0 matches at page 0.
            return getPageXValue() == this.countX / 2 && getPageYValue() == this.countY / 2;
        }

        public boolean setInsets(float f, float f2, float f3, float f4) {
            // All four insets are assigned only when at least one differs, so the return value
            // tells whether any inset changed.
            if (this.insetLeft != f || this.insetTop != f2 || this.insetRight != f3 || this.insetBottom != f4) {
                this.insetLeft = f;
                this.insetTop = f2;
                this.insetRight = f3;
                this.insetBottom = f4;
                return true;
            }
            return false;
        }

        public boolean setRenderFlag(RenderFlag renderFlag, boolean z) {
            // Acts only when the requested state differs from the current one, logging the switch.
            // Asking for the state already held returns false without logging.
            if ((z && !this.renderFlags.contains(renderFlag)) || (!z && this.renderFlags.contains(renderFlag))) {
                AppLog.info(TAG, "Switching " + renderFlag.toString() + " to: " + z);
                if (z) {
                    this.renderFlags.add(renderFlag);
                } else {
                    this.renderFlags.remove(renderFlag);
                }
                return true;
            }
            return false;
        }

        /**
         * build returns the same instance the builder mutates, so later builder calls still change
         * a state that was already handed out.
         */
        public static class ScreenStateBuilder {
            private ScreenState state;

            public ScreenStateBuilder() {
                this.state = new ScreenState();
            }

            /**
             * Copies every field except the gyroscope and compass values, which start at 0. The
             * visualizer reference is shared, while the flags are copied into the new state's own
             * set.
             */
            public ScreenStateBuilder(ScreenState screenState) {
                ScreenState screenState2 = new ScreenState();
                this.state = screenState2;
                screenState2.screenId = screenState.screenId;
                this.state.variantId = screenState.variantId;
                this.state.sourceWidth = screenState.sourceWidth;
                this.state.sourceHeight = screenState.sourceHeight;
                this.state.width = screenState.width;
                this.state.height = screenState.height;
                this.state.offsetX = screenState.offsetX;
                this.state.stepX = screenState.stepX;
                this.state.offsetY = screenState.offsetY;
                this.state.stepY = screenState.stepY;
                this.state.insetLeft = screenState.insetLeft;
                this.state.insetTop = screenState.insetTop;
                this.state.insetRight = screenState.insetRight;
                this.state.insetBottom = screenState.insetBottom;
                this.state.scale = screenState.scale;
                this.state.countX = screenState.countX;
                this.state.pageX = screenState.pageX;
                this.state.countY = screenState.countY;
                this.state.pageY = screenState.pageY;
                this.state.visualizer = screenState.visualizer;
                // Cleared first because the new state starts with the default flags, which would
                // otherwise stay alongside the copied ones.
                this.state.renderFlags.clear();
                this.state.renderFlags.addAll(screenState.renderFlags);
            }

            public ScreenState build() {
                return this.state;
            }

            public ScreenStateBuilder setVariantIdBuilder(int i) {
                this.state.variantId = i;
                return this;
            }

            public ScreenStateBuilder setScaleBuilder(float f) {
                // Writes the field directly, skipping the logging that setScaleValue does.
                this.state.scale = f;
                return this;
            }

            public ScreenStateBuilder setCountBuilder(int i, int i2) {
                // Goes through setScreenCount, so steps, counts, offsets and pages are recomputed
                // and recentred, replacing any offsets copied earlier.
                this.state.setScreenCount(i, i2);
                return this;
            }

            public ScreenStateBuilder setSourceSizeBuilder(int i, int i2) {
                this.state.setSourceSize(i, i2);
                return this;
            }

            public ScreenStateBuilder setSizeBuilder(int i, int i2) {
                this.state.setSize(i, i2);
                return this;
            }

            public ScreenStateBuilder setScreenIdBuilder(int i) {
                this.state.screenId = i;
                return this;
            }
        }
    }

    public enum RenderFlag {
        VISIBLE,
        INTERACTIVE,
        LOW_BATTERY,
        ZOOMING;
        
        /**
         * The flags a new ScreenState starts with and that setRenderFlags(null) restores.
         * ScreenState copies this set rather than holding it.
         */
        static final EnumSet<RenderFlag> defaultFlagSet = EnumSet.of(VISIBLE, INTERACTIVE);
    }

    static Context wrapContext(Context context) {
        return KustomWindowContext.getWindowContext(context);
    }

    Broker getBroker(BrokerType brokerType);

    Context getAndroidContext();

    @Nullable
    GlobalsContext getGlobals();

    LocationData getLocation();

    DateTime getNow();

    @Nullable
    RenderModule getRenderModule(String id);

    ScreenState getScreenState();

    /** Same as {@link #getScreenState()}. */
    default ScreenState getRenderInfo() {
        return getScreenState();
    }

    /** Same as {@link #getScreenState()}: the state of the space this context renders. */
    default ScreenState getSpaceInfo() {
        return getScreenState();
    }

    /**
     * The info (title, author, archive...) of the preset this context renders, or null when it
     * renders no loaded preset.
     */
    @Nullable
    default PresetInfo getPresetInfo() {
        return null;
    }

    /** Same as {@link #getAndroidContext()}. */
    default Context getContext() {
        return getAndroidContext();
    }

    /** The context fonts are resolved with: the Android context of this KContext. */
    default Context getFontContext() {
        return getAndroidContext();
    }

    /**
     * The icon set folder or archive of this context, or null when it has none and the built-in
     * icon set is used.
     */
    @Nullable
    default KFile iconSetRoot() {
        return null;
    }

    FontManager getVisualizerHost();

    void invalidate();

    boolean isPreview();

    double toPixels(double d);
}
