/*
 * Lets the user pick an image through the system content chooser and imports it as a file in the
 * current space's bitmaps directory. On first creation it launches the chooser with request code
 * 1. A successful result starts a background import that copies the picked image; when it
 * completes, the file's space URI is applied as the value and the editor closes. Cancelling, a
 * different request code or a missing result URI closes the editor without a change.
 */
package org.lansaza.lib.editor.dialogs;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.lansaza.api.CacheHelper;
import org.lansaza.lib.AppContext;
import org.lansaza.lib.AppLog;
import org.lansaza.lib.EditorIntents;
import org.lansaza.lib.KFile;
import org.lansaza.lib.R;
import org.lansaza.lib.dialogs.ProgressTask;
import org.lansaza.lib.editor.EditorActivity;
import org.lansaza.lib.utils.FileUtils;
import org.lansaza.storage.SpaceStorage;

public class ImagePickerDialog extends BitmapPickerFragment {

    private static final String LOG_TAG = AppLog.tagFor(ImagePickerDialog.class);

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only on first creation; a re-created fragment waits for the result of the chooser it
        // already started.
        if (savedInstanceState == null) {
            // Start image picker
            try {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(intent, "Select Picture"), 1);
            } catch (ActivityNotFoundException e) {
                AppLog.errorWithCause(LOG_TAG, "Unable to start image picker", e);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results arriving while not hosted in EditorActivity are ignored, because the import
        // needs the editor activity.
        if (getActivity() == null || !(getActivity() instanceof EditorActivity)) {
            // Not attached to the editor
            return;
        }

        // Request code 1 matches the chooser started in onActivityCreated.
        if (resultCode == Activity.RESULT_OK && requestCode == 1 && data != null && data.getData() != null) {
            new BitmapImportTask().execute(data);
        } else {
            finishEditing();
        }
    }


    private class BitmapImportTask extends ProgressTask<Intent, Void, File> {

        public BitmapImportTask() {
            super(getEditorActivity(), R.string.editor_dialog_loading);
        }

        @Override
        protected File doInBackground(Intent... intents) {
            Intent data = intents[0];
            Uri image = data.getData();
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            ContentResolver cr = getEditorActivity().getContentResolver();
            // The target name comes from a cache key of the source URI, so picking the same URI
            // again writes to the same file.
            String bmpName = "IMG" + CacheHelper.toCacheKey(image.toString());
            SpaceStorage ss = SpaceStorage.forSpace(getKContext().getSpaceInfo().getSpaceId());
            File bitmapFile = new File(ss.getBitmapsDir(getEditorActivity()), bmpName);
            File imageFile = null;

            try {
                // First tries to resolve a filesystem path through the media DATA column. If the
                // query yields null or no rows, the URI's path is used as a file path. Any
                // exception is only logged and leaves imageFile null.
                Cursor cursor = cr.query(image, filePathColumn, null, null, null);
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    if (columnIndex >= 0) {
                        String imagePath = cursor.getString(columnIndex);
                        if (imagePath != null) {
                            imageFile = new File(imagePath);
                        }
                    }
                    cursor.close();
                } else {
                    imageFile = new File(image.getPath());
                }
            } catch (Exception ex) {
                AppLog.warnWithCause(LOG_TAG, "Error reading result cursor", ex);
            }

            // Paths inside this app's own data directory are never read directly.
            if (imageFile != null && isPrivateFile(imageFile)) {
                imageFile = null;
            }

            // With no readable path, the content is copied through the resolver stream. On
            // failure, the error is shown and the partial target is deleted.
            if (imageFile == null || !imageFile.exists()) {
                try {
                    try (InputStream inputStream = cr.openInputStream(image)) {
                        if (inputStream == null) {
                            throw new FileNotFoundException("Cannot open stream: " + image);
                        } else {
                            FileUtils.copyStream(inputStream, bitmapFile);
                        }
                    }
                } catch (SecurityException | IOException e) {
                    AppLog.errorWithCause(LOG_TAG, "Unable to copy from stream", e);
                    EditorIntents.showError(getActivity(), e);
                    //noinspection ResultOfMethodCallIgnored
                    bitmapFile.delete();
                }
            }

            // With a readable path, the file is copied directly. After a stream copy imageFile is
            // null, so this step does not run.
            if (imageFile != null && imageFile.exists()) {
                try {
                    FileUtils.copyFile(imageFile, bitmapFile);
                } catch (IOException e) {
                    AppLog.errorWithCause(LOG_TAG, "Unable to copy from stream", e);
                    EditorIntents.showError(getActivity(), e);
                    //noinspection ResultOfMethodCallIgnored
                    bitmapFile.delete();
                }
            }

            // Returned even when copying failed; onPostExecute checks whether the file exists.
            return bitmapFile;
        }

        /**
         * Canonical paths resolve ".." and symbolic links before the comparison. Appending the
         * separator makes a sibling such as "/data/app2" fail to match "/data/app". If either path
         * cannot be resolved, the file counts as private and is read only through the resolver.
         */
        private boolean isPrivateFile(File file) {
            try {
                String dataDir = new File(getEditorActivity().getApplicationInfo().dataDir).getCanonicalPath();
                String path = file.getCanonicalPath();
                return path.equals(dataDir) || path.startsWith(dataDir + File.separator);
            } catch (IOException e) {
                return true;
            }
        }

        @Override
        protected void onPostExecute(File result) {
            super.onPostExecute(result);
            if (result != null && result.exists()) {
                // Builds the space URI for bitmaps/<name>, which points to the directory the
                // import wrote into.
                KFile kFile = new KFile.Builder()
                        .setSpace(getKContext().getSpaceInfo().getSpaceId())
                        .appendPath("bitmaps")
                        .appendPath(result.getName())
                        .build();
                applyValue(kFile.getUriString());
            } else {
                AppContext.showToast(getActivity(), R.string.error_bitmap_import);
            }

            finishEditing();
        }
    }
}
