/*
 * Shows one animation entry of a list as a read-only row and opens the animation editor for that
 * entry on click. The caller supplies the module, whose action label becomes the row text, and the
 * entry index, which is passed to the editor. setAnimationModule refreshes the row, but
 * setAnimationIndex does not, so the index only matters by the time the row is clicked.
 */
package org.lansaza.lib.editor.preference;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import org.lansaza.lib.editor.AnimationEditorFragment;
import org.lansaza.lib.editor.settings.BasePrefFragment;
import org.lansaza.lib.options.AnimationType;
import org.lansaza.lib.AppResources;
import org.lansaza.lib.render.AnimationModule;

@SuppressLint("ViewConstructor")
public final class AnimationPreference
        extends BasePreference<AnimationPreference>
        implements View.OnClickListener {

    /**
     * Argument key under which the editor receives the index; onValueAction writes the same string
     * literally.
     */
    public static final String ANIMATION_INDEX_ARG = "org.lansaza.args.editor.ANIMATION_INDEX";

    private AnimationModule animationModule;
    private TextView valueView;
    /**
     * Stays 0 until setAnimationIndex is called, so an unset row opens the editor on the first
     * entry.
     */
    private int animationIndex;

    public AnimationPreference(@NonNull BasePrefFragment fragment,
                               @NonNull String preferenceKey) {
        super(fragment, preferenceKey);
        valueView = findViewById(AppResources.IdRes.value);
    }

    @Override
    public boolean isValueEditable() {
        return false;
    }

    @Override
    public boolean isValueClickable() {
        return false;
    }

    public AnimationPreference setAnimationModule(AnimationModule animationModule) {
        this.animationModule = animationModule;
        // Refresh right away so the label follows the new module.
        invalidate();
        return this;

    }

    public AnimationPreference setAnimationIndex(int index) {
        this.animationIndex = index;
        return this;
    }

    @Override
    protected CharSequence getDisplayValue() {
        // A null module or a DISABLED type shows an empty value instead of an action label.
        if (animationModule != null && animationModule.getType() != AnimationType.DISABLED) {
            return animationModule.getAction().label(getContext());
        }
        return "";
    }

    @Override
    public void invalidate() {
        // Guarded so a refresh before the value view has been looked up leaves the text alone and
        // still reaches the superclass.
        if (valueView!=null) {
            valueView.setText(getDisplayValue());
        }
        super.invalidate();
    }

    @Override
    protected void onValueAction(int which) {
        // The editor learns which entry to edit only through this int argument.
        createEditorBuilder(AnimationEditorFragment.class)
                .putInt("org.lansaza.args.editor.ANIMATION_INDEX", animationIndex)
                .create()
                .show();
    }
}
