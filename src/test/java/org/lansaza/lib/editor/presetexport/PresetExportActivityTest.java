/*
 * Runs the export screen under Robolectric against a document tree backed by a temporary folder.
 * setUp registers WritableTree as a documents provider over that folder, takes persistable
 * permission on its tree URI, and stores the URI as the storage location, so exports land under
 * root. editorMenuIntent writes a preset holding a shape and a komponent, opens the editor, and
 * captures the intent its export item starts; openExport builds PresetExportActivity from that
 * intent. The Compose screen is read and driven through its semantics tree, and await advances the
 * main looper. storeOwns sets the purchases the store reports and reconnects the licence, and
 * tearDown clears them and signs out so that no test inherits another's state.
 */
package org.lansaza.lib.editor.presetexport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;
import android.view.View;
import android.view.ViewGroup;

import androidx.compose.ui.node.RootForTest;
import androidx.compose.ui.semantics.AccessibilityAction;
import androidx.compose.ui.semantics.SemanticsActions;
import androidx.compose.ui.semantics.SemanticsConfiguration;
import androidx.compose.ui.semantics.SemanticsNode;
import androidx.compose.ui.semantics.SemanticsProperties;
import androidx.compose.ui.text.AnnotatedString;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.huawei.hms.iap.IapClient;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.lansaza.app.LoaderListActivityTest;
import org.lansaza.billing.LicenseManager;
import org.lansaza.config.AppSettings;
import org.lansaza.config.BuildEnv;
import org.lansaza.config.SpaceId;
import org.lansaza.config.provider.LocalConfigProvider;
import org.lansaza.config.variants.PresetVariant;
import org.lansaza.lib.AppContext;
import org.lansaza.lib.R;
import org.lansaza.lib.editor.EditorActivity;
import org.lansaza.lib.editor.EditorInstance;
import org.lansaza.lib.editor.presetexport.ui.PresetExportViewModel;
import org.lansaza.lib.render.RootLayerModule;
import org.lansaza.lib.render.PresetTest.ZipProvider;
import org.lansaza.lib.render.Preset;
import org.lansaza.lib.KContext;
import org.lansaza.lib.KFile;
import org.lansaza.lib.FontManager;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

/**
 * The export screen, started from the editor's menu for the whole preset and with a module's id
 * for a komponent, as the module settings start it: it shows the preset's fields, writes the
 * archive into the storage folder's variant folder (where the loader lists it), once the full
 * version is bought, and refuses an empty name; the image export shares a PNG, unpaid too; its login
 * button signs the user in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PresetExportActivityTest {

    /** The store's purchase of the full version. */
    private static final String FULL_VERSION = "{\"productId\":\"pro\",\"purchaseState\":0}";

    /**
     * The folder and its contents are removed after each test, so every test starts with an empty
     * storage tree.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;
    private File root;
    /**
     * Kept so a test can pause and resume the screen it opened.
     */
    private ActivityController<PresetExportActivity> controller;

    @Before
    public void setUp() throws IOException {
        app = RuntimeEnvironment.getApplication();
        // The folder is named "root" to match the tree's document id "root", since WritableTree
        // maps an id to a file of the same relative path under base.
        root = tmp.newFolder("root");
        // base is static and is set before the provider is created and used.
        WritableTree.base = tmp.getRoot();
        // The authority "test.storage" must match the one the tree URI is built with on the next
        // line.
        Robolectric.setupContentProvider(WritableTree.class, "test.storage");
        Uri tree = DocumentsContract.buildTreeDocumentUri("test.storage", "root");
        app.getContentResolver().takePersistableUriPermission(tree,
                Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        AppSettings.Companion.getInstance(app).setStorageUri(tree);
    }

    @After
    public void tearDown() {
        // With no arguments, no purchases are owned and the licence is read again as unpaid.
        storeOwns();
        FirebaseAuth.getInstance().signOut();
    }

    /** The store owns these purchases (the test's own), and the licence is read again. */
    private void storeOwns(String... purchases) {
        IapClient.setOwnedPurchases(Arrays.asList(purchases));
        // Reconnecting with a throwaway activity makes the licence read the owned purchases again,
        // and the idle lets that connection's callbacks run.
        LicenseManager.Companion.getInstance(app).connectPrimary(Robolectric.buildActivity(Activity.class).setup().get());
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void exportsTheEditorsPresetWhereTheLoaderListsIt() throws Exception {
        PresetVariant variant = BuildEnv.getDefaultVariant();
        Activity export = openExport(editorMenuIntent("Green"));
        // The fields show the preset's name and author, in the theme's colours
        List<String> texts = texts(export);
        // The texts include the "Title" and "Author" labels and the preset's name "Green". The
        // whole list is the failure message.
        assertTrue(texts.toString(), texts.contains("Green") && texts.contains("Title") && texts.contains("Author"));
        // The screenshot is also written under target/ so the screen can be looked at after a run.
        Bitmap shot = screenshot(export, "preset-export");
        // The dark theme's content background (AppColors2.Color1) fills the lower half
        assertEquals(0xFF16171D, shot.getPixel(shot.getWidth() - 2, shot.getHeight() * 3 / 4));

        // Unpaid, the preset file is refused; once the full version is bought, back on the screen, it is not
        assertTrue(texts.contains("Exporting needs the full version"));
        // The Disabled property on the OK node means the button cannot be pressed.
        assertTrue(node(export, "OK").getConfig().contains(SemanticsProperties.INSTANCE.getDisabled()));
        storeOwns(FULL_VERSION);
        // Pausing and resuming stands for leaving the screen and coming back. The check below
        // shows the notice is gone after the resume.
        controller.pause().resume();
        assertFalse(texts(export).contains("Exporting needs the full version"));

        click(export, "OK");
        // The archive goes into the variant's folder under root and is named after the title with
        // the variant's extension, as "<folder>/Green.<ext>".
        File file = new File(root, variant.getFolderName() + "/Green." + variant.getFileExtension());
        // The screen finishes itself once the export is written.
        await(export::isFinishing);
        assertTrue(file.exists());
        assertEquals(Activity.RESULT_OK, shadowOf(export).getResultCode());

        // The loader's library lists it, and it loads again
        Activity loader = Robolectric.buildActivity(org.lansaza.app.LoaderListActivity.class).setup().get();
        // The library filter lists the presets in storage. The wait ends when a row shows "Green".
        loader.findViewById(R.id.loader_filter_library).performClick();
        await(() -> views(loader.findViewById(R.id.loader_list)).contains("Green"));
        // ZipProvider serves the exported file under the authority "org.test.pack", so the kfile
        // URI with the folder and file name reads from it.
        ZipProvider.zip = file;
        Robolectric.buildContentProvider(ZipProvider.class).create("org.test.pack");
        KFile kFile = new KFile.Builder("kfile://org.test.pack/" + variant.getFolderName() + "/" + file.getName()).build();
        EditorInstance ctx = EditorInstance.getInstance(app);
        Preset loaded = new Preset(ctx, new FontManager.RendererBuilder(app, new SpaceId(variant, 0)).withArchive(kFile).build(), kFile);
        assertEquals("Green", loaded.getPresetInfo().getTitle());
        // The two modules are the ShapeModule and the KomponentModule that editorMenuIntent wrote.
        assertEquals(2, loaded.getRootModule().getModuleCount());
    }

    @Test
    public void exportsAKomponentAsAKomponentArchive() throws Exception {
        // Called only to open the editor on the preset. The intent it returns is dropped, and a
        // new one carrying a module id is built below.
        editorMenuIntent("Green");
        storeOwns(FULL_VERSION);
        RootLayerModule preset = (RootLayerModule) EditorInstance.getInstance(app).getRenderModule(null);
        // modules[1] is the KomponentModule. The space is passed as its URI string.
        Intent intent = new Intent("org.lansaza.DIALOG_PRESET_EXPORT").setPackage(app.getPackageName())
                .putExtra("org.lansaza.extra.MODULE_ID", preset.getModules()[1].getId())
                .putExtra("kustom.extra.SPACE_ID", new SpaceId(PresetVariant.defaultVariant(), 0).toUri().toString());
        Activity export = openExport(intent);
        // The name field shows "Komponent" and is replaced with "Clock".
        setText(export, "Komponent", "Clock");
        click(export, "OK");
        await(export::isFinishing);

        PresetVariant komponent = PresetVariant.getKomponentVariant();
        // A komponent is written into the komponent variant's folder with its extension, as
        // "<folder>/Clock.<ext>".
        File file = new File(root, komponent.getFolderName() + "/Clock." + komponent.getFileExtension());
        // If the file is missing, the message shows the screen's state and what the folder holds.
        assertTrue(state(export) + java.util.Arrays.toString(new File(root, komponent.getFolderName()).list()), file.exists());
        try (ZipFile zip = new ZipFile(file)) {
            // The archive's config JSON must contain the new name and the ShapeModule that lay
            // inside the komponent.
            ZipEntry json = zip.getEntry(komponent.getConfigJsonFileName());
            assertNotNull(json);
            String text = new String(zip.getInputStream(json).readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(text, text.contains("\"Clock\"") && text.contains("ShapeModule"));
        }
    }

    @Test
    public void anEmptyNameIsRefused() throws Exception {
        Activity export = openExport(editorMenuIntent("Green"));
        // Empties the name field that showed "Green".
        setText(export, "Green", "");
        // The field says why, the OK button is off, and an export asked anyway writes nothing
        assertTrue(texts(export).contains("Enter a name"));
        assertTrue(node(export, "OK").getConfig().contains(SemanticsProperties.INSTANCE.getDisabled()));
        // A provider on the same activity returns the view model the screen uses, so the call
        // below goes past the disabled button.
        PresetExportViewModel viewModel = new ViewModelProvider((androidx.activity.ComponentActivity) export)
                .get(PresetExportViewModel.class);
        viewModel.exportPreset(null, false);
        // Waits until the view model reports an error. The file check after it shows that nothing
        // was written.
        await(() -> !viewModel.getUiState().getValue().getErrorMessages().isEmpty());
        assertFalse(new File(root, BuildEnv.getDefaultVariant().getFolderName() + "/Green."
                + BuildEnv.getDefaultVariant().getFileExtension()).exists());
    }

    @Test
    public void exportsTheEditorsPresetAsAPngToShare() throws Exception {
        // Unpaid: an image needs no full version
        Activity export = openExport(editorMenuIntent("Green"));
        // Switches the screen to image export, which drops the full-version notice.
        click(export, "Image");
        assertFalse(texts(export).contains("Exporting needs the full version"));
        // Frames pause while the export's endless progress dialog shows, or the looper never idles
        ShadowChoreographer.setPaused(true);
        try {
            click(export, "OK");
            await(() -> shadowOf(export).peekNextStartedActivity() != null);
            // The progress dialog closes once the share starts
            await(() -> new ViewModelProvider((androidx.activity.ComponentActivity) export)
                    .get(PresetExportViewModel.class).getUiState().getValue().getShownDialog() == null);
        } finally {
            // Runs in finally, so frames resume for later code even when a wait times out.
            ShadowChoreographer.setPaused(false);
        }

        // A chooser for a send intent whose stream is the PNG, at the preset's size (its info held none)
        Intent send = shadowOf(export).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri png = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The PNG is shared through the app's file provider.
        assertEquals(BuildEnv.getFileProviderAuthority(app), png.getAuthority());
        Bitmap bitmap;
        try (InputStream in = app.getContentResolver().openInputStream(png)) {
            bitmap = BitmapFactory.decodeStream(in);
        }
        KContext.ScreenState screen = EditorInstance.getInstance(app).getScreenState();
        // The image's width and height equal the editor's screen state.
        assertEquals(screen.getWidthValue(), bitmap.getWidth());
        assertEquals(screen.getHeightValue(), bitmap.getHeight());
    }

    @Test
    @Config(qualifiers = "h800dp")
    public void theLoginButtonSignsInAndShowsTheUsersName() throws Exception {
        Activity export = openExport(editorMenuIntent("Green"));
        // The login button shows once the export is read only (the switch after its label)
        AccessibilityAction<Function0<Boolean>> readOnly = nodeAfter(export, "Readonly")
                .getConfig().get(SemanticsActions.INSTANCE.getOnClick());
        readOnly.getAction().invoke();
        click(export, "Sign in");
        // The sign-in is started for a result, and its intent is kept so the result can be
        // delivered against it.
        Intent signIn = shadowOf(export).getNextStartedActivityForResult().intent;
        // The Google sign-in screen answers with the account picked; the stand-in's sign-in service
        // takes its credential for the user that the test signs in
        FirebaseAuth.getInstance().signInForTest(new FirebaseUser("u1", "Ann Author", "ann@example.org"));
        shadowOf(export).receiveResult(signIn, Activity.RESULT_OK,
                new Intent().putExtra("googleSignInAccount", GoogleSignInAccount.createDefault()));
        await(() -> texts(export).contains("Ann Author"));
        assertTrue(texts(export).contains("ann@example.org"));
        screenshot(export, "preset-export-signed-in");
    }

    private static String state(Activity export) {
        // The view model's state as a string, used only in failure messages.
        return new ViewModelProvider((androidx.activity.ComponentActivity) export).get(PresetExportViewModel.class).getUiState().getValue().toString();
    }

    /** Opens the editor on a preset titled [title] and returns the intent its export item starts. */
    private Intent editorMenuIntent(String title) throws Exception {
        SpaceId space = new SpaceId(BuildEnv.getDefaultVariant(), 0);
        try (OutputStream out = LocalConfigProvider.HELPER.openOutputStream(app, "config", space.getDisplayName())) {
            // The preset's root has two items: a painted ShapeModule and a KomponentModule that
            // holds one more ShapeModule. The title is spliced into the JSON as given.
            out.write(("{\"preset_info\":{\"title\":\"" + title + "\",\"author\":\"Ann\"},\"preset_root\":{"
                    + "\"internal_type\":\"RootLayerModule\",\"viewgroup_items\":[{\"internal_type\":\"ShapeModule\","
                    + "\"paint_color\":\"#FF00FF00\"},{\"internal_type\":\"KomponentModule\",\"viewgroup_items\":["
                    + "{\"internal_type\":\"ShapeModule\"}]}]}}").getBytes(StandardCharsets.UTF_8));
        }
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, AppContext.getEditorIntent(app, space))
                .setup().get();
        await(() -> editor.getTitle() != null && title.equals(editor.getTitle().toString()));
        // Clicking the export item records the intent it starts without launching the activity,
        // and that intent is returned.
        shadowOf(editor).clickMenuItem(R.id.action_export);
        return shadowOf(editor).getNextStartedActivity();
    }

    private Activity openExport(Intent intent) {
        // The intent must resolve through the manifest to PresetExportActivity before the activity
        // is built.
        assertEquals(PresetExportActivity.class.getName(),
                app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        // setup takes the activity through create, start and resume. The controller is kept so
        // tests can pause and resume it.
        controller = Robolectric.buildActivity(PresetExportActivity.class, intent).setup();
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    /** Saves the screen to target/[name].png; returns it. */
    public static Bitmap screenshot(Activity activity, String name) throws IOException {
        View view = activity.getWindow().getDecorView();
        // The decor view must already be laid out, because createBitmap throws for a width or
        // height of 0.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target folder must exist or the
        // stream fails to open.
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return bitmap;
    }

    // Compose screens are read and driven through their semantics, as accessibility services do

    private static SemanticsNode rootNode(Activity activity) {
        // The root node belongs to the first RootForTest found depth first under the decor view.
        return findRoot(activity.getWindow().getDecorView()).getSemanticsOwner().getRootSemanticsNode();
    }

    private static RootForTest findRoot(View view) {
        if (view instanceof RootForTest) return (RootForTest) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RootForTest found = findRoot(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void nodes(SemanticsNode node, List<SemanticsNode> out) {
        // Pre-order, with a parent before its children, which is the order nodeAfter's "after"
        // relies on.
        out.add(node);
        for (SemanticsNode child : node.getChildren()) nodes(child, out);
    }

    private static List<String> textsOf(SemanticsConfiguration config) {
        List<String> texts = new ArrayList<>();
        // A missing text or editable-text property yields null and adds nothing, so nodes without
        // text give an empty list.
        List<AnnotatedString> text = config.getOrElseNullable(SemanticsProperties.INSTANCE.getText(), () -> null);
        if (text != null) for (AnnotatedString t : text) texts.add(t.getText());
        AnnotatedString edit = config.getOrElseNullable(SemanticsProperties.INSTANCE.getEditableText(), () -> null);
        if (edit != null) texts.add(edit.getText());
        return texts;
    }

    /** The texts that the Compose screen shows. */
    public static List<String> texts(Activity activity) {
        // Idling first lets recomposition catch up, so the texts reflect the latest state.
        ShadowLooper.idleMainLooper();
        List<SemanticsNode> all = new ArrayList<>();
        nodes(rootNode(activity), all);
        List<String> texts = new ArrayList<>();
        for (SemanticsNode n : all) texts.addAll(textsOf(n.getConfig()));
        return texts;
    }

    /** The first clickable node after the one showing [text]: a control with no text of its own. */
    private static SemanticsNode nodeAfter(Activity activity, String text) {
        ShadowLooper.idleMainLooper();
        List<SemanticsNode> all = new ArrayList<>();
        nodes(rootNode(activity), all);
        boolean seen = false;
        for (SemanticsNode n : all) {
            // seen stays true once the label appears. If the label node is itself clickable, it is
            // the node returned.
            seen |= textsOf(n.getConfig()).contains(text);
            if (seen && n.getConfig().contains(SemanticsActions.INSTANCE.getOnClick())) return n;
        }
        // The failure message lists every text the screen shows.
        throw new AssertionError("No control after " + text + " in " + texts(activity));
    }

    /** The clickable node showing [text]. */
    private static SemanticsNode node(Activity activity, String text) {
        ShadowLooper.idleMainLooper();
        List<SemanticsNode> all = new ArrayList<>();
        nodes(rootNode(activity), all);
        for (SemanticsNode n : all) {
            // A node matches only if it both has an onClick and shows the text. The first such
            // node in pre-order wins.
            if (n.getConfig().contains(SemanticsActions.INSTANCE.getOnClick()) && textsOf(n.getConfig()).contains(text)) return n;
        }
        throw new AssertionError("No button " + text + " in " + texts(activity));
    }

    private static void click(Activity activity, String text) {
        AccessibilityAction<Function0<Boolean>> action = node(activity, text).getConfig().get(SemanticsActions.INSTANCE.getOnClick());
        // Invokes the node's onClick action as accessibility services do, then idles so the screen
        // reacts.
        action.getAction().invoke();
        ShadowLooper.idleMainLooper();
    }

    /** Replaces the text of the field that shows [old]. */
    private static void setText(Activity activity, String old, String text) {
        List<SemanticsNode> all = new ArrayList<>();
        nodes(rootNode(activity), all);
        for (SemanticsNode n : all) {
            AnnotatedString edit = n.getConfig().getOrElseNullable(SemanticsProperties.INSTANCE.getEditableText(), () -> null);
            // Matches the first field whose editable text is exactly old, so old must be the
            // field's whole current text.
            if (edit != null && edit.getText().equals(old)) {
                AccessibilityAction<Function1<AnnotatedString, Boolean>> action =
                        n.getConfig().get(SemanticsActions.INSTANCE.getSetText());
                // The new text carries no styles, hence the two empty span lists.
                action.getAction().invoke(new AnnotatedString(text, new ArrayList<>(), new ArrayList<>()));
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("No field " + old + " in " + texts(activity));
    }

    private static List<String> views(View view) {
        List<String> texts = new ArrayList<>();
        // Collects the text of every TextView depth first, which is how the loader's rows are
        // read.
        if (view instanceof android.widget.TextView) texts.add(((android.widget.TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(views(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    /** Runs the main looper until [condition] holds, for at most ten seconds. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Each of the 200 rounds advances the looper's clock by 50 ms, running the tasks that fall
        // due, checks the condition, then sleeps 50 ms. That totals about ten seconds.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) return;
            Thread.sleep(50);
        }
        throw new AssertionError("Timed out");
    }

    /** The loader test's document tree, which also creates, renames, deletes and writes documents. */
    public static class WritableTree extends LoaderListActivityTest.TreeProvider {

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Every method is expected to carry EXTRA_URI. Its document id is a slash path
            // relative to base, so id "root" is the folder base/root.
            Uri uri = extras.getParcelable(DocumentsContract.EXTRA_URI);
            String id = DocumentsContract.getDocumentId(uri);
            File file = new File(base, id);
            String name = extras.getString(Document.COLUMN_DISPLAY_NAME);
            Bundle out = new Bundle();
            try {
                switch (method) {
                    case "android:createDocument":
                        File child = new File(file, name);
                        // A directory MIME type makes a folder and anything else an empty file.
                        boolean made = Document.MIME_TYPE_DIR.equals(extras.getString(Document.COLUMN_MIME_TYPE))
                                ? child.mkdirs() : child.createNewFile();
                        // The new document's id is the parent id, a slash and the name, so
                        // creating "Green.ext" in "root" gives "root/Green.ext".
                        out.putParcelable(DocumentsContract.EXTRA_URI,
                                DocumentsContract.buildDocumentUriUsingTree(uri, id + "/" + name));
                        break;
                    case "android:renameDocument":
                        // The renamed id keeps everything up to and including the last slash:
                        // "root/a.tmp" renamed to "a" becomes "root/a". An id without a slash
                        // becomes just the name, since lastIndexOf returns -1.
                        file.renameTo(new File(file.getParentFile(), name));
                        out.putParcelable(DocumentsContract.EXTRA_URI, DocumentsContract.buildDocumentUriUsingTree(uri,
                                id.substring(0, id.lastIndexOf('/') + 1) + name));
                        break;
                    case "android:deleteDocument":
                        file.delete();
                        break;
                    default:
                        // Every other method goes to the loader test's tree provider.
                        return super.call(method, arg, extras);
                }
            } catch (IOException e) {
                // call cannot throw a checked exception, so file errors are wrapped.
                throw new IllegalStateException(e);
            }
            return out;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Opens the file that the document id names under base, in the mode parsed from
            // strings such as "r", "w" or "rw".
            return ParcelFileDescriptor.open(new File(base, DocumentsContract.getDocumentId(uri)),
                    ParcelFileDescriptor.parseMode(mode));
        }
    }
}
