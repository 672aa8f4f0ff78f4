/*
 * Builds a preset with one text module and checks that the spec its module answers lists
 * text_expression and position_anchor among the keys of its settings.
 */
package org.lansaza.lib.render.spec.model;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.lansaza.lib.RenderContext;
import org.lansaza.lib.render.RenderModule;
import org.lansaza.lib.render.RootLayerModule;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SpecRegistryTest {

    private static final String PRESET = "{\"preset_info\":{\"version\":13},\"preset_root\":{"
            + "\"viewgroup_items\":[{\"internal_type\":\"TextModule\",\"text_expression\":\"hello\"}]}}";

    @Test
    public void textModuleSpecListsItsTextSetting() {
        RenderContext ctx = new RenderContext.RenderContextBuilder(RuntimeEnvironment.getApplication())
                .withPresetJson(PRESET).build();
        RenderModule text = ((RootLayerModule) ctx.getRenderModule(null)).getModules()[0];
        ModuleSpec spec = text.getSpec();

        List<String> keys = new ArrayList<>();
        // Gathers every setting's key so a failing assert prints the whole list.
        for (ModuleSetting<?> setting : spec.getSettings()) {
            keys.add(setting.getKeyValue());
        }
        assertTrue(keys.toString(), keys.contains("text_expression"));
        assertTrue(keys.toString(), keys.contains("position_anchor"));
    }
}
