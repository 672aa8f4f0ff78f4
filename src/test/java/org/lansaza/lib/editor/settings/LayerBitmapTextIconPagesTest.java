/*
 * Drives four module settings pages in the editor under Robolectric: a komponent's layer page, an
 * image's bitmap page, a curved text's text page and a font icon's icon page. Each test writes a
 * preset whose root holds one module of the given JSON, starts the editor, and takes that module
 * from the root. It then opens the page with the shared helpers from ModulePagesTest, checks the
 * listed row keys, and acts on one row. Finally it asserts the change on the module itself. The
 * editor singletons are dropped before each test and the activity controller is closed after it.
 */
package org.lansaza.lib.editor.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.lansaza.lib.editor.settings.ModulePagesTest.await;
import static org.lansaza.lib.editor.settings.ModulePagesTest.keys;
import static org.lansaza.lib.editor.settings.ModulePagesTest.openPage;
import static org.lansaza.lib.editor.settings.ModulePagesTest.pick;
import static org.lansaza.lib.editor.settings.ModulePagesTest.row;

import android.content.Context;
import android.widget.TextView;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lansaza.config.BuildEnv;
import org.lansaza.config.SpaceId;
import org.lansaza.config.provider.LocalConfigProvider;
import org.lansaza.lib.AppContext;
import org.lansaza.lib.R;
import org.lansaza.lib.editor.EditorActivity;
import org.lansaza.lib.editor.EditorInstance;
import org.lansaza.lib.editor.EditorSingletons;
import org.lansaza.lib.options.BitmapMode;
import org.lansaza.lib.options.TextFilter;
import org.lansaza.lib.render.RenderModule;
import org.lansaza.lib.render.RootLayerModule;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The layer page of a komponent, the bitmap page of an image, the text page of a curved text and
 * the icon page of a font icon: each opens among its module's pages, lists the settings of its
 * section, and a row changes the module.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// A sandbox of its own (another instrumentation) for the editor's static state.
@Config(instrumentedPackages = "org.lansaza.lib.editor.layer")
public class LayerBitmapTextIconPagesTest {

    private ActivityController<EditorActivity> controller;
    private EditorActivity editor;

    @Before
    public void dropEditorSingletons() throws Exception {
        // Each test starts without the editor's singletons, so none reads state or files made for
        // an earlier test's application.
        EditorSingletons.drop();
    }

    @After
    public void closeEditor() throws Exception {
        // Closes the editor through the singletons helper after each test, using the controller
        // set by openEditor.
        EditorSingletons.close(controller);
    }

    /** Opens the editor on a preset holding the given module, as the app starts it; returns the module. */
    private RenderModule openEditor(String module) throws Exception {
        // The given module JSON becomes the only entry of the root's viewgroup_items. Once the
        // title shows "Pages", the loaded root's first module is that module.
        Context context = RuntimeEnvironment.getApplication();
        SpaceId space = new SpaceId(BuildEnv.getDefaultVariant(), 0);
        try (OutputStream out = LocalConfigProvider.HELPER.openOutputStream(context, "config", space.getDisplayName())) {
            out.write(("{\"preset_info\":{\"title\":\"Pages\"},\"preset_root\":{\"internal_type\":\"RootLayerModule\","
                    + "\"viewgroup_items\":[" + module + "]}}").getBytes(StandardCharsets.UTF_8));
        }
        controller = Robolectric.buildActivity(EditorActivity.class, AppContext.getEditorIntent(context, space)).setup();
        editor = controller.get();
        // The title becomes the preset title only after the asynchronous load, so waiting for it
        // ensures getRenderModule returns the loaded root.
        await(() -> editor.getTitle() != null && "Pages".equals(editor.getTitle().toString()));
        return ((RootLayerModule) EditorInstance.getInstance(editor).getRenderModule(null)).getModules()[0];
    }

    /** Clicks the row's + button, as a user raises a number. */
    private static void raise(BaseRListPrefFragment page, String key) {
        // The + button raises the value by one step; the looper is idled so posted updates reach
        // the module before the caller reads it.
        row(page, key).findViewById(R.id.action_add).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aKomponentsLayerPageListsItsSettingsAndScalesIt() throws Exception {
        RenderModule komponent = openEditor("{\"internal_type\":\"KomponentModule\"}");
        LayerPrefFragment page = openPage(editor, komponent, LayerPrefFragment.class);
        List<String> keys = keys(page);
        assertTrue(keys.toString(), keys.containsAll(Arrays.asList("config_visible", "config_scale_value",
                "config_location", "config_tz")));
        // The layer page of a komponent leaves out the stacking setting, even though it lists the
        // others.
        assertFalse(keys.toString(), keys.contains("config_stacking"));

        // The preset sets no scale, and one + click gives 101, so the scale starts from 100.
        raise(page, "config_scale_value");
        assertEquals(101f, komponent.getFloat("config_scale_value"), 0f);
    }

    @Test
    public void anImagesBitmapPageListsItsSettingsAndAVectorModeShowsTheVectorPicker() throws Exception {
        RenderModule image = openEditor("{\"internal_type\":\"BitmapModule\"}");
        BitmapPrefFragment page = openPage(editor, image, BitmapPrefFragment.class);
        List<String> keys = keys(page);
        assertTrue(keys.toString(), keys.containsAll(Arrays.asList("bitmap_mode", "bitmap_bitmap",
                "bitmap_scale_mode", "bitmap_filter", "bitmap_rmbg")));
        // The SVG picker is hidden while the image is in a non-vector mode.
        assertFalse(keys.toString(), keys.contains("bitmap_svg"));

        // The mode row offers the modes; picking one sets it and shows its picker
        pick(page, "bitmap_mode", BitmapMode.VECTOR.label(editor));
        // Picking the vector label sets the enum on the module. The page's rows are then read
        // again because the listed keys change with the mode.
        assertEquals(BitmapMode.VECTOR, image.getEnum(BitmapMode.class, "bitmap_mode"));
        keys = keys(page);
        // In vector mode the SVG row replaces the bitmap row.
        assertTrue(keys.toString(), keys.contains("bitmap_svg"));
        assertFalse(keys.toString(), keys.contains("bitmap_bitmap"));
    }

    @Test
    public void aCurvedTextsTextPageListsItsSettingsAndPicksAFilterSet() throws Exception {
        RenderModule text = openEditor("{\"internal_type\":\"CurvedTextModule\"}");
        CurvedTextPrefFragment page = openPage(editor, text, CurvedTextPrefFragment.class);
        List<String> keys = keys(page);
        assertTrue(keys.toString(), keys.containsAll(Arrays.asList("text_expression", "text_family",
                "text_size", "text_mode", "text_filter", "text_angle", "text_skew")));

        // The filter row holds a set: with none picked it says so, and a picked filter joins it
        TextView filter = row(page, "text_filter").findViewById(R.id.value);
        assertEquals(editor.getString(R.string.action_none), filter.getText().toString());
        pick(page, "text_filter", TextFilter.UP.label(editor));
        // The picked filter is stored as an EnumSet holding only UP.
        assertEquals(EnumSet.of(TextFilter.UP), text.getEnumSet(TextFilter.class, "text_filter"));
    }

    @Test
    public void aFontIconsIconPageListsItsSettingsAndSizesIt() throws Exception {
        // The preset gives the icon a size of 80, so one + click must give 81.
        RenderModule icon = openEditor("{\"internal_type\":\"FontIconModule\",\"icon_size\":80}");
        FontIconPrefFragment page = openPage(editor, icon, FontIconPrefFragment.class);
        List<String> keys = keys(page);
        assertTrue(keys.toString(), keys.containsAll(Arrays.asList("icon_set", "icon_icon", "icon_size",
                "icon_rotate_mode")));
        // With no icon named in the preset, the icon row's value reads "Star".
        assertEquals("Star", ((TextView) row(page, "icon_icon").findViewById(R.id.value)).getText().toString());

        raise(page, "icon_size");
        assertEquals(81f, icon.getFloat("icon_size"), 0f);
    }
}
