/*
 * Sends the stored bitmap to an external image editor chosen by the user, then imports the edited
 * image. On first creation, a background task copies the local source into the shared temp file,
 * exposes it through a FileProvider URI and starts an ACTION_EDIT chooser for a result. An OK
 * result for REQUEST_EDIT_IMAGE runs BitmapImportTask on the temp file, and any other result
 * closes the editor.
 */
package org.lansaza.lib.editor.dialogs;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;

import org.lansaza.config.BuildEnv;
import org.lansaza.lib.AppResources;
import org.lansaza.lib.AppContext;
import org.lansaza.lib.AppLog;
import org.lansaza.lib.dialogs.ProgressTask;
import org.lansaza.lib.editor.EditorActivity;
import org.lansaza.lib.utils.FileUtils;

public class EditImageDialogFragment extends BitmapPickerFragment {
    private final static String LOG_TAG = AppLog.tagFor(EditImageDialogFragment.class);

    /**
     * Static, so it hides the parent method; only code inside this class, such as EditImageTask,
     * resolves to this tag.
     */
    static String getLogTag() {
        return LOG_TAG;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Skipped on restore so recreation does not launch the editor a second time.
        if (savedInstanceState == null) {
            new EditImageTask().execute();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (getActivity() != null && getActivity() instanceof EditorActivity) {

            // Both conditions must hold; a cancelled edit, or any other request code, closes the
            // editor without importing.
            if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_EDIT_IMAGE) {
                new BitmapImportTask().execute();
            } else {
                finishEditing();
            }
        }
    }


    private class EditImageTask extends ProgressTask<Void, Void, Void> {

        public EditImageTask() {
            super(getEditorActivity(), AppResources.StringRes.editor_dialog_loading);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            File inputFile = getModule().getKContext().getVisualizerHost().getLocalFile(getBitmapSource());
            File outputFile = getTempFile(getEditorActivity());

            try {
                // When the source has no local file, nothing is launched and the dialog stays
                // open.
                if (inputFile != null) {
                    FileUtils.copy(inputFile, outputFile);

                    String authority = BuildEnv.getFileProviderAuthority(getContext());
                    Uri fileUri = FileProvider.getUriForFile(getContext(), authority, outputFile);

                    Intent intent = new Intent(Intent.ACTION_EDIT);
                    intent.setDataAndType(fileUri, "image/*");
                    // Read and write grants let the chosen editor open the copy and write its
                    // output to the same URI.
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    // The output location is the temp file itself, so the import task finds the
                    // edited result there.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                    // Started from the fragment, so the result comes back to this fragment's
                    // onActivityResult with REQUEST_EDIT_IMAGE.
                    startActivityForResult(Intent.createChooser(intent, "Select Picture"), REQUEST_EDIT_IMAGE);
                }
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
