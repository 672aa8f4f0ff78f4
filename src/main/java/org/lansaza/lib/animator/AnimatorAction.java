/*
 * Holds one key frame, read and written by Gson. Animator2 sorts these by position and reads them
 * only through the getters. The getters turn a null property or ease, as a JSON null can leave,
 * into X_OFFSET and STRAIGHT.
 */
package org.lansaza.lib.animator;

import androidx.annotation.NonNull;

import org.lansaza.lib.options.AnimationEase;
import org.lansaza.lib.options.AnimatorProperty;

/**
 * One key frame of an advanced animation: at {@code position} percent of the animation, the
 * {@code property} reaches {@code value}, eased from the previous key frame with {@code ease}.
 * Stored as JSON through Gson by field name.
 */
public class AnimatorAction {

    /**
     * Gson builds the object through the no-arg constructor, so these defaults hold for keys
     * missing from the JSON.
     */
    private AnimatorProperty property = AnimatorProperty.X_OFFSET;
    private AnimationEase ease = AnimationEase.STRAIGHT;
    private int position = 0;
    private float value = 0f;

    public AnimatorAction() {
    }

    /**
     * A copy of the given action.
     */
    public AnimatorAction(@NonNull AnimatorAction other) {
        // Copies every field as is, nulls included, which the getters still cover.
        this.property = other.property;
        this.ease = other.ease;
        this.position = other.position;
        this.value = other.value;
    }

    @NonNull
    public AnimatorProperty getProperty() {
        return property != null ? property : AnimatorProperty.X_OFFSET;
    }

    public void setProperty(AnimatorProperty property) {
        this.property = property;
    }

    @NonNull
    public AnimationEase getEase() {
        return ease != null ? ease : AnimationEase.STRAIGHT;
    }

    public void setEase(AnimationEase ease) {
        this.ease = ease;
    }

    /**
     * @return the position in percent of the animation, 0 to 100
     */
    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        // Clamped to 0..100, so 150 stores 100 and -5 stores 0.
        this.position = Math.max(0, Math.min(100, position));
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }
}
