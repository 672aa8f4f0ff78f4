/*
 * Runs the loader's library import end to end in Robolectric, with a temporary folder standing in
 * for the storage tree. WritableTreeProvider serves that folder under the authority test.storage,
 * and the persisted tree permission plus AppSettings point the app at its root folder. A test
 * calls pick to answer the loader's document picker and importScreen to build the import activity
 * the loader then starts. It then calls finish to hand that activity's result back, so the three
 * must run in that order. await drives the main looper with sleeps in between, and the frame pause
 * is shared state: importScreen sets it, and finish and tearDown clear it.
 */
package org.lansaza.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;
import android.view.View;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.lansaza.config.AppSettings;
import org.lansaza.lib.loader.presetimport.ui.PresetImportStatus;
import org.lansaza.lib.loader.presetimport.ui.PresetImportViewModel;
import org.lansaza.lib.loader.presetimport.ui.PresetOverwriteResult;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

/**
 * Importing from the loader's Import button: a preset file through the import screen (asking
 * before it replaces one of the same name), a preset zip, and a file that is no preset.
 */
@RunWith(RobolectricTestRunner.class)
// A sandbox of its own (the geocoder's classes, which these tests do not run, instrumented): the
// Compose screens with their endless progress animation stay out of the loader tests' sandbox.
@Config(qualifiers = "h1500dp", instrumentedPackages = "org.lansaza.lib.geocode")
public class PresetImportTest {

    /**
     * A fresh folder for each test, deleted afterwards, so files imported by one test never reach
     * another.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The folder imports land in; the tests read its files and listing directly to check what was
     * written.
     */
    private File wallpapers;
    private LoaderListActivity loader;
    private RecyclerView list;

    @Before
    public void setUp() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        wallpapers = tmp.newFolder("root", "wallpapers");
        tmp.newFolder("src");
        // base is a static field of the provider, so it must point at this test's folder before
        // the provider is registered or queried.
        LoaderListActivityTest.TreeProvider.base = tmp.getRoot();
        // The authority matches the one the tree and document URIs are built with below, so the
        // app's resolver calls reach this provider.
        Robolectric.setupContentProvider(WritableTreeProvider.class, "test.storage");
        // Tree id "root" resolves through base to the folder tmp/root, which holds wallpapers.
        Uri tree = DocumentsContract.buildTreeDocumentUri("test.storage", "root");
        app.getContentResolver().takePersistableUriPermission(tree,
                Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // The storage setting must be in place before the loader is built on the next line, since
        // the loader reads it while starting.
        AppSettings.Companion.getInstance(app).setStorageUri(tree);
        loader = Robolectric.buildActivity(LoaderListActivity.class).setup().get();
        list = loader.findViewById(R.id.loader_list);
        // Switches the loader to its library filter, the list pick later searches for the Import
        // button.
        loader.findViewById(R.id.loader_filter_library).performClick();
    }

    @After
    public void tearDown() {
        // Clears the pause importScreen sets, even when a test failed before finish could clear
        // it.
        ShadowChoreographer.setPaused(false);
    }

    @Test
    public void importsAPresetFileAndAsksBeforeReplacingIt() throws IOException {
        // Lives under tmp/src, which pick reaches through the tree "src" rather than the storage
        // tree.
        File source = new File(tmp.getRoot(), "src/new.klwp");
        LoaderListActivityTest.writePreset(source, "", "New Preset");
        Activity screen = importScreen("src/new.klwp");
        // shown blocks until the screen has loaded the file, so the title comes from the parsed
        // preset.
        assertEquals("New Preset", shown(screen).getPresetInfo().getTitle());
        pressImport(screen);
        finish(screen);
        // The loader only lists the new card after finish forwards the screen's result, so the
        // title is awaited afterwards.
        awaitTitle("New Preset");
        // Kept so the cancel round below can prove the stored file was left untouched.
        byte[] first = Files.readAllBytes(new File(wallpapers, "new.klwp").toPath());

        // The same name again: kept when the user cancels, replaced when the user overwrites
        LoaderListActivityTest.writePreset(source, "", "Newer Preset");
        // Cancel runs first, then overwrite; in the other order the file would already hold the
        // newer bytes and the cancel check would prove nothing.
        for (int button : new int[]{DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            Activity again = importScreen("src/new.klwp");
            assertEquals("Newer Preset", shown(again).getPresetInfo().getTitle());
            // new.klwp already exists in wallpapers, so the import stops at a question instead of
            // writing.
            pressImport(again);
            // Checks for the appcompat dialog type, because getButton is called through that type
            // next.
            await(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog
                    && ShadowDialog.getLatestDialog().isShowing(), () -> "no dialog");
            ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
            finish(again);
            if (button == DialogInterface.BUTTON_NEGATIVE) {
                // Cancelled: the stored file is byte for byte the first import.
                assertArrayEquals(first, Files.readAllBytes(new File(wallpapers, "new.klwp").toPath()));
            } else {
                // Overwritten: the stored file now equals the rewritten source byte for byte.
                assertArrayEquals(Files.readAllBytes(source.toPath()), Files.readAllBytes(new File(wallpapers, "new.klwp").toPath()));
            }
        }
        // Neither answer left a second file beside the first, such as a renamed copy.
        assertEquals(List.of("new.klwp"), List.of(wallpapers.list()));
    }

    @Test
    public void importsAZipAndShowsWhyAFileIsNoPreset() throws IOException {
        // This zip goes through the loader alone, with no import screen, and is awaited by its
        // title.
        LoaderListActivityTest.writePreset(new File(tmp.getRoot(), "src/zipped.klwp.zip"), "", "Zipped Preset");
        pick("src/zipped.klwp.zip");
        awaitTitle("Zipped Preset");
        // The preset is stored under its name without the .zip suffix.
        assertTrue(new File(wallpapers, "zipped.klwp").exists());

        // A zip holding only preset.json, so reading it as a preset has to fail.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(tmp.getRoot(), "src/other.klwp")))) {
            zip.putNextEntry(new ZipEntry("preset.json"));
            zip.write("{\"title\":\"No preset_info\"}".getBytes(StandardCharsets.UTF_8));
        }
        Activity screen = importScreen("src/other.klwp");
        // The provider returns the same view model instance the screen itself holds.
        PresetImportViewModel model = new ViewModelProvider((ComponentActivity) screen).get(PresetImportViewModel.class);
        await(() -> model.getEvents().getValue() instanceof PresetOverwriteResult.Failed, model::getEvents);
        // The failure message is what the user would be shown for a file that is no preset.
        assertEquals("Invalid preset", ((PresetOverwriteResult.Failed) model.getEvents().getValue()).getThrowable().getMessage());
        // A failed import writes nothing into the storage folder.
        assertFalse(new File(wallpapers, "other.klwp").exists());
    }

    /** The preset the import screen shows once loaded, with its title and thumbnail. */
    private static PresetImportStatus.Ready shown(Activity screen) {
        PresetImportViewModel model = new ViewModelProvider((ComponentActivity) screen).get(PresetImportViewModel.class);
        // The status can already be Ready before isReady holds, so both are awaited before the
        // cast below.
        await(() -> model.getState().getValue().getStatus() instanceof PresetImportStatus.Ready
                && ((PresetImportStatus.Ready) model.getState().getValue().getStatus()).isReady(), () -> model.getState().getValue());
        return (PresetImportStatus.Ready) model.getState().getValue().getStatus();
    }

    /** What the screen's Import button does with the preset shown. */
    private static void pressImport(Activity screen) {
        PresetImportStatus.Ready ready = shown(screen);
        // The stored file name is taken from the last path segment of the URI the screen loaded.
        String name = ready.getUri().getLastPathSegment();
        // Calls the view model directly, as the button does, instead of clicking through the
        // Compose screen.
        new ViewModelProvider((ComponentActivity) screen).get(PresetImportViewModel.class).importPreset(ready.getUri(),
                name, ready.getVariant(), false);
    }

    /** Runs the main looper until [condition] holds, for at most ten seconds. */
    static void await(Supplier<Boolean> condition, Supplier<Object> shown) {
        // 200 rounds, each running 50 ms of looper time and sleeping 50 ms of real time, give the
        // ten seconds of the javadoc.
        for (int i = 0; i < 200; i++) {
            // idleFor also advances the looper clock, so tasks posted with a delay of up to 50 ms
            // run in this round.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.get()) return;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a test failure instead of being swallowed.
                throw new AssertionError(e);
            }
        }
        // shown is only evaluated on timeout, reporting the last state seen.
        throw new AssertionError("Timed out; shown: " + shown.get());
    }

    /** Presses the loader's Import button and answers the document picker with [id]. */
    private void pick(String id) {
        // The button only appears after the list has loaded, and withText returns null until then.
        await(() -> LoaderListActivityTest.withText(list, "Import") != null, () -> "no Import button");
        LoaderListActivityTest.withText(list, "Import").performClick();
        // Consumes the intent the click started, so the next call of this method sees the screen's
        // intent, not this one.
        Intent open = shadowOf(loader).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, open.getAction());
        // The document id is a path relative to tmp's root, so the provider resolves it as
        // base/id.
        Uri document = DocumentsContract.buildDocumentUriUsingTree(
                DocumentsContract.buildTreeDocumentUri("test.storage", "src"), id);
        // Plays the user picking the file, delivered as the picker's result.
        shadowOf(loader).receiveResult(open, Activity.RESULT_OK, new Intent().setData(document));
    }

    /**
     * Shared between importScreen and finish, so finish only works on the screen importScreen
     * opened last.
     */
    private Intent screenIntent;
    private ActivityController<PresetImportActivity> screenController;

    /**
     * The import screen the loader opens on the file [id]. Frames pause while it is open: its
     * endless progress indicator would draw frames without end, and the looper never idle.
     */
    private Activity importScreen(String id) {
        pick(id);
        // After the pick the loader starts the import screen for a result; its intent is kept so
        // finish can answer under it.
        screenIntent = shadowOf(loader).getNextStartedActivityForResult().intent;
        // Paused before setup, because setup already resumes the screen and would start drawing
        // frames.
        ShadowChoreographer.setPaused(true);
        screenController = Robolectric.buildActivity(PresetImportActivity.class, screenIntent).setup();
        return screenController.get();
    }

    /** Waits for [screen] to finish, closes it and hands its result to the loader. */
    private void finish(Activity screen) {
        // The screen finishes on its own once the import is done or declined.
        await(screen::isFinishing, () -> "the screen");
        // Taken down fully before the next importScreen builds another screen.
        screenController.pause().stop().destroy();
        // Frames resume only after destroy, when the endless indicator is gone.
        ShadowChoreographer.setPaused(false);
        // Only an OK result is forwarded; otherwise the loader receives nothing.
        if (shadowOf(screen).getResultCode() == Activity.RESULT_OK) {
            shadowOf(loader).receiveResult(screenIntent, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        }
    }

    private void awaitTitle(String title) {
        // titles is re-read on timeout so the failure lists the cards that did show.
        await(() -> titles().contains(title), this::titles);
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        // Only children the list has attached are seen, which is why the tall qualifier on the
        // class matters.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.card_entry_title);
            // Cards with a hidden title are skipped.
            if (title != null && title.getVisibility() == View.VISIBLE) titles.add(title.getText().toString());
        }
        return titles;
    }

    /** A document tree over the files under its base that also creates, writes and deletes them. */
    public static class WritableTreeProvider extends LoaderListActivityTest.TreeProvider {

        /**
         * Handles the create and delete requests the framework's document calls send through the
         * resolver, with the target URI in the extras under "uri".
         */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Uri uri = extras.getParcelable("uri");
            String id = DocumentsContract.getDocumentId(uri);
            Bundle out = new Bundle();
            if (method.equals("android:createDocument")) {
                // The new id is the parent id plus the display name: parent "root/wallpapers" with
                // "new.klwp" gives "root/wallpapers/new.klwp", stored at base/that id.
                String child = id + "/" + extras.getString(Document.COLUMN_DISPLAY_NAME);
                File file = new File(base, child);
                try {
                    // mkdir or createNewFile returns false when the name already exists, so
                    // creating an existing name ends in the IllegalStateException below.
                    if (!(Document.MIME_TYPE_DIR.equals(extras.getString(Document.COLUMN_MIME_TYPE))
                            ? file.mkdir() : file.createNewFile())) throw new IOException("Can't create " + child);
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
                // The new document's URI is returned under the same tree as the parent's.
                out.putParcelable("uri", DocumentsContract.buildDocumentUriUsingTree(uri, child));
            } else if (method.equals("android:deleteDocument")) {
                delete(new File(base, id));
            }
            // Any other method gets an empty bundle back.
            return out;
        }

        private static void delete(File file) {
            // listFiles is null for a plain file or a missing path, so the recursion stops there.
            File[] children = file.listFiles();
            if (children != null) for (File child : children) delete(child);
            // Children go first, since a directory that still has entries can't be deleted.
            file.delete();
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // The mode string, such as "r" or "w", is parsed into open flags; a missing file
            // opened for reading throws FileNotFoundException.
            return ParcelFileDescriptor.open(new File(base, DocumentsContract.getDocumentId(uri)),
                    ParcelFileDescriptor.parseMode(mode));
        }
    }
}
