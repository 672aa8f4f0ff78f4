/*
 * Checks three settings pages of the editor: the root's background page, a shape's fx page and a
 * progress module's page. Each test writes a preset with given root settings and items to local
 * config storage, opens the editor on it as the app does through openEditor, and then shows one
 * page. Each page lists certain preference keys, and picking an option updates the module's
 * setting and changes which keys are listed. Editor singletons are dropped before each test and
 * closed with the controller after it.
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
import static org.lansaza.lib.editor.settings.ModulePagesTest.rows;

import android.content.Context;
import android.content.Intent;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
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
import org.lansaza.lib.options.BackgroundType;
import org.lansaza.lib.options.Gradient;
import org.lansaza.lib.options.Progress;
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
 * The background page of the preset's root, the fx page of a shape and the progress page of a
 * progress module: each lists its settings, and picking an option on it changes the module and
 * shows the rows that the option brings.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// A sandbox of its own (another instrumentation) for the editor's static state.
@Config(instrumentedPackages = "org.lansaza.lib.editor.formula")
public class BackgroundFxProgressPagesTest {

    private ActivityController<EditorActivity> controller;
    private EditorActivity editor;

    @Before
    public void dropEditorSingletons() throws Exception {
        // Runs before any activity is built, so each test starts from fresh editor singletons.
        EditorSingletons.drop();
    }

    @After
    public void closeEditor() throws Exception {
        // Tears down the activity that the test opened, together with the editor singletons.
        EditorSingletons.close(controller);
    }

    /** Opens the editor on a root with the given settings and items, as the app starts it. */
    private RootLayerModule openEditor(String rootSettings, String items) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Built anew on each call, but the same default variant and 0 give the same config file
        // every time.
        SpaceId space = new SpaceId(BuildEnv.getDefaultVariant(), 0);
        try (OutputStream out = LocalConfigProvider.HELPER.openOutputStream(context, "config", space.getDisplayName())) {
            // rootSettings goes straight before viewgroup_items, so when not empty it must end
            // with a comma; items is the array's contents, for example "" for no modules.
            out.write(("{\"preset_info\":{\"title\":\"Pages\"},\"preset_root\":{\"internal_type\":\"RootLayerModule\","
                    + rootSettings + "\"viewgroup_items\":[" + items + "]}}").getBytes(StandardCharsets.UTF_8));
        }
        Intent intent = AppContext.getEditorIntent(context, space);
        controller = Robolectric.buildActivity(EditorActivity.class, intent).setup();
        editor = controller.get();
        // The window title turns to "Pages" once the preset is loaded; only then is the root read
        // from the editor instance.
        await(() -> editor.getTitle() != null && "Pages".equals(editor.getTitle().toString()));
        return (RootLayerModule) EditorInstance.getInstance(editor).getRenderModule(null);
    }

    @Test
    public void backgroundPageListsItsSettingsAndAnImageTypeShowsTheImageRows() throws Exception {
        // A root with a SOLID background and no modules.
        RootLayerModule root = openEditor("\"background_type\":\"SOLID\",", "");
        // The root's pager also holds its layer list, which is not built yet: the editor shows
        // the background page alone, as the pager makes it.
        editor.openFragment(BackgroundPrefFragment.class, root)
                .putArg("org.lansaza.args.editor.PREF_KEY", "background").show();
        // Lets the fragment transaction run so the container holds the page.
        ShadowLooper.idleMainLooper();
        // Here the page itself is the container's fragment, not a child of a pager.
        BackgroundPrefFragment page = (BackgroundPrefFragment) editor.getSupportFragmentManager()
                .findFragmentById(R.id.editor_container);
        List<String> keys = keys(page);
        assertTrue(keys.toString(), keys.containsAll(Arrays.asList("background_type", "background_color")));
        // A SOLID background lists the color row but no bitmap row.
        assertFalse(keys.toString(), keys.contains("background_bitmap"));

        // Picking IMAGE sets the enum on the root and swaps the color row for the image rows.
        pick(page, "background_type", BackgroundType.IMAGE.label(editor));
        assertEquals(BackgroundType.IMAGE, root.getEnum(BackgroundType.class, "background_type"));
        keys = keys(page);
        assertTrue(keys.toString(), keys.containsAll(Arrays.asList("background_bitmap", "background_scroll", "background_filter")));
        assertFalse(keys.toString(), keys.contains("background_color"));
    }

    @Test
    public void fxPageListsItsSettingsAndAGradientShowsItsColor() throws Exception {
        // A bare shape with no fx settings, so no gradient is set and its color row is absent.
        RootLayerModule root = openEditor("", "{\"internal_type\":\"ShapeModule\"}");
        RenderModule shape = root.getModules()[0];
        FxPrefFragment page = openPage(editor, shape, FxPrefFragment.class);
        List<String> keys = keys(page);
        assertTrue(keys.toString(), keys.containsAll(Arrays.asList("fx_mask", "fx_gradient", "fx_shadow")));
        assertFalse(keys.toString(), keys.contains("fx_gradient_color"));

        // A horizontal gradient brings in the gradient color row.
        pick(page, "fx_gradient", Gradient.HORIZONTAL.label(editor));
        assertEquals(Gradient.HORIZONTAL, shape.getEnum(Gradient.class, "fx_gradient"));
        assertTrue(keys(page).contains("fx_gradient_color"));
    }

    @Test
    public void progressPageListsItsSettingsAndACustomSourceShowsItsLevels() throws Exception {
        RootLayerModule root = openEditor("", "{\"internal_type\":\"ProgressModule\"}");
        RenderModule progress = root.getModules()[0];
        ProgressPrefFragment page = openPage(editor, progress, ProgressPrefFragment.class);
        List<String> keys = keys(page);
        assertTrue(keys.toString(), keys.containsAll(Arrays.asList("progress_progress", "progress_mode")));
        assertFalse(keys.toString(), keys.contains("progress_level"));

        // A custom source brings in min, max and level rows.
        pick(page, "progress_progress", Progress.CUSTOM.label(editor));
        assertEquals(Progress.CUSTOM, progress.getEnum(Progress.class, "progress_progress"));
        assertTrue(keys(page).containsAll(Arrays.asList("progress_min", "progress_max", "progress_level")));
    }

    /** The level's bounds follow the maximum: raising the maximum lets the level go past the old one. */
    @Test
    public void progressLevelFollowsAChangedMaximum() throws Exception {
        // The level starts at the maximum, both 100.
        RootLayerModule root = openEditor("", "{\"internal_type\":\"ProgressModule\",\"progress_progress\":\"CUSTOM\","
                + "\"progress_max\":100,\"progress_level\":100}");
        RenderModule progress = root.getModules()[0];
        ProgressPrefFragment page = openPage(editor, progress, ProgressPrefFragment.class);
        // At its maximum of 100, add leaves the level at 100.
        row(page, "progress_level").findViewById(R.id.action_add).performClick();
        assertEquals(100f, progress.getFloat("progress_level"), 0f);

        // One add raises the maximum from 100 to 101; idling lets the level row take up the new
        // bound.
        row(page, "progress_max").findViewById(R.id.action_add).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(101f, progress.getFloat("progress_max"), 0f);
        // Now add moves the level from 100 to 101, the new maximum.
        row(page, "progress_level").findViewById(R.id.action_add).performClick();
        assertEquals(101f, progress.getFloat("progress_level"), 0f);
    }
}
