/*
 * Shows four arrow buttons that nudge a chosen set of modules inside the page's module, which must
 * be a LayerModule. Each click looks the ids up again and adds the arrow's step to the position
 * offsets of every module it finds, so nothing is cached between clicks.
 */
package org.lansaza.lib.editor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.typeface.IIcon;

import java.util.ArrayList;
import java.util.List;

import org.lansaza.lib.render.LayerModule;
import org.lansaza.lib.render.RenderModule;
import org.lansaza.lib.utils.ThemeAttributes;

/**
 * Edits several modules of a layer at once, those whose ids are in
 * {@code org.lansaza.args.editor.MODULE_IDS}: each arrow moves all of them one step that way, by
 * their position offsets.
 */
public class ModuleMassEditFragment extends ModuleEditorFragment {

    /** The modules of the layer that are edited; ids that the layer lacks are left out. */
    @NonNull
    private List<RenderModule> getEditedModules() {
        List<RenderModule> modules = new ArrayList<>();
        String[] ids = getArguments() != null ? getArguments().getStringArray("org.lansaza.args.editor.MODULE_IDS") : null;
        // With no ids, or when the page's module is not a layer, the list is empty and the arrows
        // do nothing.
        if (ids != null && getModule() instanceof LayerModule) {
            for (String id : ids) {
                RenderModule module = ((LayerModule) getModule()).findModuleById(id);
                if (module != null) {
                    modules.add(module);
                }
            }
        }
        return modules;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout arrows = new LinearLayout(inflater.getContext());
        arrows.setOrientation(LinearLayout.HORIZONTAL);
        addArrow(arrows, CommunityMaterial.Icon.cmd_arrow_left, -1, 0);
        // Up is a negative y step and down a positive one, so y offsets grow downward.
        addArrow(arrows, CommunityMaterial.Icon.cmd_arrow_up, 0, -1);
        addArrow(arrows, CommunityMaterial.Icon.cmd_arrow_down, 0, 1);
        addArrow(arrows, CommunityMaterial.Icon.cmd_arrow_right, 1, 0);
        return arrows;
    }

    private void addArrow(@NonNull LinearLayout arrows, @NonNull IIcon icon, int dx, int dy) {
        ImageButton button = new ImageButton(arrows.getContext());
        button.setImageDrawable(ThemeAttributes.INSTANCE.createIcon(icon, arrows.getContext()));
        // Each button captures its own step, so every click repeats the same move.
        button.setOnClickListener(v -> moveModules(dx, dy));
        // Zero width with weight 1 gives the four buttons equal shares of the row.
        arrows.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
    }

    /** Moves every edited module by the step, in offset units. */
    private void moveModules(int dx, int dy) {
        for (RenderModule module : getEditedModules()) {
            // Adds to the current value, so a right click on an offset of 2.5 gives 3.5. Both x
            // and y are read and written back, even when one step is zero.
            module.setValue("position_offset_x", module.getFloat("position_offset_x") + dx);
            module.setValue("position_offset_y", module.getFloat("position_offset_y") + dy);
        }
    }
}
