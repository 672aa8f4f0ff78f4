/*
 * Runs the storage picker over the writable tree provider from the import tests. setUp puts a
 * preset into tmp/old/wallpapers and makes tree "old" the storage location; pick starts the picker
 * by its action, skips the intro and answers the system folder picker with a tree id. A good
 * folder ends with the picker finished, the new URI stored and the preset moved. A folder that
 * can't be written ends with a toast and a new folder request, leaving the old data in place.
 * Frames stay paused for the whole test.
 */
package org.lansaza.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.DocumentsContract;

import java.io.File;
import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.lansaza.config.AppSettings;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

/**
 * The storage picker, started by its action as onboarding starts it: the folder picked is
 * checked, the data moves into it and it becomes the storage folder; a folder that can't be
 * written shows its error and the folder is asked for again.
 */
@RunWith(RobolectricTestRunner.class)
// A sandbox of its own (the geocoder's classes, which these tests do not run, instrumented): the
// Compose screens with their endless progress animation stay out of the loader tests' sandbox.
@Config(instrumentedPackages = "org.lansaza.lib.geocode")
public class StoragePickerActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private File old;

    @Before
    public void setUp() throws IOException {
        // No frames: the endless animation shown while the data moves would draw frames without
        // end, and the looper never idle
        ShadowChoreographer.setPaused(true);
        // The data the picker has to move.
        old = tmp.newFolder("old", "wallpapers");
        LoaderListActivityTest.writePreset(new File(old, "one.klwp"), "", "One");
        // base is static; it must point at this test's folder before the provider serves anything.
        LoaderListActivityTest.TreeProvider.base = tmp.getRoot();
        // The writable provider is needed because moving the data creates, writes and deletes
        // documents.
        Robolectric.setupContentProvider(PresetImportTest.WritableTreeProvider.class, "test.storage");
        Uri tree = DocumentsContract.buildTreeDocumentUri("test.storage", "old");
        app.getContentResolver().takePersistableUriPermission(tree,
                Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        AppSettings.Companion.getInstance(app).setStorageUri(tree);
    }

    @After
    public void tearDown() {
        ShadowChoreographer.setPaused(false);
    }

    @Test
    public void movesTheDataIntoThePickedFolderAndSavesIt() throws Exception {
        // The target folder must exist; the other test passes "gone", which is never created.
        tmp.newFolder("Kustom");
        Activity picker = pick("Kustom");
        // The screen draws on the window's ground: the dark palette's, under its light text
        assertEquals(0xFF16171D, ((ColorDrawable) picker.getWindow().getDecorView().getBackground()).getColor());
        // The picker finishes on its own once the data has moved.
        PresetImportTest.await(picker::isFinishing, () -> "the picker");
        // What is stored is the document URI of the picked tree's root, not the tree URI it was
        // given.
        assertEquals("content://test.storage/tree/Kustom/document/Kustom",
                String.valueOf(AppSettings.Companion.getInstance(app).getStorageUri(false)));
        assertTrue(new File(tmp.getRoot(), "Kustom/wallpapers/one.klwp").exists());
        // The data is moved, not copied: the old file no longer exists.
        assertFalse(new File(old, "one.klwp").exists());
    }

    @Test
    public void aFolderThatCannotBeWrittenShowsItsError() throws Exception {
        Activity picker = pick("gone");
        PresetImportTest.await(() -> "This folder can't be used".equals(ShadowToast.getTextOfLatestToast()),
                ShadowToast::getTextOfLatestToast);
        // After the error the picker asks for a folder again by starting another tree request.
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, shadowOf(picker).getNextStartedActivityForResult().intent.getAction());
        // A failed pick leaves the old data where it was.
        assertTrue(new File(old, "one.klwp").exists());
    }

    /** Starts the picker, skipping its intro, and answers the system folder picker with [id]. */
    private Activity pick(String id) throws ClassNotFoundException {
        Intent intent = new Intent("org.lansaza.DIALOG_STORAGE_PICKER")
                .putExtra("org.lansaza.extra.STORAGE_PICKER_SKIP_INTRO", true);
        Class<? extends Activity> type = Class.forName(app.getPackageManager().resolveActivity(intent, 0)
                .activityInfo.name).asSubclass(Activity.class);
        Activity picker = Robolectric.buildActivity(type, intent).setup().get();
        // Consumes the picker's first request, so the failing test's later call sees only the new
        // one.
        Intent system = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, system.getAction());
        // Plays the user choosing the folder [id] in the system picker.
        shadowOf(picker).receiveResult(system, Activity.RESULT_OK,
                new Intent().setData(DocumentsContract.buildTreeDocumentUri("test.storage", id)));
        return picker;
    }
}
