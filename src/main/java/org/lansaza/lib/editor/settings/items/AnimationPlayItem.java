/*
 * Presents one numbered animation slot of an AnimationModule as a settings row with a play icon.
 * createPreferenceView builds the row with the slot number as a provisional title, and
 * onBindCustom then replaces icon and title with those of the module's animation type and hands
 * the preference the module and index it should play.
 */
package org.lansaza.lib.editor.settings.items;

import androidx.annotation.NonNull;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import java.util.List;

import org.lansaza.lib.R;
import org.lansaza.lib.editor.preference.AnimationPreference;
import org.lansaza.lib.editor.settings.BaseRListPrefFragment;
import org.lansaza.lib.render.AnimationModule;
import org.lansaza.lib.utils.UnitHelper;

public class AnimationPlayItem extends BaseSettingItem<AnimationPlayItem, AnimationPreference> {

    private final AnimationModule animationModule;
    private final int index;

    public AnimationPlayItem(@NonNull BaseRListPrefFragment parent, @NonNull AnimationModule module, int index) {
        // The key is the slot index as text, so two items for the same index share a key.
        super(parent, String.valueOf(index));
        this.animationModule = module;
        this.index = index;
    }

    @NonNull
    @Override
    public AnimationPreference createPreferenceView() {
        return createPreference().createAnimationPreference(getKey())
            .setIcon(CommunityMaterial.Icon.cmd_youtube_play)
            .setTitle2(String.valueOf(index))
            .setWidth(UnitHelper.dpToPx(130.0F, getContext()));
    }

    @Override
    protected void onBindCustom(PrefViewHolder holder, List<Object> payloads) {
        ((AnimationPreference) holder.getPreference())
            .setTitle2(animationModule.getType().label(holder.itemView.getContext()))
            .setIcon(animationModule.getType().getIcon())
            .setAnimationModule(animationModule)
            .setAnimationIndex(index);

    }

    @Override
    public int getType() {
        // Uses a fixed resource id as the view type rather than one drawn from IdGenerator.
        return R.id.action_play;
    }
}
