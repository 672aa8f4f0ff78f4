/*
 * Lists the flows of the current module and looks them up by id, but only when the module is a
 * FlowsContext. Any other module gives no rows, and getFlow returns null for it. Each FlowItem
 * receives only the flow's id, and getFlow turns such an id back into the flow.
 */
package org.lansaza.lib.editor.settings;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import org.lansaza.lib.editor.settings.items.BaseSettingItem;
import org.lansaza.lib.editor.settings.items.FlowItem;
import org.lansaza.lib.render.FlowsContext;
import org.lansaza.lib.render.flows.RenderFlow;

/**
 * The flows page of a layer: a row for each of the layer's flows, which opens the flow editor.
 */
public class FlowRListPrefFragment extends BaseRListPrefFragment {

    @Override
    protected List<BaseSettingItem> createItems() {
        List<BaseSettingItem> items = new ArrayList<>();
        if (getModule() instanceof FlowsContext) {
            for (RenderFlow flow : ((FlowsContext) getModule()).getFlows()) {
                items.add(new FlowItem(this, flow.getId()));
            }
        }
        return items;
    }

    /**
     * The flow of the layer with this id, or null.
     */
    @Nullable
    public RenderFlow getFlow(String id) {
        return getModule() instanceof FlowsContext ? ((FlowsContext) getModule()).getFlow(id) : null;
    }
}
