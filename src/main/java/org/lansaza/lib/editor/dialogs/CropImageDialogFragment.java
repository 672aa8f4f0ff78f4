/*
 * Crops the bitmap currently stored in the preference with the CropImage library and then imports
 * the result. On first creation, a background task copies the local source file into the shared
 * temp file and exposes it through a FileProvider URI. It then starts the crop activity with that
 * URI as both input and output. When the crop returns OK, BitmapImportTask picks up the
 * overwritten temp file. An error result shows the error and closes, and results for other request
 * codes close the editor.
 */
package org.lansaza.lib.editor.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.core.content.FileProvider;

import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.IOException;

import org.lansaza.config.BuildEnv;
import org.lansaza.lib.AppResources;
import org.lansaza.lib.AppContext;
import org.lansaza.lib.AppLog;
import org.lansaza.lib.dialogs.ProgressTask;
import org.lansaza.lib.editor.EditorActivity;
import org.lansaza.lib.utils.FileUtils;

public class CropImageDialogFragment extends BitmapPickerFragment {
    private final static String LOG_TAG = AppLog.tagFor(CropImageDialogFragment.class);


    /**
     * Static, so this hides rather than overrides the parent method. Calls inside CropImageTask
     * resolve here, while calls inside the inherited BitmapImportTask still use
     * BitmapPickerFragment's tag.
     */
    static String getLogTag() {
        return LOG_TAG;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A restored instance skips the task, so recreating the fragment does not start a second
        // crop.
        if (savedInstanceState == null) {
            new CropImageTask().execute();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (getActivity() != null && getActivity() instanceof EditorActivity) {

            if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
                // Fetched before checking the result code, but it is used only in the error
                // branch.
                CropImageView.CropResult result = CropImage.getActivityResult(data);
                if (resultCode == Activity.RESULT_OK) {
                    // The crop wrote its output over the temp file, which is exactly where the
                    // import task reads from.
                    new BitmapImportTask().execute();

                } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                    Exception error = result.getError();
                    AppLog.warnWithCause(LOG_TAG, "Unable to crop", error);
                    AppContext.showError(getContext(), error);
                    finishEditing();
                }
            } else {
                // Any result that is not from the crop request closes the editor.
                finishEditing();
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class CropImageTask extends ProgressTask<Void, Void, Void> {

        public CropImageTask() {
            super(getEditorActivity(), AppResources.StringRes.editor_dialog_loading);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The stored value is resolved to a local file through the visualizer host before
            // copying.
            File inputFile = getModule().getKContext().getVisualizerHost().getLocalFile(getBitmapSource());
            File outputFile = getTempFile(getEditorActivity());

            try {
                FileUtils.copy(inputFile, outputFile);

                // A FileProvider URI is needed because the crop activity cannot read a raw path in
                // the app's cache directory.
                String authority = BuildEnv.getFileProviderAuthority(getContext());
                Uri fileUri = FileProvider.getUriForFile(getContext(), authority, outputFile);

                // Input and output are the same URI, so the crop overwrites the copy in place.
                // Starting with this fragment sends the result to this fragment's
                // onActivityResult.
                CropImage.activity(fileUri)
                        .setOutputUri(fileUri)
                        .start(CropImageDialogFragment.this.getContext(), CropImageDialogFragment.this);

            } catch (ActivityNotFoundException e) {
                AppLog.errorWithCause(getLogTag(), "Unable to start image picker", e);
            } catch (IOException e) {
                AppContext.showError(getEditorActivity(), e);
                AppLog.errorWithCause(getLogTag(), "Unable to copy files to edit", e);
            }
            return null;
        }
    }
}
