/*
 * Turns a JSON array of key frames into AnimatorAction objects sorted by position. For a progress
 * between 0 and 100, it works out each animated property's value and applies it to RenderParams.
 * getValue walks the sorted list for one property, keeping the last key frame reached and easing
 * toward the next one. apply reads offsets, centres, scales, rotation, opacity and desaturation
 * through getValue, and converts distances to pixels with the KContext. toJson writes the key
 * frames back in the sorted order.
 */
package org.lansaza.lib.animator;

import androidx.annotation.NonNull;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.lansaza.lib.AppContext;
import org.lansaza.lib.KContext;
import org.lansaza.lib.options.AnimatorProperty;
import org.lansaza.lib.render.view.RenderParams;

/**
 * An advanced animation: a list of key frames ({@link AnimatorAction}) per property, interpolated
 * at a progress between 0 and 100.
 */
public class Animator2 {

    private final KContext context;
    private final List<AnimatorAction> actions = new ArrayList<>();

    public Animator2(@NonNull KContext context, @NonNull JsonArray json) {
        this.context = context;
        for (JsonElement element : json) {
            // A null result, as Gson gives for a JSON null element, is skipped, so the list never
            // holds null actions.
            AnimatorAction action = AppContext.getGson().fromJson(element, AnimatorAction.class);
            if (action != null) {
                actions.add(action);
            }
        }
        // Stable sort, so key frames at the same position keep their order.
        Collections.sort(actions, (a, b) -> Integer.compare(a.getPosition(), b.getPosition()));
    }

    /**
     * The value of a property at the given progress: the last key frame at or before the progress
     * eased toward the next one, starting from the property default at 0.
     */
    private float getValue(AnimatorProperty property, float progress, int direction) {
        // Before the property's first key frame, values ease from the property default as if it
        // sat at position 0.
        float fromPos = 0f;
        float fromValue = property.getDefaultValue();
        for (AnimatorAction action : actions) {
            if (action.getProperty() != property) {
                continue;
            }
            // Because the list is sorted, frames at or before the progress only move the start
            // point forward, and the first later frame is the target.
            if (action.getPosition() <= progress) {
                fromPos = action.getPosition();
                fromValue = action.getValue();
                continue;
            }
            float span = action.getPosition() - fromPos;
            // t is how far the progress lies between the two frames, in percent: from 20 to 60 at
            // progress 30, t = (30 - 20) * 100 / 40 = 25. A zero span gives 100, which is the
            // target value.
            float t = span > 0 ? (progress - fromPos) * 100f / span : 100f;
            // The ease result is taken as a percentage and divided by 100 into the fraction of the
            // change to apply.
            float eased = action.getEase().apply(t, direction) / 100f;
            return fromValue + (action.getValue() - fromValue) * eased;
        }
        // Past the property's last frame, its value stays. With no frames, the default is
        // returned.
        return fromValue;
    }

    private boolean hasProperty(AnimatorProperty property) {
        for (AnimatorAction action : actions) {
            if (action.getProperty() == property) {
                return true;
            }
        }
        return false;
    }

    /**
     * Applies the animated properties at the given progress.
     *
     * @param offX      the x of the animation centre in pixels
     * @param offY      the y of the animation centre in pixels
     * @param progress  0 to 100
     * @param direction 1 forward, -1 backward
     */
    public void apply(@NonNull RenderParams renderParams, float offX, float offY, float progress, int direction) {
        // Centre values are converted to pixels and added to the animation centre, so the scale
        // and rotation pivots move with offX and offY.
        float scaleCx = offX + (float) context.toPixels(getValue(AnimatorProperty.SCALE_X_CENTER, progress, direction));
        float scaleCy = offY + (float) context.toPixels(getValue(AnimatorProperty.SCALE_Y_CENTER, progress, direction));
        float rotateCx = offX + (float) context.toPixels(getValue(AnimatorProperty.ROTATE_X_CENTER, progress, direction));
        float rotateCy = offY + (float) context.toPixels(getValue(AnimatorProperty.ROTATE_Y_CENTER, progress, direction));
        // Without key frames for a property, its transform is skipped rather than applied from the
        // default. When only one offset axis has frames, the other axis uses its default.
        if (hasProperty(AnimatorProperty.X_OFFSET) || hasProperty(AnimatorProperty.Y_OFFSET)) {
            renderParams.translate(
                    (float) context.toPixels(getValue(AnimatorProperty.X_OFFSET, progress, direction)),
                    (float) context.toPixels(getValue(AnimatorProperty.Y_OFFSET, progress, direction)));
        }
        if (hasProperty(AnimatorProperty.SCALE_XY)) {
            float s = getValue(AnimatorProperty.SCALE_XY, progress, direction);
            renderParams.scale(s, s, scaleCx, scaleCy);
        }
        // A missing axis takes its property default here, because either axis having frames
        // enables the call.
        if (hasProperty(AnimatorProperty.SCALE_X) || hasProperty(AnimatorProperty.SCALE_Y)) {
            renderParams.scale(getValue(AnimatorProperty.SCALE_X, progress, direction),
                    getValue(AnimatorProperty.SCALE_Y, progress, direction), scaleCx, scaleCy);
        }
        if (hasProperty(AnimatorProperty.ROTATE)) {
            renderParams.rotate(getValue(AnimatorProperty.ROTATE, progress, direction), rotateCx, rotateCy);
        }
        if (hasProperty(AnimatorProperty.OPACITY)) {
            // The value is the opacity taken away, in percent.
            renderParams.fade(100f - getValue(AnimatorProperty.OPACITY, progress, direction));
        }
        // As with opacity, the value is the amount taken away, so a desaturate of 30 passes 70 to
        // the filter.
        if (hasProperty(AnimatorProperty.DESATURATE)) {
            renderParams.applyFilter(org.lansaza.lib.options.AnimationFilter.DESATURATE,
                    100f - getValue(AnimatorProperty.DESATURATE, progress, direction));
        }
    }

    /**
     * @return the key frames as a JSON array, in position order
     */
    public JsonArray toJson() {
        JsonArray array = new JsonArray();
        for (AnimatorAction action : actions) {
            array.add(AppContext.getGson().toJsonTree(action));
        }
        return array;
    }
}
