/*
 * Tests the editor's picker dialogs one test at a time, each against a fresh editor on a space of
 * its own. The preset holds a bitmap module at index 0, a text module at index 1 with one tap
 * event and one animation, and a font icon module at index 2. Before each test the editor's
 * singletons, FileProvider's path cache and the window context are cleared; after it the editor is
 * closed and its restore points deleted. open pushes a fragment and returns it from the editor
 * container, image makes a picked PNG and bitmapOf reads back the file a module names. await polls
 * the main looper while background work finishes.
 */
package org.lansaza.lib.editor.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.mikepenz.fastadapter.commons.adapters.FastItemAdapter;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.theartofdev.edmodo.cropper.CropImageActivity;
import org.lansaza.config.BuildEnv;
import org.lansaza.config.SpaceId;
import org.lansaza.config.provider.LocalConfigProvider;
import org.lansaza.lib.AppContext;
import org.lansaza.lib.KustomWindowContext;
import org.lansaza.lib.R;
import org.lansaza.lib.editor.EditorActivity;
import org.lansaza.lib.editor.EditorInstance;
import org.lansaza.lib.editor.EditorSingletons;
import org.lansaza.lib.editor.animations.AnimatorActionsFragment;
import org.lansaza.lib.editor.fonticons.FontIconItem;
import org.lansaza.lib.editor.fonticons.FontIconPickerFragment;
import org.lansaza.lib.editor.settings.GlobalRListPrefFragment;
import org.lansaza.lib.options.GlobalType;
import org.lansaza.lib.render.GlobalVar;
import org.lansaza.lib.render.RenderModule;
import org.lansaza.lib.render.RootLayerModule;
import org.lansaza.storage.SpaceStorage;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The editor's pickers on a preset with a bitmap, a text with a tap action and an animation: the
 * image picker writes into the preset's bitmaps folder, the activity and shortcut pickers list
 * what the package manager holds, the globals page creates a global, the animator list adds an
 * action.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// A sandbox of its own (another instrumentation), for the editor's singletons
@Config(instrumentedPackages = "org.lansaza.lib.calendar")
public class PickersTest {

    /**
     * A space of its own for each test: the app's file caches keep the files that they resolved
     * in an earlier test's data folder.
     */
    private static int nextSpace = 20;
    /**
     * Taken from the static counter once per instance, and JUnit makes a new instance for each
     * test, so the tests get spaces 20, 21, 22 and so on.
     */
    private final SpaceId SPACE = new SpaceId(BuildEnv.getDefaultVariant(), nextSpace++);

    /**
     * Null until openEditor runs; EditorSingletons.close accepts null.
     */
    private ActivityController<EditorActivity> controller;
    private EditorActivity editor;

    /**
     * Each test has a data folder of its own, while the file provider keeps the folders of the
     * first test that asked it, and the editor's files are found through the window context of the
     * first test's application (one per process in the app): they are dropped too.
     */
    @Before
    public void dropEditorSingletons() throws Exception {
        EditorSingletons.drop();
        // sCache is FileProvider's private static map of authorities to their paths; clearing it
        // makes the next lookup build them from this test's application.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        Field window = KustomWindowContext.class.getDeclaredField("windowContext");
        window.setAccessible(true);
        // Nulled so the next use makes the window context from this test's application.
        window.set(null, null);
    }

    @After
    public void closeEditor() throws Exception {
        // Runs even when a test fails, so no test's editor reaches the next one.
        EditorSingletons.close(controller);
    }

    private void openEditor() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        try (OutputStream out = LocalConfigProvider.HELPER.openOutputStream(context, "config", SPACE.getDisplayName())) {
            // The module order sets the indexes the tests use: 0 bitmap, 1 text, 2 font icon.
            out.write(("{\"preset_info\":{\"title\":\"Pickers\"},\"preset_root\":{\"internal_type\":\"RootLayerModule\","
                    + "\"viewgroup_items\":[{\"internal_type\":\"BitmapModule\"},{\"internal_type\":\"TextModule\","
                    + "\"internal_events\":[{\"type\":\"SINGLE_TAP\",\"action\":\"LAUNCH_SHORTCUT\"}],"
                    + "\"internal_animations\":[{\"type\":\"SWITCH\"}]},{\"internal_type\":\"FontIconModule\"}]}}").getBytes(StandardCharsets.UTF_8));
        }
        // Kept in a field so closeEditor can take the activity down.
        controller = Robolectric.buildActivity(EditorActivity.class, AppContext.getEditorIntent(context, SPACE)).setup();
        editor = controller.get();
        await(() -> editor.getTitle() != null && "Pickers".equals(editor.getTitle().toString()));
    }

    private RootLayerModule root() {
        return (RootLayerModule) EditorInstance.getInstance(editor).getRenderModule(null);
    }

    private <T extends Fragment> T open(Class<T> dialog, RenderModule module, String key) {
        // The raw Class cast lets any Fragment type through openFragment's parameter.
        editor.openFragment((Class) dialog, module).putString("org.lansaza.args.editor.PREF_KEY", key)
                .putString("org.lansaza.args.editor.PREF_CONTEXT", "normal").addToBackStack().show();
        ShadowLooper.idleMainLooper();
        // dialog.cast throws ClassCastException if the container holds a different fragment, for
        // example when the show didn't commit.
        return dialog.cast(editor.getSupportFragmentManager().findFragmentById(R.id.editor_container));
    }

    /** A PNG of the size given, in the cache folder, shared through the app's file provider. */
    private Uri image(int width, int height) throws Exception {
        // Always the same file name, so each call overwrites the last picked image.
        File file = new File(editor.getCacheDir(), "picked.png");
        try (OutputStream out = new FileOutputStream(file)) {
            // A blank, fully transparent bitmap: only its size matters to the tests.
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A content URI from the app's own FileProvider authority, so the picker reads it as it
        // would one shared by another app.
        return FileProvider.getUriForFile(editor, BuildEnv.getFileProviderAuthority(editor), file);
    }

    /** The bitmap that the module's value names, which must be a file of the preset's bitmaps folder. */
    private Bitmap bitmapOf(RenderModule module) {
        String value = module.getString("bitmap_bitmap");
        // Keeps only the value's last path segment and looks for that name in the space's bitmaps
        // folder, e.g. a value ending ".../bitmaps/a.png" maps to a.png there.
        File local = new File(SpaceStorage.forSpace(SPACE).getBitmapsDir(editor), value.substring(value.lastIndexOf('/') + 1));
        // File.length is 0 for a missing file, so a missing or empty file fails here with the
        // value as the message.
        assertTrue(value, local.length() > 0);
        return BitmapFactory.decodeFile(local.getPath());
    }

    @Test
    public void imagePickedFromAContentUriLandsInTheBitmapsFolder() throws Exception {
        openEditor();
        RenderModule bitmap = root().getModules()[0];
        // Opening the dialog starts the chooser at once, so the next activity started for a result
        // is the chooser.
        open(ImagePickerDialog.class, bitmap, "bitmap_bitmap");
        ShadowActivity shadow = shadowOf(editor);
        Intent chooser = shadow.getNextStartedActivityForResult().intent;
        // The 64 by 48 image comes back as the chooser's result.
        shadow.receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(image(64, 48)));
        // Waits for the value to point into the bitmaps folder, since the copy runs off the main
        // thread.
        await(() -> bitmap.getString("bitmap_bitmap").contains("bitmaps"));
        // Width 64 shows that the stored file is the picked image, uncropped.
        assertEquals(64, bitmapOf(bitmap).getWidth());
    }

    @Test
    public void cropWritesASmallerBitmap() throws Exception {
        openEditor();
        RenderModule bitmap = root().getModules()[0];
        open(ImagePickerDialog.class, bitmap, "bitmap_bitmap");
        ShadowActivity shadow = shadowOf(editor);
        // The same pick as in the test above, in one step.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(image(64, 48)));
        await(() -> bitmap.getString("bitmap_bitmap").contains("bitmaps"));
        // Remembered so the await further down can see the value move to the cropped file.
        String picked = bitmap.getString("bitmap_bitmap");
        ShadowLooper.idleMainLooper();

        // The crop dialog hands a copy to the cropper, whose crop rectangle is the top left quarter.
        // The dialog's task starts the cropper: the test goes on once that task is done and its
        // progress dialog closed.
        open(CropImageDialogFragment.class, bitmap, "bitmap_bitmap");
        // A one-element array lets the lambda keep the intent across polls; the conditional keeps
        // an earlier find once no more started activities are queued.
        Intent[] started = new Intent[1];
        await(() -> {
            ShadowActivity.IntentForResult next = shadow.getNextStartedActivityForResult();
            started[0] = next != null ? next.intent : started[0];
            // Relies on the task's progress dialog having been shown by then, since the latest
            // dialog is used without a null check.
            return started[0] != null && !ShadowDialog.getLatestDialog().isShowing();
        });
        // The cropper runs as its own activity, built from the intent the dialog started.
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, started[0]).setup().get();
        // A 32 by 24 rectangle from the origin is the top left quarter of the 64 by 48 image.
        cropper.getCropImageView().setCropRect(new Rect(0, 0, 32, 24));
        ((LinearLayout) cropper.getCropImageView().getParent()).getChildAt(1).performClick();
        // The click on the second child of the crop view's parent ends the crop, which must leave
        // RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        // Hands the cropper's result back to the editor as the system would.
        shadow.receiveResult(started[0], shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        await(() -> !picked.equals(bitmap.getString("bitmap_bitmap")));
        // 32 by 24: half the width and half the height of the picked image.
        assertEquals(32, bitmapOf(bitmap).getWidth());
        assertEquals(24, bitmapOf(bitmap).getHeight());
    }

    @Test
    public void iconSetPickerListsTheIconFontsAndAChosenIconBecomesTheValue() throws Exception {
        openEditor();
        // Index 2 is the font icon module.
        RenderModule icon = root().getModules()[2];
        // An icon font in the space's icons folder: a font with the metadata that names its icons
        File font = SpaceStorage.forSpace(SPACE).getFile(editor, "icons/glyphs.ttf", true);
        // Any TrueType font from the app's assets serves as the icon font's file.
        try (InputStream in = editor.getAssets().open("fonts/DejaVuSans.ttf")) {
            Files.copy(in, font.toPath());
        }
        // The JSON beside the font, with the same base name, names one icon, "star", with code
        // 9733.
        Files.write(new File(font.getParentFile(), "glyphs.json").toPath(),
                "{\"icons\":[{\"properties\":{\"name\":\"star\",\"code\":9733}}]}".getBytes(StandardCharsets.UTF_8));

        IconSetPickerDialog sets = open(IconSetPickerDialog.class, icon, "icon_set");
        RecyclerView setList = sets.getView().findViewById(R.id.list);
        // The set list fills asynchronously.
        await(() -> setList.getAdapter().getItemCount() > 0);
        // Exactly one set: the font written above.
        assertEquals(1, setList.getAdapter().getItemCount());
        firstRow(setList).performClick();
        // The value is the font's path, ending in its folder and file name.
        assertTrue(icon.getString("icon_set"), icon.getString("icon_set").endsWith("icons/glyphs.ttf"));
        ShadowLooper.idleMainLooper();

        // The icon picker, as the icon's row opens it, lists the set's icons; the chosen one is the value
        editor.openFragment(FontIconPickerFragment.class, icon).putString("org.lansaza.args.editor.PREF_KEY", "icon_icon")
                .putString("org.lansaza.args.editor.PREF_CONTEXT", "normal")
                .putString(FontIconPickerFragment.FONTSET_PREF_KEY, "icon_set").addToBackStack().show();
        // The FONTSET_PREF_KEY argument names the module value that holds the chosen set,
        // icon_set, from which the picker takes its icons.
        ShadowLooper.idleMainLooper();
        FontIconPickerFragment picker = (FontIconPickerFragment) editor.getSupportFragmentManager().findFragmentById(R.id.editor_container);
        RecyclerView icons = picker.getView().findViewById(R.id.list);
        // The adapter type is checked first so that the cast to FastItemAdapter below can't fail.
        await(() -> icons.getAdapter() instanceof FastItemAdapter && icons.getAdapter().getItemCount() > 0);
        FastItemAdapter<FontIconItem> items = (FastItemAdapter<FontIconItem>) icons.getAdapter();
        // The first icon is the one named in the JSON.
        assertEquals("star", items.getAdapterItem(0).getIconData().getName());
        firstRow(icons).performClick();
        // The chosen icon's name, not its code, becomes the value.
        assertEquals("star", icon.getString("icon_icon"));
    }

    /** The list laid out on a screen's size, and its first row. */
    private static View firstRow(RecyclerView list) {
        // Exact 1080 by 1920 specs; without a layout pass the RecyclerView has no children and
        // getChildAt(0) returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getChildAt(0);
    }

    private static ResolveInfo app(String pkg, String activity, String label) {
        // The activity and its application get the same package, and the label is fixed text, so
        // building an entry needs no resources.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = activity;
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = pkg;
        info.nonLocalizedLabel = label;
        return info;
    }

    @Test
    public void activityAndShortcutPickersListWhatThePackageManagerHolds() throws Exception {
        openEditor();
        RenderModule text = root().getModules()[1];
        // A launcher app with two activities, and an app that makes shortcuts
        PackageInfo notes = new PackageInfo();
        notes.packageName = "com.example.notes";
        notes.applicationInfo = new ApplicationInfo();
        notes.applicationInfo.packageName = notes.packageName;
        // Only the activityInfo of these entries is kept, for the installed package's activity
        // list.
        ActivityInfo main = app(notes.packageName, "com.example.notes.Main", "Notes").activityInfo;
        ActivityInfo edit = app(notes.packageName, "com.example.notes.Edit", "Edit").activityInfo;
        // Both marked exported, as launchable activities of another app would be.
        main.exported = edit.exported = true;
        notes.activities = new ActivityInfo[] {main, edit};
        shadowOf(editor.getPackageManager()).installPackage(notes);
        // Only Main answers the launcher query; Edit is known only through the installed package's
        // activity list.
        shadowOf(editor.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), app(notes.packageName, main.name, "Notes"));
        // A second package answers the create-shortcut query, for the shortcut picker.
        shadowOf(editor.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_CREATE_SHORTCUT), app("com.example.contacts", "com.example.contacts.Shortcut", "Contact"));

        // The activity picker groups the launcher app's activities; picking one sets the action
        editor.openFragment(ActivityPickerExpandableFragment.class, text).putInt("org.lansaza.args.editor.EVENT_INDEX", 0)
                .putString("org.lansaza.args.editor.PREF_KEY", "intent").addToBackStack().show();
        ShadowLooper.idleMainLooper();
        ExpandableListView activities = editor.findViewById(android.R.id.list);
        // Polls until the picker's adapter is set.
        await(() -> activities.getExpandableListAdapter() != null);
        int group = 0;
        // Walks the groups to the notes package; if it is missing the walk runs past the end and
        // throws.
        while (!notes.packageName.equals(((ResolveInfo) activities.getExpandableListAdapter().getGroup(group)).activityInfo.packageName)) {
            group++;
        }
        // Two children: Main and Edit from the installed package.
        assertEquals(2, activities.getExpandableListAdapter().getChildrenCount(group));
        // The child order isn't fixed, so Edit's index is chosen: 0 if the first child is Edit,
        // otherwise 1.
        int child = "com.example.notes.Edit".equals(((ActivityInfo) activities.getExpandableListAdapter().getChild(group, 0)).name) ? 0 : 1;
        ActivityPickerExpandableFragment picker = (ActivityPickerExpandableFragment) editor.getSupportFragmentManager()
                .findFragmentById(R.id.editor_container);
        // Calls the click handler directly with a null view, since the list isn't laid out.
        picker.onChildClick(activities, null, group, child, 0);
        String intent = text.getTouchEventObject(0).get("intent").getAsString();
        // The component is in its own package, so the stored intent text writes it short, as
        // /.Edit.
        assertTrue(intent, intent.contains("component=com.example.notes/.Edit"));
        // Runs pending main-thread work before the shortcut picker is pushed.
        ShadowLooper.idleMainLooper();

        // The shortcut picker lists the app that makes shortcuts
        editor.openFragment(ShortcutPickerFragment.class, text).putInt("org.lansaza.args.editor.EVENT_INDEX", 0)
                .putString("org.lansaza.args.editor.PREF_KEY", "intent").addToBackStack().show();
        ShadowLooper.idleMainLooper();
        ListView shortcuts = editor.findViewById(android.R.id.list);
        await(() -> shortcuts.getAdapter() != null);
        // One entry: only the contacts package answers the create-shortcut query.
        assertEquals(1, shortcuts.getAdapter().getCount());
        assertEquals("com.example.contacts", ((ResolveInfo) shortcuts.getAdapter().getItem(0)).activityInfo.packageName);
    }

    @Test
    public void globalsPageCreatesASwitchGlobal() throws Exception {
        openEditor();
        // Opened on the root, which holds the preset's globals; no preference key is needed.
        editor.openFragment(GlobalRListPrefFragment.class, root()).show();
        ShadowLooper.idleMainLooper();
        GlobalRListPrefFragment page = (GlobalRListPrefFragment) editor.getSupportFragmentManager()
                .findFragmentById(R.id.editor_container);
        // Stands in for a tap on the add menu item, which shows the new-global dialog.
        page.onOptionsItemSelected(new RoboMenuItem(R.id.action_add));
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((TextView) dialog.getCustomView().findViewById(R.id.edit_title)).setText("Night");
        Spinner types = dialog.getCustomView().findViewById(R.id.edit_type);
        // Selects by the enum ordinal, so the spinner's positions must follow GlobalType's order.
        types.setSelection(GlobalType.SWITCH.ordinal());
        // Lets the spinner's selection run before the dialog is confirmed.
        ShadowLooper.idleMainLooper();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();

        // The key is the title in lower case: "Night" gives "night".
        GlobalVar night = root().getGlobalVar("night");
        assertNotNull(night);
        assertEquals(GlobalType.SWITCH, night.getType());
        // The page's list holds just the new global.
        assertEquals(1, page.getItems().size());
        assertEquals("night", page.getItems().get(0).getKey());
    }

    @Test
    public void animatorActionsListAddsAnAction() throws Exception {
        openEditor();
        RenderModule text = root().getModules()[1];
        // ANIMATION_INDEX 0 is the text module's only animation.
        editor.openFragment(AnimatorActionsFragment.class, text).putInt("org.lansaza.args.editor.ANIMATION_INDEX", 0)
                .putString("org.lansaza.args.editor.PREF_KEY", "animator_actions")
                .putString("org.lansaza.args.editor.PREF_CONTEXT", "normal").addToBackStack().show();
        ShadowLooper.idleMainLooper();
        AnimatorActionsFragment actions = (AnimatorActionsFragment) editor.getSupportFragmentManager()
                .findFragmentById(R.id.editor_container);
        // Adds an action and confirms the dialog with its defaults.
        actions.onOptionsItemSelected(new RoboMenuItem(R.id.action_add));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        RecyclerView list = actions.getView().findViewById(R.id.list);
        // The list shows the added action before anything is saved.
        assertEquals(1, list.getAdapter().getItemCount());
        // Only the save item writes the list into the module's animation.
        actions.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        assertEquals(1, text.getAnimationObject(0).getAsJsonArray("animator_actions").size());
    }

    private static void await(BooleanSupplier condition) throws Exception {
        // 200 rounds of 25 ms, about five seconds.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        assertTrue(condition.getAsBoolean());
    }
}
