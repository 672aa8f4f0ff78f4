/*
 * Builds a render context from preset JSON with one text module that carries one animation, then
 * checks the module's view after a draw or after a touch event runs. The scroll test moves the
 * screen state's offset and reads the view's alpha. The switch test runs the module's first touch
 * event and reads whether its animation helper is running.
 */
package org.lansaza.lib.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.lansaza.lib.KContext;
import org.lansaza.lib.RenderContext;
import org.lansaza.lib.UpdateFlags;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AnimationModuleTest {

    /**
     * One text module with a SCROLL animation whose action is FADE, centred on the page.
     */
    private static final String PRESET = "{\"preset_info\":{\"version\":13},\"preset_root\":{"
            + "\"viewgroup_items\":[{\"internal_type\":\"TextModule\",\"text_expression\":\"hello\","
            + "\"internal_animations\":[{\"type\":\"SCROLL\",\"action\":\"FADE\",\"rule\":\"CENTER\",\"center\":\"CENTER\"}]}]}}";

    @Test
    public void scrollFadeFollowsThePageOffset() {
        KContext.ScreenState state = new KContext.ScreenState();
        state.setSize(400, 800);
        // Five pages at a step of 0.25 put the centre page at offset 0.5.
        state.setScreenCount(5, 1);
        RenderContext ctx = new RenderContext.RenderContextBuilder(RuntimeEnvironment.getApplication())
                .withRenderInfo(state).withPresetJson(PRESET).build();
        RootLayerModule root = (RootLayerModule) ctx.getRenderModule(null);
        RenderModule text = root.getModules()[0];
        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 800, Bitmap.Config.ARGB_8888));

        // On the centre page (offset 0.5 of 5 pages) the module is fully shown
        root.drawRootView(canvas);
        assertEquals(1f, text.getView().getAlpha(), 0.01f);

        // Half a page away it is half faded
        state.updateOffsetAndStep(0.375f, 0f, 0.25f, 0f);
        root.drawRootView(canvas);
        assertEquals(0.5f, text.getView().getAlpha(), 0.01f);
    }

    @Test
    public void switchAnimationStartsWhenATapTurnsItsGlobalOn() {
        String preset = "{\"preset_info\":{\"version\":13},\"preset_root\":{"
                + "\"globals_list\":{\"sw\":{\"type\":\"SWITCH\",\"value\":0}},"
                + "\"viewgroup_items\":[{\"internal_type\":\"TextModule\",\"text_expression\":\"hello\","
                + "\"internal_animations\":[{\"type\":\"SWITCH\",\"action\":\"FADE\",\"trigger\":\"sw\"}],"
                + "\"internal_events\":[{\"type\":\"SINGLE_TAP\",\"action\":\"SWITCH_GLOBAL\",\"switch\":\"sw\"}]}]}}";
        RenderContext ctx = new RenderContext.RenderContextBuilder(RuntimeEnvironment.getApplication())
                .withPresetJson(preset).build();
        RenderModule text = ((RootLayerModule) ctx.getRenderModule(null)).getModules()[0];
        // The switch global "sw" starts at 0, so no animation runs before the tap.
        assertFalse(text.getAnimationHelper().isRunning());

        // Runs the SINGLE_TAP event directly, with no touch position, which switches "sw", the
        // global that triggers the animation.
        text.getTouchEvents().get(0).execute3(new UpdateFlags(), null, true);
        assertTrue(text.getAnimationHelper().isRunning());
    }
}
