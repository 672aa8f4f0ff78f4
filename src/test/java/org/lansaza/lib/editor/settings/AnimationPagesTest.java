/*
 * Drives the editor activity under Robolectric with native graphics through a text module's
 * animation list and one animation's own page, checking the module's animations, the drawn preview
 * and the preset written back to local config storage. Each test writes a preset to the space's
 * config file and opens the editor on that module's pages through openTextPages. The page helper
 * then switches the editor's pager to a titled tab and returns its resumed fragment. Editor
 * singletons are dropped before each test and closed with the controller after it, so tests share
 * no editor state.
 */
package org.lansaza.lib.editor.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.lansaza.lib.editor.settings.ModulePagesTest.await;
import static org.lansaza.lib.editor.settings.ModulePagesTest.pick;
import static org.lansaza.lib.editor.settings.ModulePagesTest.row;
import static org.lansaza.lib.editor.settings.ModulePagesTest.rows;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lansaza.config.BuildEnv;
import org.lansaza.config.SpaceId;
import org.lansaza.config.provider.LocalConfigProvider;
import org.lansaza.lib.AppContext;
import org.lansaza.lib.R;
import org.lansaza.lib.editor.AnimationEditorFragment;
import org.lansaza.lib.editor.EditorActivity;
import org.lansaza.lib.editor.EditorInstance;
import org.lansaza.lib.editor.EditorSingletons;
import org.lansaza.lib.editor.ModuleSettingsFragment;
import org.lansaza.lib.options.AnimationAction;
import org.lansaza.lib.options.AnimationType;
import org.lansaza.lib.render.RenderModule;
import org.lansaza.lib.render.RootLayerModule;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * A text module's Animation tab in the editor: its add action lists a new animation, whose row
 * opens the page of that animation; there a fade on scroll is picked and its amount changed, and
 * the preview and the saved preset follow; deleting selected rows removes their animations and
 * keeps the others.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// A sandbox of its own (another instrumentation), apart from the other editor tests
@Config(instrumentedPackages = "org.lansaza.lib.editor.animations")
public class AnimationPagesTest {

    private ActivityController<EditorActivity> controller;
    private EditorActivity editor;
    /**
     * One space for the whole test: its display name names the config file that openTextPages
     * writes and saved reads back, so both touch the same preset.
     */
    private final SpaceId space = new SpaceId(BuildEnv.getDefaultVariant(), 0);

    @Before
    public void dropEditorSingletons() throws Exception {
        // Runs before any activity is built, so each test starts from fresh editor singletons and
        // not from those a previous test left behind.
        EditorSingletons.drop();
    }

    @After
    public void closeEditor() throws Exception {
        // Tears down the activity that the test opened, together with the editor singletons.
        EditorSingletons.close(controller);
    }

    @Test
    public void anAnimationAddedOnTheAnimationTabFadesTheModuleByItsAmount() throws Exception {
        // The settings are spliced into the text module's JSON after its text, so this module
        // starts with no internal_animations entry and no rows.
        RenderModule text = openTextPages("\"position_anchor\":\"CENTER\",\"text_size\":40,\"paint_color\":\"#FFFF0000\"");

        // The Animation tab lists no animation; its add action lists a new one
        AnimationRListPrefFragment list = page(AnimationRListPrefFragment.class, "Animation");
        // The menu item goes to the fragment directly, not through the activity's menu; one add
        // gives the module one animation and the list one row.
        list.onOptionsItemSelected(new RoboMenuItem(R.id.action_add));
        assertEquals(1, rows(list).size());
        assertEquals(1, text.getAnimations().size());

        // Its row opens the page of that animation, where a fade on scroll is picked
        rows(list).get(0).findViewById(R.id.value).performClick();
        // Lets the work posted by the click run before the editor container is checked.
        ShadowLooper.idleMainLooper();
        // The container now holds the animation editor, whose pager has its own Animation tab
        // holding an AnimationPrefFragment.
        assertTrue(editor.getSupportFragmentManager().findFragmentById(R.id.editor_container) instanceof AnimationEditorFragment);
        AnimationPrefFragment animation = page(AnimationPrefFragment.class, "Animation");
        pick(animation, "type", AnimationType.SCROLL.label(editor));
        pick(animation, "action", AnimationAction.FADE.label(editor));
        // A freshly picked fade shows an amount of 100, read from the row's shown value; the delta
        // of 0 demands an exact match.
        assertEquals(100f, Float.parseFloat(((TextView) row(animation, "amount").findViewById(R.id.value))
                .getText().toString()), 0f);
        // Snapshot at amount 100, kept to compare against once the amount is changed.
        Bitmap before = preview();

        // Its amount is typed: the module fades less, in the preview
        row(animation, "amount").findViewById(R.id.value).performClick();
        // The amount row opens an input dialog; typing 40 and pressing the positive button sets
        // the new amount.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText("40");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // The test waits until the preview drawn at amount 40 differs from the snapshot taken at
        // 100, and does not check the pixels at once.
        await(() -> !preview().sameAs(before));

        // Saved, the preset holds the animation with that amount
        shadowOf(editor).clickMenuItem(R.id.action_save);
        // Before the save, the file holds the preset written by openTextPages, which has no amount
        // key, so its appearance marks the saved preset.
        await(() -> saved().contains("\"amount\""));
        // The path runs through preset_root to its first item, the text module, then to that
        // module's first internal_animations entry.
        JsonObject saved = JsonParser.parseString(saved()).getAsJsonObject()
                .getAsJsonObject("preset_root").getAsJsonArray("viewgroup_items").get(0).getAsJsonObject()
                .getAsJsonArray("internal_animations").get(0).getAsJsonObject();
        // Type and action are saved by constant name, while the rows show their labels.
        assertEquals("SCROLL", saved.get("type").getAsString());
        assertEquals("FADE", saved.get("action").getAsString());
        assertEquals(40f, saved.get("amount").getAsFloat(), 0f);

        // Back on the Animation tab, its row shows the fade on scroll
        editor.onBackPressed();
        // Back leaves the animation page; after idling, page is called again because the old list
        // fragment is not reused.
        ShadowLooper.idleMainLooper();
        list = page(AnimationRListPrefFragment.class, "Animation");
        // The row's title shows the type label and its value shows the action label.
        assertEquals(AnimationType.SCROLL.label(editor), ((TextView) rows(list).get(0).findViewById(R.id.title)).getText().toString());
        assertEquals(AnimationAction.FADE.label(editor), ((TextView) rows(list).get(0).findViewById(R.id.value)).getText().toString());
    }

    @Test
    public void deletingAnAnimationOnTheAnimationTabKeepsTheOthers() throws Exception {
        // Three animations in order: scroll fade, forward loop rotate, gyro scale; rows 0 and 2
        // are the scroll and the gyro.
        RenderModule text = openTextPages("\"internal_animations\":[{\"type\":\"SCROLL\",\"action\":\"FADE\"},"
                + "{\"type\":\"LOOP_FW\",\"action\":\"ROTATE\"},{\"type\":\"GYRO\",\"action\":\"SCALE\"}]");

        // The first and last rows are selected and deleted: the loop is left, alone in its row
        AnimationRListPrefFragment list = page(AnimationRListPrefFragment.class, "Animation");
        assertEquals(3, rows(list).size());
        ((CheckBox) rows(list).get(0).findViewById(R.id.checkbox)).setChecked(true);
        ((CheckBox) rows(list).get(2).findViewById(R.id.checkbox)).setChecked(true);
        // The delete goes in as an action-mode item click with a null mode; both checked
        // animations leave the module at once, so index 0 becomes LOOP_FW.
        list.onActionItemClicked(null, new RoboMenuItem(R.id.action_delete));
        assertEquals(1, text.getAnimations().size());
        assertEquals("LOOP_FW", text.getAnimationObject(0).get("type").getAsString());
        // The module changes at once, but the rows change only after the list updates; idling up
        // to one second lets that update run before the rows are counted.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(1, rows(list).size());
        assertEquals(AnimationType.LOOP_FW.label(editor), ((TextView) rows(list).get(0).findViewById(R.id.title)).getText().toString());
    }

    /**
     * Opens the editor on a preset with one text module of these settings (besides its text) and
     * shows that module's pages; returns the module.
     */
    private RenderModule openTextPages(String settings) throws Exception {
        // The preset title "Animated" written here is what the wait below looks for.
        Context context = RuntimeEnvironment.getApplication();
        // The preset is written before the activity is built, so the editor loads it during setup.
        try (OutputStream out = LocalConfigProvider.HELPER.openOutputStream(context, "config", space.getDisplayName())) {
            out.write(("{\"preset_info\":{\"title\":\"Animated\"},\"preset_root\":{\"internal_type\":\"RootLayerModule\","
                    + "\"viewgroup_items\":[{\"internal_type\":\"TextModule\",\"text_expression\":\"Hello\"," + settings + "}]}}")
                    .getBytes(StandardCharsets.UTF_8));
        }
        controller = Robolectric.buildActivity(EditorActivity.class, AppContext.getEditorIntent(context, space)).setup();
        editor = controller.get();
        // The window title becomes the preset's title once it is loaded, so after this wait the
        // editor instance holds the module read below.
        await(() -> editor.getTitle() != null && "Animated".equals(editor.getTitle().toString()));
        // The root render module is cast to a root layer; its first module is the single text
        // module written above.
        RenderModule text = ((RootLayerModule) EditorInstance.getInstance(editor).getRenderModule(null)).getModules()[0];
        // Shows the module's settings pages in the editor container, where page looks them up;
        // idling lets the fragment attach.
        editor.openFragment(ModuleSettingsFragment.class, text).show();
        ShadowLooper.idleMainLooper();
        return text;
    }

    /** The page of that class, of the title, in the pager that the editor shows, once shown. */
    private <T extends Fragment> T page(Class<T> type, String title) {
        Fragment pages = editor.getSupportFragmentManager().findFragmentById(R.id.editor_container);
        ViewPager pager = pages.getView().findViewById(R.id.editor_pager);
        // Every page whose title matches is selected, with an idle after each so the chosen page
        // resumes.
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            if (title.contentEquals(pager.getAdapter().getPageTitle(i))) {
                pager.setCurrentItem(i);
                ShadowLooper.idleMainLooper();
            }
        }
        for (Fragment page : pages.getChildFragmentManager().getFragments()) {
            // A pager can keep several pages of one type alive; only the selected one is resumed,
            // so that filter picks the shown page.
            if (type.isInstance(page) && page.isResumed()) {
                return type.cast(page);
            }
        }
        // No resumed page of that type fails the test with the title in the message.
        throw new AssertionError("no page " + title);
    }

    private Bitmap preview() {
        View preview = editor.findViewById(R.id.preview_image);
        // The bitmap takes the view's current size, so the view must already be laid out: a zero
        // width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(preview.getWidth(), preview.getHeight(), Bitmap.Config.ARGB_8888);
        preview.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The space's preset as saved. */
    private String saved() {
        try (InputStream in = LocalConfigProvider.HELPER.openInputStream(RuntimeEnvironment.getApplication(), "config",
                space.getDisplayName())) {
            // A null stream yields an empty string, so a wait on its contents just keeps waiting.
            return in == null ? "" : IOUtils.toString(in, StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            // Rethrown unchecked so saved has no throws clause and can sit inside a lambda.
            throw new java.io.UncheckedIOException(e);
        }
    }
}
