/*
 * These Robolectric tests cover the preset loader screen. Its sources come from setUp: a storage
 * folder served as a document tree by TreeProvider, and a registered package whose zip holds a
 * preset and whose provider is tied to the WALLPAPERS action. The tests list, filter, search, sort
 * and switch to compact view, pick a preset for a result, and also check CheckerboardDrawable
 * drawing and the GlideOptions factories. The helpers read the attached cards (cards, titles,
 * thumbnails, compactTitles) and poll the main looper with await until a condition holds.
 * writePreset builds preset zips in memory for both sources.
 */
package org.lansaza.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.RequestOptions;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.lansaza.config.AppSettings;
import org.lansaza.lib.glide.GlideOptions;
import org.lansaza.lib.widget.CheckerboardDrawable;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The loader, from the launcher, over two presets in the storage folder and one in an installed
 * preset pack (a package whose content provider answers the variant's filter and whose assets
 * hold the preset).
 */
@RunWith(RobolectricTestRunner.class)
// A screen tall enough that the window lays out every card: a card past its bottom is dropped and
// made anew on each layout, and its image never lands
@Config(qualifiers = "h1500dp")
public class LoaderListActivityTest {

    /**
     * JUnit gives each test a fresh folder and removes it afterwards, so the presets and the
     * package zip never carry over between tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() throws IOException {
        // All of this must run before an activity is built, because the loader reads the storage
        // URI and the package manager when it lists.
        Application app = RuntimeEnvironment.getApplication();
        // The storage folder: a document tree served by a provider over a folder
        File root = tmp.newFolder("root");
        // The storage presets sit in a "wallpapers" folder under the tree root. An empty prefix
        // makes writePreset write each one as a bare preset zip.
        File presets = new File(root, "wallpapers");
        presets.mkdirs();
        writePreset(new File(presets, "one.klwp"), "", "Storage One");
        writePreset(new File(presets, "two.klwp"), "", "Storage Two");
        // The base is the parent of "root", so the tree document id "root" resolves to the root
        // folder. It is static because Robolectric, not this test, creates the provider instance.
        TreeProvider.base = tmp.getRoot();
        Robolectric.setupContentProvider(TreeProvider.class, "test.storage");
        // The tree URI's document id is "root", the folder name relative to TreeProvider.base.
        Uri tree = DocumentsContract.buildTreeDocumentUri("test.storage", "root");
        // The read and write grant is persisted before the URI is stored as the storage folder.
        app.getContentResolver().takePersistableUriPermission(tree,
                Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        AppSettings.Companion.getInstance(app).setStorageUri(tree);

        // The preset pack: an installed package with the preset in its assets
        File apk = tmp.newFile("pack.apk");
        // With a prefix, the preset zip is nested as the single entry
        // "assets/wallpapers/pack.klwp" of an outer zip, which the package below uses as its
        // source.
        writePreset(apk, "assets/wallpapers/pack.klwp", "Pack Preset");
        PackageInfo pack = new PackageInfo();
        pack.packageName = "com.example.pack";
        pack.applicationInfo = new ApplicationInfo();
        pack.applicationInfo.packageName = pack.packageName;
        // Both source paths point at the zip, so the package's assets are read from it.
        pack.applicationInfo.sourceDir = apk.getAbsolutePath();
        pack.applicationInfo.publicSourceDir = apk.getAbsolutePath();
        shadowOf(app.getPackageManager()).installPackage(pack);
        ComponentName provider = new ComponentName(pack.packageName, "com.example.pack.Provider");
        // The registered ProviderInfo is given an authority and then registered again, so the
        // package manager reports the new value.
        ProviderInfo info = shadowOf(app.getPackageManager()).addProviderIfNotPresent(provider);
        info.authority = "com.example.pack.provider";
        shadowOf(app.getPackageManager()).addOrUpdateProvider(info);
        // Tying the provider to the WALLPAPERS action is how it matches a query for that action.
        shadowOf(app.getPackageManager()).addIntentFilterForProvider(provider,
                new IntentFilter("org.lansaza.provider.WALLPAPERS"));
    }

    @Test
    public void listsFiltersSearchesAndPicksPresets() {
        // setup() drives the activity through create, start and resume, so the list is attached
        // and laid out.
        Activity loader = Robolectric.buildActivity(LoaderListActivity.class).setup().get();
        RecyclerView list = loader.findViewById(R.id.loader_list);
        assertEquals("Explore Library Backups", ((TextView) loader.findViewById(R.id.loader_filter_explore)).getText()
                + " " + ((TextView) loader.findViewById(R.id.loader_filter_library)).getText()
                + " " + ((TextView) loader.findViewById(R.id.loader_filter_backups)).getText());

        // Explore lists the installed pack's preset, the library the storage folder's
        await(list, () -> titles(list).contains("Pack Preset"));
        // Every attached card must end up with a BitmapDrawable background, meaning every
        // thumbnail has loaded.
        await(list, () -> thumbnails(list) == titles(list).size());
        loader.findViewById(R.id.loader_filter_library).performClick();
        // The library filter shows only the two storage presets, in this order before any sort is
        // chosen.
        await(list, () -> titles(list).equals(Arrays.asList("Storage One", "Storage Two")));
        await(list, () -> thumbnails(list) == 2);
        // each card's title, and the section header's texts, are clear of the views beside them
        for (View card : cards(list)) {
            // The title must have a width and must not overlap the card's menu view.
            assertApart(card.findViewById(R.id.card_entry_title), card.findViewById(R.id.card_entry_menu));
        }
        // The header is found depth-first by its text. Its parent holds card_text, and its
        // grandparent holds the quantity view.
        View header = withText(list, "Wallpapers");
        View quantity = ((View) header.getParent().getParent()).findViewById(R.id.card_filter_quantity);
        assertApart(header, ((View) header.getParent()).findViewById(R.id.card_text));
        assertApart(header, quantity);

        // A search narrows the list
        ((SearchView) loader.findViewById(R.id.loader_search)).setQuery("two", true);
        // The query "two" leaves only the second storage preset. Submitting an empty query brings
        // both back.
        await(list, () -> titles(list).equals(Arrays.asList("Storage Two")));
        ((SearchView) loader.findViewById(R.id.loader_search)).setQuery("", true);
        await(list, () -> titles(list).size() == 2);

        // The settings sheet's sort orders the list
        loader.findViewById(R.id.loader_settings).performClick();
        // The first click opens the sort choices, and the second picks the descending order, which
        // reverses the list.
        clickSheetItem(loader.getString(R.string.action_sort));
        clickSheetItem("Z-A");
        await(list, () -> titles(list).equals(Arrays.asList("Storage Two", "Storage One")));

        // The settings sheet's compact view switch changes the view style, and it is kept
        loader.findViewById(R.id.loader_settings).performClick();
        clickSheetItem(loader.getString(R.string.loader_settings_compact_view));
        // A card counts as compact when both its description and its pack title are hidden, so
        // both cards must switch.
        await(list, () -> compactTitles(list) == 2);
        // A second activity shows compact cards too, which proves the setting is stored. The
        // library filter is clicked again because the new screen opens on its own starting filter.
        Activity again = Robolectric.buildActivity(LoaderListActivity.class).setup().get();
        RecyclerView againList = again.findViewById(R.id.loader_list);
        again.findViewById(R.id.loader_filter_library).performClick();
        await(againList, () -> compactTitles(againList) == 2);
    }

    @Test
    public void pickingAPresetReturnsItsUri() {
        // Launched with the APP_LOADER action, the screen is expected to finish with a result when
        // a card is tapped, as the assertions below check.
        Intent pick = new Intent("org.lansaza.APP_LOADER").putExtra("kustom.loader.extra.PRESET_EXTENSION", "");
        ActivityController<LoaderListActivity> controller =
                Robolectric.buildActivity(LoaderListActivity.class, pick).setup();
        RecyclerView list = controller.get().findViewById(R.id.loader_list);
        controller.get().findViewById(R.id.loader_filter_explore).performClick();
        await(list, () -> titles(list).contains("Pack Preset"));

        card(list, "Pack Preset").performClick();
        assertTrue(controller.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(controller.get()).getResultCode());
        String uri = shadowOf(controller.get()).getResultIntent().getStringExtra("kustom.extra.PRESET_URI");
        // The result is a kfile URI built from the pack provider's authority and the asset path.
        // startsWith allows anything after the path.
        assertTrue(uri, uri.startsWith("kfile://com.example.pack.provider/wallpapers/pack.klwp"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aFadedCheckerboardLeavesWhatIsDrawnUnderIt() {
        // Red is painted under the pattern first, so any trace of the checkerboard changes the
        // pixel.
        Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        CheckerboardDrawable checkerboard = new CheckerboardDrawable();
        checkerboard.setBounds(0, 0, 20, 20);
        // A gradient from clear to clear fades the whole pattern away
        checkerboard.setGradientStart(Color.TRANSPARENT);
        // The end colour has alpha 1 out of 255, so the whole gradient is transparent or nearly
        // so, and the centre pixel must stay exactly red.
        checkerboard.setGradientEnd(0x01000000);
        checkerboard.draw(new Canvas(bitmap));
        assertEquals(Color.RED, bitmap.getPixel(10, 10));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aCheckerboardShowsADarkColourSetAfterItWasSized() {
        CheckerboardDrawable checkerboard = new CheckerboardDrawable();
        checkerboard.setBounds(0, 0, 20, 20);
        checkerboard.setAlpha(255);
        // This first draw happens after sizing, so the dark colour below is set after the drawable
        // has already drawn at these bounds.
        checkerboard.draw(new Canvas(Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888)));
        checkerboard.setDarkColor(Color.RED);
        Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        checkerboard.draw(new Canvas(bitmap));
        // The first row's second cell is a dark one
        assertEquals(Color.RED, bitmap.getPixel(checkerboard.getCellSize() + 1, 1));
    }

    @Test
    public void glideOptionsFactoriesSetWhatTheyAreNamedFor() {
        // Each factory must equal a RequestOptions built with the matching method, compared with
        // RequestOptions.equals. The argument 7 is only a resource id to compare.
        assertEquals(new RequestOptions().fitCenter(), GlideOptions.fitCenterTransform());
        assertEquals(new RequestOptions().centerCrop(), GlideOptions.centerCropTransform());
        assertEquals(new RequestOptions().dontTransform(), GlideOptions.noTransform2());
        assertEquals(new RequestOptions().placeholder(7), GlideOptions.placeholder2(7));
        assertEquals(new RequestOptions().error(7), GlideOptions.error2(7));
        assertEquals(new RequestOptions().fallback(7), GlideOptions.fallback2(7));
        Drawable drawable = new ColorDrawable(Color.RED);
        assertEquals(new RequestOptions().error(drawable), GlideOptions.error2(drawable));
        assertEquals(new RequestOptions().fallback(drawable), GlideOptions.fallback3(drawable));
    }

    /** Writes a zip with a preset titled [title] and its thumbnail, under [prefix] in an outer zip if given. */
    static void writePreset(File file, String prefix, String title) throws IOException {
        // The preset is first built in memory as a zip holding preset.json, whose title is what
        // the cards show, and an 8×8 thumbnail.
        ByteArrayOutputStream preset = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(preset)) {
            zip.putNextEntry(new ZipEntry("preset.json"));
            zip.write(("{\"preset_info\":{\"title\":\"" + title + "\"},\"preset_root\":{}}")
                    .getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("preset_thumb_portrait.jpg"));
            Bitmap thumb = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
            // compress writes into the zip entry that is currently open.
            thumb.compress(Bitmap.CompressFormat.PNG, 100, zip);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            // An empty prefix writes the preset zip as the file itself. Otherwise the file is an
            // outer zip with the preset stored under that entry name.
            if (prefix.isEmpty()) {
                preset.writeTo(out);
            } else {
                try (ZipOutputStream apk = new ZipOutputStream(out)) {
                    apk.putNextEntry(new ZipEntry(prefix));
                    preset.writeTo(apk);
                }
            }
        }
    }

    /** The preset titles shown. */
    private static List<String> titles(RecyclerView list) {
        // The order follows the attached children of the RecyclerView, so it matches the on-screen
        // order only for cards that are laid out.
        List<String> titles = new ArrayList<>();
        for (View card : cards(list)) {
            titles.add(((TextView) card.findViewById(R.id.card_entry_title)).getText().toString());
        }
        return titles;
    }

    private static int thumbnails(RecyclerView list) {
        int count = 0;
        for (View card : cards(list)) {
            if (card.findViewById(R.id.card_entry_background).getBackground() instanceof BitmapDrawable) count++;
        }
        return count;
    }

    private static int compactTitles(RecyclerView list) {
        int count = 0;
        for (View card : cards(list)) {
            if (card.findViewById(R.id.card_entry_description).getVisibility() != View.VISIBLE
                    && card.findViewById(R.id.card_entry_pack_title).getVisibility() != View.VISIBLE) count++;
        }
        return count;
    }

    /** Fails when the two views, as laid out on screen, overlap. */
    private static void assertApart(View a, View b) {
        // Both rectangles are in screen coordinates. Requiring ra.width() > 0 also fails a view
        // that collapsed to zero width, which would otherwise never intersect.
        int[] pa = new int[2];
        int[] pb = new int[2];
        a.getLocationOnScreen(pa);
        b.getLocationOnScreen(pb);
        Rect ra = new Rect(pa[0], pa[1], pa[0] + a.getWidth(), pa[1] + a.getHeight());
        Rect rb = new Rect(pb[0], pb[1], pb[0] + b.getWidth(), pb[1] + b.getHeight());
        assertTrue(ra + " overlaps " + rb, ra.width() > 0 && !Rect.intersects(ra, rb));
    }

    /**
     * If no card has the title, the failure message lists the titles that are shown.
     */
    private static View card(RecyclerView list, String title) {
        for (View card : cards(list)) {
            if (((TextView) card.findViewById(R.id.card_entry_title)).getText().toString().equals(title)) return card;
        }
        throw new AssertionError("No card " + title + " in " + titles(list));
    }

    /**
     * Only children bound to a PresetEntryHolder are kept, so section headers and other rows are
     * skipped. Detached cards are never seen, which is why the test screen is tall.
     */
    private static List<View> cards(RecyclerView list) {
        List<View> cards = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (list.getChildViewHolder(child).getClass().getSimpleName().equals("PresetEntryHolder")) cards.add(child);
        }
        return cards;
    }

    /** Clicks the item titled [text] in the bottom sheet shown last. */
    private static void clickSheetItem(String text) {
        // Idling first lets the sheet opened by the last click be shown and laid out before it is
        // searched.
        shadowOf(Looper.getMainLooper()).idle();
        View item = withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        while (item.getId() != R.id.list_item_content) item = (View) item.getParent();
        item.performClick();
    }

    /**
     * This searches depth-first and returns the first TextView whose text equals the given text
     * exactly, or null if none does.
     */
    static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Runs the main looper until [condition] holds, for at most ten seconds. */
    private static void await(RecyclerView list, Supplier<Boolean> condition) {
        // There are up to 200 rounds. Each advances the looper clock 50 ms and sleeps 50 ms of
        // real time, so background image and list loads can finish.
        for (int i = 0; i < 200; i++) {
            // Advancing the clock lets frames draw, which image loads wait for
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.get()) return;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // On timeout, the message lists the titles shown at that moment.
        throw new AssertionError("Timed out; shown: " + titles(list));
    }

    /** A document tree over the files under [base]; document ids are paths relative to it. */
    public static class TreeProvider extends ContentProvider {
        /**
         * This must be set before the provider is registered and queried.
         */
        public static File base;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // A null projection gets the default set of document columns.
            String[] columns = projection != null ? projection : new String[]{Document.COLUMN_DOCUMENT_ID,
                    Document.COLUMN_DISPLAY_NAME, Document.COLUMN_MIME_TYPE, Document.COLUMN_LAST_MODIFIED,
                    Document.COLUMN_SIZE, Document.COLUMN_FLAGS};
            MatrixCursor cursor = new MatrixCursor(columns);
            // A URI ending in "children" lists the folder's entries. Any other URI describes the
            // single document itself.
            boolean children = uri.getPathSegments().get(uri.getPathSegments().size() - 1).equals("children");
            // The size check tells the two URI forms apart. "tree/root" has 2 segments, so its id
            // comes from the tree part, while "tree/root/document/root/wallpapers" has 4, so its
            // id comes from the document part.
            String id = uri.getPathSegments().size() > 3 ? DocumentsContract.getDocumentId(uri)
                    : DocumentsContract.getTreeDocumentId(uri);
            File file = new File(base, id);
            // listFiles returns null for a file or a missing path, and that yields an empty
            // cursor.
            File[] files = children ? file.listFiles() : new File[]{file};
            if (files == null) return cursor;
            for (File f : files) {
                if (!f.exists()) continue;
                // A child's id extends its parent's id: listing "root/wallpapers" gives
                // "root/wallpapers/one.klwp", which the file constructor resolves again under
                // base.
                String fileId = children ? id + "/" + f.getName() : id;
                Object[] row = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    switch (columns[i]) {
                        case Document.COLUMN_DOCUMENT_ID: row[i] = fileId; break;
                        case Document.COLUMN_DISPLAY_NAME: row[i] = f.getName(); break;
                        case Document.COLUMN_MIME_TYPE:
                            // Every entry that is not a directory is reported as a zip.
                            row[i] = f.isDirectory() ? Document.MIME_TYPE_DIR : "application/zip"; break;
                        case Document.COLUMN_LAST_MODIFIED: row[i] = f.lastModified(); break;
                        case Document.COLUMN_SIZE: row[i] = f.length(); break;
                        case Document.COLUMN_FLAGS: row[i] = 0; break;
                        default: row[i] = null;
                    }
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Files always open read-only, whatever mode is asked for.
            return ParcelFileDescriptor.open(new File(base, DocumentsContract.getDocumentId(uri)),
                    ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            // The remaining operations all return null or 0, so the provider only supports listing
            // and opening.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
