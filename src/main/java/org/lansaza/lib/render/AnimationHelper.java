/*
 * Builds one AnimationModule for each JSON object in a module's animation array, skipping nulls
 * and non-objects. It then forwards each render-cycle call to all of them in array order.
 * needsUpdate checks triggers and fillUsedFlags gathers what the animations depend on. apply hands
 * the same render params and view to each animation in turn.
 */
package org.lansaza.lib.render;

import android.view.View;

import androidx.annotation.NonNull;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;

import org.lansaza.lib.FeatureFlags;
import org.lansaza.lib.KContext;
import org.lansaza.lib.UpdateFlags;
import org.lansaza.lib.render.view.RenderParams;

/**
 * The animations of one module, built from its JSON array; applies them all in order while the
 * module view is drawn.
 */
public class AnimationHelper {

    /**
     * Filled only in the constructor; getAnimations returns this list itself rather than a copy,
     * so callers that change it change what is applied.
     */
    private final List<AnimationModule> animations = new ArrayList<>();

    public AnimationHelper(@NonNull KContext context, @NonNull JsonArray json) {
        for (JsonElement element : json) {
            // Nulls and non-object entries such as a stray number are dropped silently, so list
            // positions can differ from positions in the JSON array.
            if (element != null && element.isJsonObject()) {
                animations.add(new AnimationModule(context, element.getAsJsonObject()));
            }
        }
    }

    /**
     * @return the animations, in the order they apply
     */
    public List<AnimationModule> getAnimations() {
        return animations;
    }

    /**
     * @return true when any animation is playing
     */
    public boolean isRunning() {
        // Stops at the first running animation; an empty list gives false.
        for (AnimationModule animation : animations) {
            if (animation.isRunning()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks every trigger against the given update.
     *
     * @return true when any animation started or changed direction
     */
    public boolean needsUpdate(@NonNull UpdateFlags flags) {
        boolean result = false;
        for (AnimationModule animation : animations) {
            // Every trigger is checked, not only up to the first that fires.
            result |= animation.checkTrigger(flags);
        }
        return result;
    }

    /**
     * Adds the update flags and features all animations depend on.
     */
    public void fillUsedFlags(@NonNull UpdateFlags flags, @NonNull FeatureFlags featureFlags) {
        // Every animation adds into the same two flag objects, so the result is the union over all
        // animations.
        for (AnimationModule animation : animations) {
            animation.collectUpdateFlags(flags, featureFlags);
        }
    }

    /**
     * Applies every animation to the given params for the given view.
     */
    public void apply(@NonNull RenderParams renderParams, @NonNull View target) {
        // The same params object reaches each animation in list order, so the array order is the
        // order of application.
        for (AnimationModule animation : animations) {
            animation.apply(renderParams, target);
        }
    }
}
