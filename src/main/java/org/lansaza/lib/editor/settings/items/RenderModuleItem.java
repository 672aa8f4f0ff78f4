/*
 * Represents one RenderModule as a settings row keyed by the module id. onBindCustom fills the
 * ModulePreference with the module's icon, title and summary, and the row is never checkable or
 * reorderable whatever flags the base class holds.
 */
package org.lansaza.lib.editor.settings.items;

import androidx.annotation.NonNull;

import java.util.List;

import org.lansaza.lib.editor.preference.BasePreference;
import org.lansaza.lib.editor.preference.ModulePreference;
import org.lansaza.lib.editor.settings.BaseRListPrefFragment;
import org.lansaza.lib.render.RenderModule;
import org.lansaza.lib.utils.IdGenerator;

public class RenderModuleItem extends BaseSettingItem<RenderModuleItem, BasePreference> {
    private static final int typeId = IdGenerator.nextId();

    private final RenderModule renderModule;

    /**
     * Instantiates a new RenderModuleItem.
     *
     * @param parent the fragment
     * @param module the RenderModule
     */
    public RenderModuleItem(@NonNull BaseRListPrefFragment parent, @NonNull RenderModule module) {
        super(parent, module.getId());
        this.renderModule = module;
    }

    public RenderModule getRenderModule() {
        return renderModule;
    }

    @NonNull
    @Override
    public BasePreference createPreferenceView() {
        return createPreference().createModulePreference(getKey());
    }

    @Override
    protected void onBindCustom(PrefViewHolder holder, List<Object> payloads) {
        ((ModulePreference) holder.getPreference())
            .setIcon(renderModule.getIcon())
            .setTitle2(renderModule.getTitle())
            .setDescription2(renderModule.getSummary());
    }

    @Override
    public boolean isCheckable() {
        // Fixed at false, so any checkable flag set through the base class is ignored here.
        return false;
    }

    @Override
    public int getType() {
        return typeId;
    }

    @Override
    public boolean isReorderable() {
        return false;
    }
}
