/*
 * Checks that SWITCH_GLOBAL touch events change a global and that a text module whose formula
 * reads the global follows the change. One test taps through TouchListener at the text's centre.
 * The other runs a module's events directly to step a LIST global forward and back.
 */
package org.lansaza.lib.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.lansaza.lib.RenderContext;
import org.lansaza.lib.UpdateFlags;
import org.lansaza.lib.options.TouchType;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TouchEventTest {

    /**
     * A switch global "sw" starting at 0, and a large text showing it, with a single tap that
     * switches it.
     */
    private static final String PRESET = "{\"preset_info\":{\"version\":13},\"preset_root\":{"
            + "\"globals_list\":{\"sw\":{\"type\":\"SWITCH\",\"value\":0}},"
            + "\"viewgroup_items\":[{\"internal_type\":\"TextModule\",\"text_expression\":\"$gv(sw)$\",\"text_size\":100,"
            + "\"internal_events\":[{\"type\":\"SINGLE_TAP\",\"action\":\"SWITCH_GLOBAL\",\"switch\":\"sw\"}]}]}}";

    @Test
    public void tapSwitchesTheGlobalAndTheTextThatReadsIt() {
        RenderContext ctx = new RenderContext.RenderContextBuilder(RuntimeEnvironment.getApplication())
                .withPresetJson(PRESET).build();
        RootLayerModule root = (RootLayerModule) ctx.getRenderModule(null);
        TextModule text = (TextModule) root.getModules()[0];
        // The text shows the global's starting value before any tap.
        assertEquals("0", text.getSummary());

        UpdateFlags flags = new UpdateFlags();
        View view = text.getView();
        // The centre of the text's view; its left and top are relative to the root layer, and
        // these are the coordinates onTouch is given.
        int x = view.getLeft() + view.getWidth() / 2, y = view.getTop() + view.getHeight() / 2;
        TouchListener listener = new TouchListener(ctx);
        // onTouch answers true when the tap reaches an event.
        assertTrue(listener.onTouch(x, y, TouchType.SINGLE_TAP, flags));

        assertEquals("1", String.valueOf(root.getGlobalValue("sw")));
        assertEquals("1", text.getSummary());
        // A second tap turns the switch off again
        assertTrue(listener.onTouch(x, y, TouchType.SINGLE_TAP, flags));
        assertEquals("0", text.getSummary());
    }

    @Test
    public void listGlobalStepsAndWrapsBothWays() {
        // LIST global "mode" starts at "c" of the entries a,b,c. The tap steps to the next entry,
        // and the long press with switch_list PREV steps to the previous one.
        String preset = "{\"preset_info\":{\"version\":13},\"preset_root\":{"
                + "\"globals_list\":{\"mode\":{\"type\":\"LIST\",\"value\":\"c\",\"entries\":\"a,b,c\"}},"
                + "\"viewgroup_items\":[{\"internal_type\":\"TextModule\",\"text_expression\":\"$gv(mode)$\",\"internal_events\":["
                + "{\"type\":\"SINGLE_TAP\",\"action\":\"SWITCH_GLOBAL\",\"switch\":\"mode\"},"
                + "{\"type\":\"LONG_PRESS\",\"action\":\"SWITCH_GLOBAL\",\"switch\":\"mode\",\"switch_list\":\"PREV\"}]}]}}";
        RenderContext ctx = new RenderContext.RenderContextBuilder(RuntimeEnvironment.getApplication())
                .withPresetJson(preset).build();
        RenderModule text = ((RootLayerModule) ctx.getRenderModule(null)).getModules()[0];
        TouchEvent next = text.getTouchEvents().get(0), previous = text.getTouchEvents().get(1);

        // From "c", the last entry, the next step wraps around to "a".
        next.execute3(new UpdateFlags(), null, true);
        assertEquals("a", text.getSummary());
        // From "a", the first entry, the previous step wraps around to "c", and a second previous
        // step gives "b".
        previous.execute3(new UpdateFlags(), null, true);
        assertEquals("c", text.getSummary());
        previous.execute3(new UpdateFlags(), null, true);
        assertEquals("b", text.getSummary());
    }
}
