/*
 * These Robolectric tests cover the editor's dialogs. Each test first writes a preset into the
 * space's local config: a root layer holding a bitmap module and a text module with a LAUNCH_APP
 * tap event. openEditor then waits until the editor shows that preset's title. The tests add a
 * text module through the module select, follow the first komponent pick to its hint dialog, and
 * pick a launcher app for the text module's tap action. await polls the main looper for the state
 * each test needs.
 */
package org.lansaza.lib.editor.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.theartofdev.edmodo.cropper.CropImageActivity;

import java.io.ByteArrayOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.lansaza.config.BuildEnv;
import org.lansaza.config.SpaceId;
import org.lansaza.config.provider.LocalConfigProvider;
import org.lansaza.lib.AppContext;
import org.lansaza.lib.KFile;
import org.lansaza.lib.editor.EditorActivity;
import org.lansaza.lib.editor.EditorInstance;
import org.lansaza.lib.render.LayerModule;
import org.lansaza.lib.render.RenderModule;
import org.lansaza.lib.render.RootLayerModule;
import org.lansaza.lib.render.TextModule;
import org.lansaza.storage.SpaceStorage;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The editor's dialogs on a preset with a bitmap module and a text module with a tap action: the
 * module select adds a text module to the root layer, and the app picker lists the launcher apps
 * for the tap action.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorDialogsTest {

    /**
     * The space is the default variant's space number 4. Its display name names the config written
     * by openEditor.
     */
    private static final SpaceId SPACE = new SpaceId(BuildEnv.getDefaultVariant(), 4);

    private static EditorActivity openEditor() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The config is written before the editor starts, so the editor loads this preset. The
        // wait ends when the title shows the preset_info title "Image".
        try (OutputStream out = LocalConfigProvider.HELPER.openOutputStream(context, "config", SPACE.getDisplayName())) {
            out.write(("{\"preset_info\":{\"title\":\"Image\"},\"preset_root\":{\"internal_type\":\"RootLayerModule\","
                    + "\"viewgroup_items\":[{\"internal_type\":\"BitmapModule\"},{\"internal_type\":\"TextModule\","
                    + "\"internal_events\":[{\"type\":\"SINGLE_TAP\",\"action\":\"LAUNCH_APP\"}]}]}}").getBytes(StandardCharsets.UTF_8));
        }
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, AppContext.getEditorIntent(context, SPACE)).setup().get();
        await(() -> editor.getTitle() != null && "Image".equals(editor.getTitle().toString()));
        return editor;
    }

    private static RootLayerModule root(EditorActivity editor) {
        // Asking for the module with a null key returns the root layer, as the cast shows.
        return (RootLayerModule) EditorInstance.getInstance(editor).getRenderModule(null);
    }

    private static void open(EditorActivity editor, Class<? extends BaseDialogFragment> dialog, RenderModule module, String key) {
        // The fragment builder takes the preference key and the "normal" context, and goes on the
        // back stack. Idling afterwards runs the fragment transaction.
        editor.openFragment(dialog, module).putString("org.lansaza.args.editor.PREF_KEY", key)
                .putString("org.lansaza.args.editor.PREF_CONTEXT", "normal").addToBackStack().show();
        ShadowLooper.idleMainLooper();
    }

    /** Opens the module select on the root layer and taps its tile at the position. */
    private static void selectModule(EditorActivity editor, int position) {
        open(editor, ModuleSelectFragment.class, root(editor), null);
        // The list is measured and laid out by hand at 1000×2000, so view holders exist for the
        // adapter positions being clicked.
        androidx.recyclerview.widget.RecyclerView list = editor.findViewById(org.lansaza.lib.R.id.list);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void moduleSelectAddsATextModule() throws Exception {
        EditorActivity editor = openEditor();
        LayerModule root = root(editor);
        // The first tile is the komponent, then the modules in their order: text first
        selectModule(editor, 1);
        // The root starts with two modules, so adding one makes three, with the new module last at
        // index 2.
        assertEquals(3, root.getModules().length);
        assertTrue(root.getModules()[2] instanceof TextModule);
    }

    @Test
    public void theFirstKomponentShowsItsHint() throws Exception {
        EditorActivity editor = openEditor();
        selectModule(editor, 0);
        // Picking the komponent tile starts an activity for a result. Sending back RESULT_OK with
        // a PRESET_URI extra leads the editor to show the first-komponent hint.
        Intent loader = shadowOf(editor).getNextStartedActivityForResult().intent;
        shadowOf(editor).receiveResult(loader, Activity.RESULT_OK, new Intent().putExtra("kustom.extra.PRESET_URI", ""));
        ShadowLooper.idleMainLooper();
        Dialog hint = ShadowDialog.getLatestDialog();
        assertTrue(hint != null && hint.isShowing());
        assertEquals(editor.getString(org.lansaza.lib.R.string.dialog_komponent_first_desc),
                ((TextView) hint.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void activityPickerListsLauncherAppsForTheTapAction() throws Exception {
        EditorActivity editor = openEditor();
        // A single launcher activity is registered for MAIN plus LAUNCHER, so the picker has a
        // known entry to find.
        ResolveInfo notes = new ResolveInfo();
        notes.activityInfo = new ActivityInfo();
        notes.activityInfo.packageName = "com.example.notes";
        notes.activityInfo.name = "com.example.notes.Main";
        notes.activityInfo.applicationInfo = new ApplicationInfo();
        notes.activityInfo.applicationInfo.packageName = "com.example.notes";
        notes.nonLocalizedLabel = "Notes";
        shadowOf(editor.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), notes);

        // Opened for the text module's tap action, as the preview opens it
        RenderModule text = root(editor).getModules()[1];
        // The picker targets the text module's first touch event, the SINGLE_TAP from the preset,
        // and stores its choice under "intent".
        editor.openFragment(ActivityPickerFragment.class, text).putInt("org.lansaza.args.editor.EVENT_INDEX", 0)
                .putString("org.lansaza.args.editor.PREF_KEY", "intent").addToBackStack().show();
        ShadowLooper.idleMainLooper();
        ListView list = editor.findViewById(android.R.id.list);
        // The adapter is filled after the fragment shows, so this waits for it.
        await(() -> list.getAdapter() != null);
        int position = -1;
        // Any other launcher entries are passed over. The last match wins, and the position stays
        // -1 if no entry matches.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if ("com.example.notes".equals(((ResolveInfo) list.getAdapter().getItem(i)).activityInfo.packageName)) {
                position = i;
            }
        }
        assertTrue("the launcher app is listed", position >= 0);
        list.performItemClick(null, position, 0);
        // The chosen app is stored as an intent string, which names the component in short form
        // with the class written relative to the package.
        String intent = text.getTouchEventObject(0).get("intent").getAsString();
        assertTrue(intent, intent.contains("component=com.example.notes/.Main"));
    }

    static void await(java.util.function.BooleanSupplier condition) throws Exception {
        // There are up to 200 rounds of idling plus 25 ms of sleep. The final assert fails the
        // test if the condition never held.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        assertTrue(condition.getAsBoolean());
    }
}
