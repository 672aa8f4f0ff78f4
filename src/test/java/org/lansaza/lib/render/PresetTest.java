package org.lansaza.lib.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.lansaza.lib.KContext;
import org.lansaza.lib.RenderContext;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PresetTest {

    /** A layer holding a text module with a formula, a shape and a progress module. */
    static final String JSON = "{\"preset_info\":{\"version\":13},\"preset_root\":{\"internal_type\":\"RootLayerModule\","
            + "\"viewgroup_items\":[{\"internal_type\":\"OverlapLayerModule\",\"viewgroup_items\":["
            + "{\"internal_type\":\"TextModule\",\"position_anchor\":\"TOPLEFT\",\"text_expression\":\"x\","
            + "\"internal_toggles\":{\"text_expression\":10},\"internal_formulas\":{\"text_expression\":\"$tc(up, hello)$\"},"
            + "\"text_size\":40,\"paint_color\":\"#FFFF0000\"},"
            + "{\"internal_type\":\"ShapeModule\",\"position_anchor\":\"CENTER\",\"paint_color\":\"#FF00FF00\"},"
            + "{\"internal_type\":\"ProgressModule\",\"position_anchor\":\"BOTTOMRIGHT\"}]}]}}";

    static RenderContext load(String json) {
        KContext.ScreenState screen = new KContext.ScreenState();
        screen.setSize(400, 400);
        return new RenderContext.RenderContextBuilder(RuntimeEnvironment.getApplication())
                .withRenderInfo(screen).withPresetJson(json).build();
    }

    @Test
    public void loadsAndRendersTextShapeAndProgress() {
        RootLayerModule root = (RootLayerModule) load(JSON).getRenderModule(null);
        LayerModule layer = (LayerModule) root.getModules()[0];
        assertEquals(3, layer.getModuleCount());
        root.update(org.lansaza.lib.UpdateFlags.ALL);
        root.relayout();
        Bitmap bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        root.drawRootView(new Canvas(bitmap));

        assertEquals("HELLO", ((TextModule) layer.getModules()[0]).getSummary());
        for (int i = 0; i < 3; i++) {
            assertTrue("module " + i + " is blank", drawnIn(bitmap, layer.getModules()[i].getView()));
        }
    }

    /** True when some pixel inside the view's bounds on the root is not transparent. */
    static boolean drawnIn(Bitmap bitmap, View view) {
        Rect r = new Rect(0, 0, view.getWidth(), view.getHeight());
        int[] xy = new int[2];
        for (View v = view; v != null && v.getParent() instanceof View; v = (View) v.getParent()) {
            xy[0] += v.getLeft();
            xy[1] += v.getTop();
        }
        r.offset(xy[0], xy[1]);
        for (int x = Math.max(0, r.left); x < Math.min(bitmap.getWidth(), r.right); x++) {
            for (int y = Math.max(0, r.top); y < Math.min(bitmap.getHeight(), r.bottom); y++) {
                if (bitmap.getPixel(x, y) != 0) {
                    return true;
                }
            }
        }
        return false;
    }
}
