/*
 * Abstract base for dialogs that produce a new bitmap for the current preference. Subclasses first
 * write the image into a fixed temp file in the cache directory and then run BitmapImportTask.
 * That task copies the temp file under a fresh random name into the space's bitmaps directory,
 * deletes the temp file and invalidates the old source's cache. On the UI thread, the task then
 * stores the new file as a space-relative "bitmaps" URI and closes the editor.
 */
package org.lansaza.lib.editor.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import org.lansaza.api.CacheHelper;
import org.lansaza.lib.AppResources;
import org.lansaza.lib.AppContext;
import org.lansaza.lib.AppLog;
import org.lansaza.lib.KFile;
import org.lansaza.lib.dialogs.ProgressTask;
import org.lansaza.lib.utils.FileUtils;
import org.lansaza.storage.SpaceStorage;

public abstract class BitmapPickerFragment extends BaseDialogFragment {
    private final static String LOG_TAG = AppLog.tagFor(BitmapPickerFragment.class);

    /**
     * Request code for image requests; no code in these dialogs starts a request with it.
     */
    protected static final int REQUEST_PICK_IMAGE = 1;
    /**
     * Request code that EditImageDialogFragment uses for its edit request and checks for in
     * onActivityResult.
     */
    protected static final int REQUEST_EDIT_IMAGE = 2;

    static String getLogTag() {
        return LOG_TAG;
    }

    /**
     * Interprets the stored preference value as a KFile; that file is the image being replaced.
     */
    protected KFile getBitmapSource() {
        return new KFile.Builder(getCurrentValue()).build();
    }

    /**
     * Always the same path, so the subclass that fills it and the import task that reads it agree
     * on the location without passing it around.
     */
    protected File getTempFile(Context context) {
        return new File(context.getCacheDir(), "bitmap_picker_fragment.png");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (container == null) {
            // Without a container the view would never be shown
            return null;
        }

        return inflater.inflate(AppResources.LayoutIds.kw_fragment_config_picker_bitmap, null);
    }

    protected class BitmapImportTask extends ProgressTask<Void, Void, File> {

        public BitmapImportTask() {
            super(getEditorActivity(), AppResources.StringRes.editor_dialog_loading);
        }

        @Override
        protected File doInBackground(Void... params) {
            // A hashed random UUID gives each import its own name, so earlier bitmaps in the
            // directory are not overwritten.
            String fileName = "IMG" + CacheHelper.hash(UUID.randomUUID().toString());
            SpaceStorage storage = SpaceStorage.forSpace(getKContext().getSpaceInfo().getSpaceId());
            File bitmapFile = new File(storage.getBitmapsDir(getEditorActivity()), fileName);

            try {
                File cropTempFile = getTempFile(getEditorActivity());
                FileUtils.copy(cropTempFile, bitmapFile);
                cropTempFile.delete();
                // Invalidates the cached copy of the previous source once the new file has been
                // copied.
                getBitmapSource().invalidateCache(getEditorActivity());
            } catch (IOException e) {
                AppLog.warnWithCause(getLogTag(), "Unable to copy file", e);
                AppContext.showError(getContext(), e);
            }
            // The file is returned even when copying failed; onPostExecute checks whether it
            // exists to tell success from failure.
            return bitmapFile;
        }

        @Override
        protected void onPostExecute(File file) {
            super.onPostExecute(file);

            if (file != null && file.exists()) {
                // The stored value is space-relative ("bitmaps/<name>"), not the absolute path of
                // the copied file.
                KFile imageFile = new KFile.Builder()
                        .setSpace(getKContext().getSpaceInfo().getSpaceId())
                        .appendPath("bitmaps")
                        .appendPath(file.getName())
                        .build();
                applyValue(imageFile.toUriString());
            } else {
                AppContext.showErrorRes(getActivity(), AppResources.StringRes.error_bitmap_import);
            }
            // Runs on both the success and the failure path, so the dialog always closes after an
            // import.
            finishEditing();
        }
    }

}
