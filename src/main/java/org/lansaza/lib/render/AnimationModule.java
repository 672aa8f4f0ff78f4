/*
 * Turns a JSON animation description into transforms on RenderParams: translation, scale,
 * rotation, 3D flips, fade, a colour filter or a delegated Animator2. The constructor reads the
 * configuration, lets toggle-enabled internal formulas override it, and records in updateTracker
 * which update flags the module depends on. checkTrigger takes the flags of an update cycle and
 * starts, reverses or stops the timed state held in direction, startTime and progress. apply then
 * dispatches on type: scroll and gyro compute their transform directly from screen state, while
 * visualizer and timed types feed a 0..100 progress into applyProgress. Delay and duration are in
 * tenths of a second and are multiplied by 100 to get milliseconds.
 */
package org.lansaza.lib.render;

import android.graphics.Point;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.lansaza.config.BuildEnv;
import org.lansaza.lib.FeatureFlags;
import org.lansaza.lib.KContext;
import org.lansaza.lib.UpdateFlags;
import org.lansaza.lib.animator.Animator2;
import org.lansaza.lib.options.AnimationAction;
import org.lansaza.lib.options.AnimationAnchor;
import org.lansaza.lib.options.AnimationAxis;
import org.lansaza.lib.options.AnimationCenter;
import org.lansaza.lib.options.AnimationEase;
import org.lansaza.lib.options.AnimationFilter;
import org.lansaza.lib.options.AnimationMode;
import org.lansaza.lib.options.AnimationRule;
import org.lansaza.lib.options.AnimationType;
import org.lansaza.lib.options.VisualizerBars;
import org.lansaza.lib.parser.TemplateParser;
import org.lansaza.lib.render.view.RenderParams;
import org.lansaza.lib.utils.JsonUtils;
import org.lansaza.lib.utils.MathUtils;
import org.lansaza.lib.visualizer.FftSample;

/**
 * Class containing animation information and logic for {@link View}s and {@link RenderModule}s.
 */
public class AnimationModule {

    /**
     * Upper scale factor for SCALE_INVERTED: an amount of 0 maps to 15x and 100 maps to 1x (see
     * applyScale).
     */
    private static final int MAX_VALUE_STEPS = 15;
    /**
     * Used for screen state, pixel conversion, globals and formula parsing; when the module is
     * built from a RenderModule that has a parent, this holds the parent's context.
     */
    private final KContext context;
    /**
     * Flags this module depends on; only the constructor fills it, and checkTrigger ignores any
     * update cycle whose flags do not intersect it.
     */
    private final UpdateFlags updateTracker = new UpdateFlags();

    private AnimationType type = AnimationType.DISABLED;
    private AnimationAction action = AnimationAction.SCROLL;
    private AnimationRule rule = AnimationRule.CENTER;
    private AnimationCenter center = AnimationCenter.CENTER;
    private AnimationAnchor anchor = AnimationAnchor.MODULE_CENTER;
    private AnimationAxis axis = AnimationAxis.XY;
    private AnimationEase ease = AnimationEase.NORMAL;
    private AnimationMode mode = AnimationMode.NORMAL;
    private AnimationFilter filter = AnimationFilter.DESATURATE;

    private float angle = 0;
    private float speed = 100;
    private float amount = 100;
    private float limit = 0;
    /**
     * Loop duration in tenths of a second: the default 10 gives a 1000 ms cycle through
     * getCycleLength.
     */
    private float duration = 10;
    /**
     * Wait before progress starts, in the same units as duration; it also lengthens the cycle.
     */
    private float delay = 0;
    /**
     * Bar count taken from a VisualizerBars constant, with vbaridx selecting the bar read from
     * each FFT sample.
     */
    private int vbars = 0;
    private int vbaridx = 0;

    private String trigger = "";
    private String formula = "";
    @Nullable
    private Animator2 advancedAnimator = null;

    /**
     * Wall-clock milliseconds the current cycle is measured from; setDirection and resetCycleStart
     * shift it so that progress stays continuous.
     */
    private long startTime = 0;
    /**
     * Set only by reverse; until one cycle length has passed since then, checkTrigger returns
     * false.
     */
    private long lastTriggerTime = 0;

    private int direction = 0; // Playing state of a module (0 = idle, 1 = forward, -1 backward)
    private float progress = 0f; // Progress between 0-100

    /**
     * Integer toggle per configuration key; a key's internal formula is loaded only when both bits
     * of 0x0A are set.
     */
    private JsonObject internalToggles = new JsonObject();
    /**
     * Formula parsers keyed by configuration field name; null when no internal_formulas object was
     * given, which makes every read helper return its default.
     */
    private HashMap<String, TemplateParser> internalFormulas = null;
    /**
     * Reused as the output point of anchor.getAnchor by every gravity branch.
     */
    Point anchorPoint = new Point();

    /**
     * Created lazily by prepareFormula for FORMULA animations.
     */
    private TemplateParser formulaEvaluator;

    /**
     * Build a new AnimationModule using a given {@link KContext} and a {@link JsonObject}.
     *
     * @param context in which to run
     * @param json    to load configuration
     */
    public AnimationModule(@NonNull KContext context, @Nullable JsonObject json) {
        // Keep the parent context if the one passed is a render module
        if (context instanceof RenderModule) {
            RenderModule renderModule = (RenderModule) context;
            if (renderModule.getParent() != null) {
                context = renderModule.getParent().getKContext();
            }
        }
        // The field is assigned after the swap, so the Animator2 and every formula parser built
        // below also use the parent context.
        this.context = context;

        // Without JSON the module keeps its defaults, including type DISABLED, and
        // collectUpdateFlags is never called, so updateTracker stays empty.
        if (json == null) {
            return;
        }
        this.type = JsonUtils.getEnum(AnimationType.class, json, "type");
        this.action = JsonUtils.getEnum(AnimationAction.class, json, "action");
        this.rule = JsonUtils.getEnum(AnimationRule.class, json, "rule");
        this.center = JsonUtils.getEnum(AnimationCenter.class, json, "center");
        this.anchor = JsonUtils.getEnum(AnimationAnchor.class, json, "anchor");
        this.axis = JsonUtils.getEnum(AnimationAxis.class, json, "axis");
        this.ease = JsonUtils.getEnum(AnimationEase.class, json, "ease");
        this.mode = JsonUtils.getEnum(AnimationMode.class, json, "mode");
        this.filter = JsonUtils.getEnum(AnimationFilter.class, json, "filter");
        this.speed = (float) JsonUtils.getDouble(json, "speed", 100);
        this.amount = (float) JsonUtils.getDouble(json, "amount", 100);
        this.angle = (float) JsonUtils.getDouble(json, "angle", 0);
        this.duration = (float) JsonUtils.getDouble(json, "duration", 10);
        this.delay = (float) JsonUtils.getDouble(json, "delay", 0);
        this.limit = (float) JsonUtils.getDouble(json, "limit", 0);
        // Stores the bar count, not the enum; applyInternalOverrides and toJson convert it back
        // with VisualizerBars.fromInt.
        this.vbars = JsonUtils.getEnum(VisualizerBars.class, json, "vbars").bars();
        this.vbaridx = JsonUtils.getInt(json, "vbaridx", 0);
        this.trigger = JsonUtils.getStringOrDefault(json, "trigger", "");
        this.formula = JsonUtils.getStringOrDefault(json, "formula", "");
        JsonArray advancedAnimatorJson = JsonUtils.getArray(json, "animator");
        this.advancedAnimator =  advancedAnimatorJson != null ? new Animator2(context, advancedAnimatorJson) : null;
        this.internalToggles = JsonUtils.getObject(json, "internal_toggles");
        JsonObject formulas = JsonUtils.getObject(json, "internal_formulas");
        if (formulas != null) {
            this.internalFormulas = new HashMap<>();
            for(Map.Entry<String, JsonElement> entry : formulas.entrySet()) {
                // Every bit of the mask must be present: a toggle of 0x0A or 0x0B loads the
                // formula, 0x02 or 0x08 alone does not, and keys missing from internal_toggles are
                // skipped.
                if (hasToggle(entry.getKey(), 0x0A)) {
                    TemplateParser formulaParser = new TemplateParser(this.context);
                    formulaParser.setText(entry.getValue().getAsString());
                    this.internalFormulas.put(entry.getKey(), formulaParser);
                }
            }
            // Runs here so the initial fields already hold the formula results; checkTrigger
            // repeats it on each matching update.
            applyInternalOverrides();
        }
        // Fills updateTracker using the type and trigger as they stand after overrides; the
        // FeatureFlags collected here are discarded.
        this.collectUpdateFlags(updateTracker, new FeatureFlags());
    }

    /**
     * Drives the module from the scroll state: a translation while the rule is active for a scroll
     * action, otherwise a rule amount mapped to scale, rotation, flip, Animator2, fade or filter.
     */
    private void applyScroll(@NonNull RenderParams renderParams, @NonNull View target) {
        KContext.ScreenState sss = context.getScreenState();

        // Screen index the effect is centred on, taken on the vertical axis for SCROLL_Y.
        int maxScreen = center.getScreen(context, this.type == AnimationType.SCROLL_Y);
        boolean verticalScroll = this.type == AnimationType.SCROLL_Y;

        if (this.action.isScroll() && this.rule.isActive(maxScreen, sss, verticalScroll)) {
            if (this.type == AnimationType.SCROLL_Y) {
                int scrollSize = sss.getTotalHeight();
                float currentOffset;
                int maxVScreen = sss.getCountYValue();
                // With no vertical screen count there is no scroll range; returning here avoids
                // the division by zero below and leaves renderParams unchanged.
                if (maxVScreen == 0) {
                    return;
                }
                // SCROLL moves against the offset, while any other scroll action starts a full
                // scrollSize back and moves with it: for scrollSize 3000 and offset value 0.25,
                // SCROLL gives -750 and the other gives -2250.
                currentOffset = (this.action == AnimationAction.SCROLL ? -(sss.getOffsetYValue() * scrollSize) : (sss.getOffsetYValue() * scrollSize - scrollSize));

                // Shifts the result so the centre screen maps to zero: with 3000 px over 3 screens
                // and maxScreen 1, SCROLL adds 1000, so an offset of one third yields 0. Other
                // actions add the share of the screens after maxScreen.
                if (maxScreen >= 0 && this.action == AnimationAction.SCROLL) {
                    currentOffset += ((float) scrollSize / maxVScreen) * maxScreen;
                } else if (maxScreen <= maxVScreen) {
                    currentOffset += ((float) scrollSize / maxVScreen) * (maxVScreen - maxScreen);
                }

                // Dividing by 100/speed is the same as multiplying by speed/100: speed 50 halves
                // the movement and speed 200 doubles it.
                float multiplier = (100f / this.speed);
                float t = (currentOffset / multiplier);

                // limit is converted with toPixels and bounds the shift on both sides, so limit 20
                // keeps t within plus or minus toPixels(20).
                if (limit > 0) {
                    float offset = (float) context.toPixels(limit);
                    t = MathUtils.clamp(-offset, offset, t);
                }
                // For vertical scrolling the angle is measured from the y axis (sin feeds x, cos
                // feeds y), so 90 degrees turns vertical scrolling into horizontal movement.
                if (angle != 0) {
                    double angleRadian = Math.toRadians(angle);
                    float x = (float) (Math.sin(angleRadian) * t);
                    float y = (float) (Math.cos(angleRadian) * t);
                    renderParams.translate(x, y);
                } else {
                    renderParams.translate(0, t);
                }
            } else {
                int scrollSize = sss.getTotalWidth();
                float currentOffset;
                int maxScreenSize = sss.getCountXValue();
                // Same zero guard as the vertical branch, applied to the horizontal screen count.
                if (maxScreenSize == 0) {
                    return;
                }
                currentOffset = (this.action == AnimationAction.SCROLL ? -(sss.getOffsetXValue() * scrollSize) : (sss.getOffsetXValue() * scrollSize - scrollSize));

                if (maxScreen >= 0 && this.action == AnimationAction.SCROLL) {
                    currentOffset += ((float) scrollSize / maxScreenSize) * maxScreen;
                } else if (maxScreen <= maxScreenSize) {
                    currentOffset += ((float) scrollSize / maxScreenSize) * (maxScreenSize - maxScreen);
                }

                float multiplier = (100f / this.speed);
                float t = (currentOffset / multiplier);

                if (limit > 0) {
                    float offset = (float) context.toPixels(limit);
                    t = MathUtils.clamp(-offset, offset, t);
                }
                // Horizontal scrolling measures the angle from the x axis, so 90 degrees moves the
                // module vertically.
                if (angle != 0) {
                    double angleRadian = Math.toRadians(angle);
                    float x = (float) (Math.cos(angleRadian) * t);
                    float y = (float) (Math.sin(angleRadian) * t);
                    renderParams.translate(x, y);
                } else {
                    renderParams.translate(t, 0);
                }
            }
        } else {
            // Reached when the action is not a scroll or the rule is inactive for this screen;
            // gravity actions transform around the anchor point, and the rest change opacity or
            // colour.
            if (this.action.hasGravity()) {
                anchor.getAnchor(sss, target, anchorPoint, false);
                int offX = anchorPoint.x;
                int offY = anchorPoint.y;

                if (action.isScale()) {
                    // amount sets a floor on the rule value: with amount 30 the value never falls
                    // below 70, so SCALE shrinks the module to 70% at most.
                    float o = Math.max(100f - amount, rule.getAmount(maxScreen, sss, speed, true, verticalScroll));
                    applyScale(renderParams, o, offX, offY);
                } else if (action == AnimationAction.ROTATE || action == AnimationAction.ROTATE_INVERTED) {
                    // Worked case: with amount 25, a rule value of 10 becomes 75 and then 270
                    // degrees, and -10 becomes -75 and then -270 degrees.
                    float o = rule.getAmount(maxScreen, sss, speed, false, verticalScroll);

                    // Keep the amount outside the configured range
                    o = o >= 0 ? Math.max(100f - amount, o) : Math.min(-100f + amount, o);

                    // Transform into the actual degree
                    o = o * 3.6f;
                    if (action == AnimationAction.FLIP_HORIZONTAL) {
                        renderParams.rotate3D(o, 0f, 0, offX, offY);
                    } else if (action == AnimationAction.FLIP_VERTICAL) {
                        renderParams.rotate3D(0f, o, 0, offX, offY);
                    } else if (action == AnimationAction.ROTATE_INVERTED) {
                        renderParams.rotate(-o, offX, offY);
                    } else {
                        renderParams.rotate(o, offX, offY);
                    }
                } else if (this.action == AnimationAction.FLIP_VERTICAL || this.action == AnimationAction.FLIP_HORIZONTAL) {
                    // Same floor and degree mapping as rotation; FLIP_HORIZONTAL puts the angle on
                    // the first rotate3D axis and FLIP_VERTICAL on the second.
                    float o = rule.getAmount(maxScreen, sss, speed, false, verticalScroll);

                    // Keep the amount outside the configured range
                    o = o >= 0 ? Math.max(100f - amount, o) : Math.min(-100f + amount, o);

                    // Transform into the actual degree
                    o = o * 3.6f;
                    if (action == AnimationAction.FLIP_HORIZONTAL) {
                        renderParams.rotate3D(o, 0, 0, offX, offY);
                    } else {
                        renderParams.rotate3D(0, o, 0, offX, offY);
                    }
                } else if (action == AnimationAction.ADVANCED && advancedAnimator != null) {
                    // Animator2 gets the complement of the magnitude plus a sign: 30 passes 70
                    // with sign 1, -30 passes 70 with sign -1, and 0 passes 100 with sign -1.
                    float o = rule.getAmount(maxScreen, sss, speed, false, verticalScroll);
                    advancedAnimator.apply(renderParams, offX, offY, 100 - Math.abs(o), o > 0 ? 1 : -1);
                }
            } else {
                if (this.action.isFade() || this.action.hasFilter()) {
                    // Fade and filter share the amount floor; the inverted actions then flip the
                    // value, so 20 becomes 80.
                    float o = Math.max(100f - amount, rule.getAmount(maxScreen, sss, speed, true, verticalScroll));
                    if (action == AnimationAction.FADE_INVERTED || action == AnimationAction.COLOR_INVERTED) {
                        o = 100f - o;
                    }
                    if (action.isFade()) {
                        renderParams.fade(o);
                    } else {
                        renderParams.applyFilter(filter, o);
                    }
                }
            }
        }
    }

    /**
     * Maps a 0..100 progress value from the loop timer or the visualizer to a transform; no rule
     * or screen position is used here.
     */
    private void applyProgress(@NonNull RenderParams renderParams, @NonNull View target, float progress) {
        KContext.ScreenState sss = context.getScreenState();

        if (this.action == AnimationAction.SCROLL || this.action == AnimationAction.SCROLL_INVERTED) {
            // Travel is speed percent of the render size, then progress percent of that: render
            // size 1000, speed 50 and progress 40 give 200 px.
            float renderScreen = (sss.getRenderSize() / 100f) * this.speed;
            float t = (renderScreen / 100f) * progress;

            // Clamped before inversion; because the bounds are symmetric, the order does not
            // change the result.
            if (limit > 0) {
                float offset = (float) context.toPixels(limit);
                t = MathUtils.clamp(-offset, offset, t);
            }

            if (this.action == AnimationAction.SCROLL_INVERTED) {
                t = -t;
            }

            if (angle != 0) {
                double angleRadian = Math.toRadians(angle);
                float x = (float) (Math.cos(angleRadian) * t);
                float y = (float) (Math.sin(angleRadian) * t);
                renderParams.translate(x, y);
            } else {
                // Without an angle, the progress translation is horizontal only.
                renderParams.translate(t, 0);
            }
        } else {
            if (this.action.hasGravity()) {
                anchor.getAnchor(sss, target, anchorPoint, false);
                int offX = anchorPoint.x;
                int offY = anchorPoint.y;

                if (action.isScale()) {
                    // Scale shrinks as progress grows: amount 100 goes from 100 down to 0, and
                    // amount 40 from 100 down to 60.
                    float o = 100 - (progress / 100f) * amount;
                    applyScale(renderParams, o, offX, offY);
                } else if (action == AnimationAction.ROTATE || action == AnimationAction.ROTATE_INVERTED || action == AnimationAction.FLIP_VERTICAL || action == AnimationAction.FLIP_HORIZONTAL) {
                    // Progress 50 with amount 100 gives 180 degrees; full progress at amount 100
                    // is a whole turn.
                    float f = ((progress / 100f) * amount) * 3.6f;
                    if (action == AnimationAction.FLIP_HORIZONTAL) {
                        renderParams.rotate3D(f, 0, 0, offX, offY);
                    } else if (action == AnimationAction.FLIP_VERTICAL) {
                        renderParams.rotate3D(0, f, 0, offX, offY);
                    } else if (action == AnimationAction.ROTATE_INVERTED) {
                        renderParams.rotate(-f, offX, offY);
                    } else {
                        renderParams.rotate(f, offX, offY);
                    }
                } else if (action == AnimationAction.ADVANCED && advancedAnimator != null) {
                    // Passes the current direction field (1, -1, or 0 when idle) along with the
                    // scaled progress.
                    advancedAnimator.apply(renderParams, offX, offY, (progress / 100f) * amount, direction);
                }
            } else {
                if (this.action.isFade() || this.action.hasFilter()) {
                    // Here FADE and COLOR are flipped, not the inverted actions as in applyScroll:
                    // with amount 100 and progress 25, FADE gets 75 and FADE_INVERTED gets 25.
                    float o = (progress / 100f) * amount;
                    if (action == AnimationAction.FADE || action == AnimationAction.COLOR) {
                        o = 100 - o;
                    }
                    if (action.isFade()) {
                        renderParams.fade(o);
                    } else {
                        renderParams.applyFilter(filter, o);
                    }
                }
            }
        }
    }

    /**
     * Timed path for every type without its own branch in apply; checkTrigger and reverse set
     * direction, and this method advances progress from the clock.
     */
    private void applyLoop(@NonNull RenderParams renderParams, @NonNull View target) {
        if (direction != 0) {
            long timeNow = System.currentTimeMillis();
            // Milliseconds elapsed past the delay; delay 5 waits 500 ms before progress leaves 0.
            long offset = timeNow - (startTime + (int) (delay * 100f));
            // Duration 10 gives 100/1000 per ms, so 250 ms past the delay is progress 25; the
            // clamp holds 0 during the delay and 100 after the duration.
            progress = MathUtils.clamp(0f, 100f, (100f / (duration * 100f) * offset));

            // Backward playback reads the same clock and mirrors the value.
            if (direction == -1) {
                progress = 100f - progress;
            }

            // End a loop and start a new one or end the current state
            if (timeNow - startTime > getCycleLength()) {
                // LOOP_2W flips direction, LOOP_FW always restarts forward, and other loop types
                // keep their direction; any non-loop type stops here.
                if (type.isLoop()) {
                    if (type == AnimationType.LOOP_2W) {
                        direction = -direction;
                    } else if (type == AnimationType.LOOP_FW) {
                        direction = 1;
                    }
                    resetCycleStart();
                } else {
                    // Stopping leaves progress at its last value, so the call below keeps showing
                    // the end state.
                    direction = 0;
                }
            }
        }
        // Runs even when idle, re-applying the stored progress through the ease.
        applyProgress(renderParams, target, ease.apply(progress, direction));
    }

    /**
     * Sensor path: gyro or compass readings become a translation, or, through axis.getAverage, a
     * value that drives scale, rotation, Animator2, fade or filter.
     */
    private void applyGyro(@NonNull RenderParams renderParams, @NonNull View target) {
        KContext.ScreenState sss = context.getScreenState();

        if (this.action == AnimationAction.SCROLL || this.action == AnimationAction.SCROLL_INVERTED) {
            float x, y;
            // Pixels per sensor unit, so a reading of 360 moves the module by the whole render
            // size.
            float renderScreen = (sss.getRenderSize() / 360f);
            // The single-axis cases, including Y, Z and COMPASS, move only along x; only XY uses
            // both coordinates.
            switch (axis) {
                case X:
                    x = renderScreen * sss.getGyroX();
                    y = 0;
                    break;
                case Y:
                    x = renderScreen * sss.getGyroY();
                    y = 0;
                    break;
                case XY:
                    x = renderScreen * sss.getGyroX();
                    y = renderScreen * sss.getGyroY();
                    break;
                case Z:
                    x = renderScreen * sss.getGyroZ();
                    y = 0;
                    break;
                case COMPASS:
                    x = renderScreen * sss.getCompassRotation();
                    y = 0;
                    break;
                default:
                    x = 0;
                    y = 0;
            }
            float multiplier = (100f / this.speed);
            x = x / multiplier;
            y = y / multiplier;

            if (limit > 0) {
                float offset = (float) context.toPixels(limit);
                x = MathUtils.clamp(-offset, offset, x);
                y = MathUtils.clamp(-offset, offset, y);
            }

            // Inverting after the clamp mirrors the already bounded value.
            if (this.action == AnimationAction.SCROLL_INVERTED) {
                x = -x;
                y = -y;
            }

            // Standard 2D rotation of (x, y); rotatedX is kept in a temporary because y must be
            // computed from the unrotated x. At 90 degrees, (10, 0) becomes (0, 10).
            if (angle != 0) {
                double angleRadian = Math.toRadians(angle);
                float rotatedX = (float) (Math.cos(angleRadian) * x - Math.sin(angleRadian) * y);
                y = (float) (Math.sin(angleRadian) * x + Math.cos(angleRadian) * y);
                x = rotatedX;
            }

            renderParams.translate(x, y);

        } else {
            if (this.action.hasGravity()) {
                anchor.getAnchor(sss, target, anchorPoint, false);
                int offX = anchorPoint.x;
                int offY = anchorPoint.y;

                if (action.isScale()) {
                    float multiplier = (100f / speed);
                    // The speed-scaled reading is clamped to 0..180; 0.5555556 is about 100/180,
                    // which maps 0..180 onto 100..0, so a reading of 90 gives 50.
                    float o = MathUtils.clamp(0, 180, (Math.abs(axis.getAverage(sss)) / multiplier));
                    o = 100f - o * 0.5555556f;
                    applyScale(renderParams, o, offX, offY);
                } else if (action == AnimationAction.ROTATE || action == AnimationAction.ROTATE_INVERTED || action == AnimationAction.FLIP_VERTICAL || action == AnimationAction.FLIP_HORIZONTAL) {
                    float multiplier = (100f / speed);
                    // The angle is bounded by amount: amount 100 allows plus or minus 180 degrees,
                    // and amount 50 allows plus or minus 90.
                    float f = MathUtils.clamp(-amount * 1.8f, amount * 1.8f, (axis.getAverage(sss) / multiplier));
                    if (action == AnimationAction.FLIP_HORIZONTAL) {
                        renderParams.rotate3D(f, 0, 0, offX, offY);
                    } else if (action == AnimationAction.FLIP_VERTICAL) {
                        renderParams.rotate3D(0, f, 0, offX, offY);
                    } else if (action == AnimationAction.ROTATE_INVERTED) {
                        renderParams.rotate(-f, offX, offY);
                    } else {
                        renderParams.rotate(f, offX, offY);
                    }
                } else if (action == AnimationAction.ADVANCED && advancedAnimator != null) {
                    float multiplier = (100f / speed);
                    // Clamped to plus or minus 100 and split into a magnitude and a sign for
                    // Animator2; zero passes sign -1.
                    float f = MathUtils.clamp(-100, 100, (axis.getAverage(sss) / multiplier));
                    advancedAnimator.apply(renderParams, offX, offY, Math.abs(f), f > 0 ? 1 : -1);
                }
            } else {
                if (this.action.isFade() || this.action.hasFilter()) {
                    float multiplier = (100f / speed);
                    // Same 0..180 to 100..0 mapping as gyro scale; the inverted actions then flip
                    // it, so a reading of 90 gives 50 either way.
                    float o = MathUtils.clamp(0, 180, (Math.abs(axis.getAverage(sss)) / multiplier));
                    o = 100f - o * 0.5555556f;
                    if (action == AnimationAction.FADE_INVERTED || action == AnimationAction.COLOR_INVERTED) {
                        o = 100f - o;
                    }
                    if (action.isFade()) {
                        renderParams.fade(o);
                    } else {
                        renderParams.applyFilter(filter, o);
                    }
                }
            }
        }
    }

    /**
     * Reads one FFT bar per call; nothing is applied when no sample is available.
     */
    private void applyVisualizer(@NonNull RenderParams renderParams, @NonNull View target) {
        KContext.ScreenState sss = context.getScreenState();
        FftSample fft = sss.getVisualizerValue();
        if (fft != null) {
            // The bar value is scaled by 100 and used as progress, so a bar value of 0.5 acts like
            // progress 50.
            float o = (float)(fft.getBarValue(vbaridx, vbars) * 100d);
            applyProgress(renderParams, target, o);
        }
    }

    /**
     * Evaluates the formula, trims and upper-cases the result, and looks it up by constant name;
     * an unknown name or a null result returns defaultValue.
     */
    private <T extends Enum<T>> T readEnum(Class<T> enumType, String key, T defaultValue) {
        if (internalFormulas != null && internalFormulas.containsKey(key)) {
            try {
                return Enum.valueOf(enumType, String.valueOf(internalFormulas.get(key).evaluate().trim().toUpperCase()));
            } catch (IllegalArgumentException | NullPointerException e) {
                return defaultValue;
            }
        } else {
            return defaultValue;
        }
    }

    /**
     * Parses the formula result with MathUtils.parseFloat, using defaultValue as its fallback.
     */
    private float readFloat(String key, float defaultValue) {
        if (internalFormulas != null && internalFormulas.containsKey(key)) {
            return MathUtils.parseFloat(internalFormulas.get(key).evaluate(), defaultValue);
        } else {
            return defaultValue;
        }
    }

    /**
     * Returns the raw formula result, even an empty one; defaultValue is used only when the key
     * has no formula.
     */
    private String readString(String key, String defaultValue) {
        if (internalFormulas != null && internalFormulas.containsKey(key)) {
            return internalFormulas.get(key).evaluate();
        } else {
            return defaultValue;
        }
    }

    /**
     * Cycle length in ms: delay 0 and duration 10 give 1000. The floor of 1 keeps the modulo in
     * resetCycleStart from dividing by zero when both values are 0 or less.
     */
    private float getCycleLength() {
        return Math.max(1, (delay + duration) * 100f);
    }

    /**
     * True only when every bit of mask is set in the toggle value; a missing key reads as 0.
     */
    private boolean hasToggle(String key, int mask) {
        return internalToggles != null && (JsonUtils.getInt(internalToggles, key, 0x00) & mask) == mask;
    }

    /**
     * o is a 0..100 percentage; actions other than the four scale kinds leave renderParams
     * unchanged.
     */
    private void applyScale(@NonNull RenderParams renderParams, float o, float offX, float offY) {
        if (action == AnimationAction.SCALE) {
            o = o / 100f;
            renderParams.scale(o, o, offX, offY);
        } else if (action == AnimationAction.SCALE_X) {
            o = o / 100f;
            renderParams.scale(o, 1f, offX, offY);
        } else if (action == AnimationAction.SCALE_Y) {
            o = o / 100f;
            renderParams.scale(1f, o, offX, offY);
        } else if (action == AnimationAction.SCALE_INVERTED) {
            // SCALE_INVERTED grows instead of shrinking: o 100 gives 1x, 50 gives 8x and 0 gives
            // 15x.
            o = MAX_VALUE_STEPS - (((MAX_VALUE_STEPS - 1 ) * o) / 100f);
            renderParams.scale(o, o, offX, offY);
        }
    }

    /**
     * The parameter is the target progress (0 or 100) and shadows the field. Progress 40 with
     * target 100 picks 1, and with target 0 picks -1. Returns false when already heading that way
     * or already at the target.
     */
    private boolean advanceDirection(int direction) {
        int dx = progress > direction ? -1 : 1;
        if (this.direction != dx && progress != direction) {
            setDirection(dx);
            return true;
        }
        return false;
    }

    /**
     * Starting from idle measures from now. A reversal mirrors the elapsed time so the visible
     * progress is continuous: with a 1000 ms cycle, no delay and 300 ms elapsed, the new elapsed
     * is 700 ms and the backward progress 100 - 70 equals the previous 30.
     */
    private void setDirection(int newDirection) {
        if (this.direction == 0) {
            startTime = System.currentTimeMillis();
        } else if (this.direction != newDirection) {
            long currentTime = System.currentTimeMillis();
            startTime = System.currentTimeMillis() - (long) (getCycleLength() - (currentTime - startTime));
        }
        this.direction = newDirection;
    }

    /**
     * Resets the text on every call, so the parser always matches the current formula string.
     */
    private void prepareFormula() {
        if (formulaEvaluator == null) {
            formulaEvaluator = new TemplateParser(context);
        }
        formulaEvaluator.setText(formula);
    }

    /**
     * The current values act as defaults, so a missing or unparsable formula keeps the previous
     * setting. Called from the constructor and on each matching checkTrigger.
     */
    private void applyInternalOverrides() {
        if (internalFormulas != null) {
            type = readEnum(AnimationType.class, "type", type);

            action = readEnum(AnimationAction.class, "action", action);
            rule = readEnum(AnimationRule.class, "rule", rule);
            center = readEnum(AnimationCenter.class, "center", center);
            anchor = readEnum(AnimationAnchor.class, "anchor", anchor);
            axis = readEnum(AnimationAxis.class, "axis", axis);
            ease = readEnum(AnimationEase.class, "ease", ease);
            mode = readEnum(AnimationMode.class, "mode", mode);
            filter = readEnum(AnimationFilter.class, "filter", filter);

            // vbars goes through the enum: the stored count becomes a VisualizerBars default and
            // the result becomes a count again.
            vbars = readEnum(VisualizerBars.class, "vbars", VisualizerBars.fromInt(vbars)).bars();
            // A fractional formula result is truncated toward zero.
            vbaridx = (int)readFloat("vbaridx", vbaridx);

            speed = readFloat("speed", speed);
            amount = readFloat("amount", amount);
            angle = readFloat("angle", angle);
            duration = readFloat("duration", duration);
            delay = readFloat("delay", delay);
            limit = readFloat("limit", limit);
            trigger = readString("trigger", trigger);
        }
    }

    /**
     * Aligns the start to the latest multiple of the cycle length on the wall clock: at 12,345 ms
     * with a 1000 ms cycle it gives 12,000, so elapsed time begins at 345 ms. Modules with equal
     * cycles restarted this way stay in phase.
     */
    private void resetCycleStart() {
        long currentTime = System.currentTimeMillis();
        startTime = currentTime - (currentTime % (long)getCycleLength());
    }

    /**
     * Apply the animator configuration to the given {@link RenderParams} and {@link View}.
     * @param renderParams to apply modifications to.
     * @param target to apply additional modifications.
     */
    protected void apply(@NonNull RenderParams renderParams, @NonNull  View target) {
        // Any type not listed, such as loops, SWITCH, VISIBILITY, UNLOCK or FORMULA, uses the
        // timed progress of applyLoop.
        switch (type) {
            case SCROLL:
            case SCROLL_Y:
                applyScroll(renderParams, target);
                break;
            case GYRO:
                applyGyro(renderParams, target);
                break;
            case VISUALIZER:
                applyVisualizer(renderParams, target);
                break;
            default:
                applyLoop(renderParams, target);
        }
    }

    /**
     * Returns the {@link AnimationAction} being applied.
     * @return the {@link AnimationAction} applied.
     */
    public AnimationAction getAction() {
        return action;
    }

    /**
     * Returns the {@link AnimationType} being applied.
     * @return the {@link AnimationType} applied.
     */
    public AnimationType getType() {
        return type;
    }

    /**
     * Collect update flags for this {@link AnimationModule}.
     * @param flags in which to add this module's flags.
     */
    public void collectUpdateFlags(@NonNull UpdateFlags flags, @NonNull FeatureFlags featureFlags) {
        // Two flags are added for every module whatever its type; the rest depend on what the type
        // reacts to.
        flags.add(1048576L);
        flags.add(524288L);
        // A SWITCH takes on the update and feature flags of its global variable, so checkTrigger
        // reacts to the same updates as that variable.
        if (type == AnimationType.SWITCH && !TextUtils.isEmpty(trigger)) {
            GlobalsContext globals = context.getGlobals();
            if (globals != null) {
                flags.merge(globals.getGlobalUpdateFlags(trigger));
                featureFlags.merge(globals.getGlobalFeatureFlags(trigger));
            }
        } else if (type.isLoop()) {
            flags.add(8L);
        } else if (type == AnimationType.VISIBILITY || type == AnimationType.UNLOCK) {
            flags.add(8L);
        } else if (type == AnimationType.FORMULA) {
            // prepareFormula must run first because formulaEvaluator stays null until it is
            // called.
            prepareFormula();
            flags.merge(formulaEvaluator.getVariables());
            featureFlags.merge(formulaEvaluator.getFunctionRegistry());
        }
        // Each internal formula adds its variables, so overrides are re-evaluated when their
        // inputs change.
        if (internalFormulas != null) {
            for (TemplateParser parser: internalFormulas.values()) {
                flags.merge(parser.getVariables());
                featureFlags.merge(parser.getFunctionRegistry());
            }
        }
    }

    /**
     * Check if the {@link AnimationModule} is currently running.
     * @return true if is running
     */
    public boolean isRunning() {
        return direction != 0;
    }

    /**
     * Get the current configuration in standard JSON object
     * @return a {@link JsonObject} with the current configuration.
     */
    public JsonObject toJson() {
        JsonObject jo = new JsonObject();
        // type is always written, and the other enums go through putEnum. The values written are
        // the current fields, which may already hold internal formula results, next to the
        // formulas themselves.
        jo.addProperty("type", type.toString());

        JsonUtils.putEnum("action", action, jo);
        JsonUtils.putEnum("rule", rule, jo);
        JsonUtils.putEnum("center", center, jo);
        JsonUtils.putEnum("anchor", anchor, jo);
        JsonUtils.putEnum("axis", axis, jo);
        JsonUtils.putEnum("ease", ease, jo);
        JsonUtils.putEnum("mode", mode, jo);
        JsonUtils.putEnum("filter", filter, jo);
        JsonUtils.putEnum("vbars", VisualizerBars.fromInt(vbars), jo);
        if (vbaridx != 0) {
            jo.addProperty("vbaridx", vbaridx);
        }
        if (advancedAnimator != null) {
            jo.add("animator", advancedAnimator.toJson());
        }
        
        // Numeric fields are written only when they differ from the defaults the constructor uses.
        if (speed != 100f) {
            jo.addProperty("speed", speed);
        }
        if (amount != 100f) {
            jo.addProperty("amount", amount);
        }
        if (angle != 0f) {
            jo.addProperty("angle", angle);
        }
        if (duration != 10f) {
            jo.addProperty("duration", duration);
        }
        if (delay != 0f) {
            jo.addProperty("delay", delay);
        }
        if (limit != 0f) {
            jo.addProperty("limit", limit);
        }

        if (!TextUtils.isEmpty(trigger)) {
            jo.addProperty("trigger", trigger);
        }
        if (!TextUtils.isEmpty(formula)) {
            jo.addProperty("formula", formula);
        }
        if (internalToggles != null && internalToggles.size() > 0) {
            jo.add("internal_toggles", internalToggles);
        }
        if (internalFormulas != null && internalFormulas.size() > 0) {
            JsonObject jf = new JsonObject();
            for(String key : internalFormulas.keySet()) {
                TemplateParser parser = internalFormulas.get(key);
                if (parser != null) {
                    // Writes the formula source text, not its result, in the shape the constructor
                    // reads back.
                    jf.addProperty(key, parser.getRawText().toString());
                }
            }
            jo.add("internal_formulas", jf);
        }

        return jo;
    }

    /**
     * Reverse the current animation
     */
    public void reverse() {
        // Records the time so that checkTrigger ignores updates for one cycle length after a
        // reversal.
        lastTriggerTime = System.currentTimeMillis();
        // Forward playback turns backward; idle or backward playback goes forward.
        if(direction == 1) {
            setDirection(-1);
        } else {
            setDirection(1);
        }
    }

    /**
     * Checks if the trigger condition has changed using the provided {@link UpdateFlags}.
     * @param flags a set of flags for the current update cycle.
     * @return true if the animation has changed and it will be running
     */
    public boolean checkTrigger(@NonNull UpdateFlags flags) {
        // Reversal debounce: with a 1000 ms cycle, triggers within 1000 ms of reverse are ignored.
        if (lastTriggerTime != 0 && System.currentTimeMillis() - lastTriggerTime < getCycleLength()) {
            return false;
        }
        // Only updates that touch this module's flags are evaluated; overrides are refreshed first
        // so that type and trigger are current.
        if (updateTracker.intersects(flags)) {
            applyInternalOverrides();
            if (type == AnimationType.SWITCH && !TextUtils.isEmpty(trigger)) {
                GlobalsContext globals = context.getGlobals();
                if (globals != null) {
                    GlobalVar var = globals.getGlobalVar(trigger);
                    if (var != null) {
                        // A true global drives progress toward 100, and a false one toward 0.
                        return advanceDirection(var.isTrue(context) ? 100 : 0);
                    }
                }
            } else if (type == AnimationType.VISIBILITY) {
                KContext.ScreenState sss = context.getScreenState();
                boolean active = sss.hasRenderFlag(KContext.RenderFlag.VISIBLE);
                // Unless the build is always interactive, a screen that is visible but not
                // interactive counts as inactive.
                if (!BuildEnv.isAlwaysInteractive() && !sss.hasRenderFlag(KContext.RenderFlag.INTERACTIVE)) {
                    active = false;
                }
                // Becoming active plays toward 0, and going inactive plays toward 100.
                return advanceDirection(active ? 0 : 100);
            } else if (type == AnimationType.UNLOCK) {
                boolean active = context.getScreenState().hasRenderFlag(KContext.RenderFlag.INTERACTIVE);
                return advanceDirection(active ? 0 : 100);
            } else if (type.isLoop()) {
                // A loop starts only from idle, going forward from an aligned cycle start; later
                // triggers leave a running loop alone.
                if (direction == 0) {
                    direction = 1;
                    resetCycleStart();
                    return true;
                }
            } else if (type == AnimationType.FORMULA) {
                prepareFormula();
                String r = StringUtils.lowerCase(StringUtils.trim(formulaEvaluator.evaluate()));
                // The result is trimmed and lower-cased: empty, "0" or "b" head toward 0, "r"
                // resets, and anything else heads toward 100.
                if (TextUtils.isEmpty(r) || r.equals("0") || r.equals("b")) {
                    return advanceDirection(0);
                } else if (r.equals("r")) {
                    // Reset puts startTime one cycle back and stops at progress 0; it still
                    // returns false through the final statement.
                    startTime = System.currentTimeMillis() - (long) getCycleLength();
                    progress = 0;
                    direction = 0;
                } else {
                    return advanceDirection(100);
                }
            }
        }
        return false;
    }

}
