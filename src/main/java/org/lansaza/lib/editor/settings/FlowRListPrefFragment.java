package org.lansaza.lib.editor.settings;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import org.lansaza.lib.editor.settings.items.BaseSettingItem;
import org.lansaza.lib.render.FlowsContext;
import org.lansaza.lib.render.flows.RenderFlow;

/**
 * The flows page of a layer. Only what the preferences call is here so far: its rows (the
 * layer's flows) are not listed yet.
 */
public class FlowRListPrefFragment extends BaseRListPrefFragment {

    @Override
    protected List<BaseSettingItem> createItems() {
        return new ArrayList<>();
    }

    /**
     * The flow of the layer with this id, or null.
     */
    @Nullable
    public RenderFlow getFlow(String id) {
        return getModule() instanceof FlowsContext ? ((FlowsContext) getModule()).getFlow(id) : null;
    }
}
