package org.lansaza.lib.dialogs;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import androidx.annotation.StringRes;

/**
 * Work off the main thread with a progress dialog showing the message until it is done.
 */
public abstract class ProgressTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    private final Context context;
    private final int message;
    private ProgressDialog dialog;

    public ProgressTask(Context context, @StringRes int message) {
        this.context = context;
        this.message = message;
    }

    public Context getContext() {
        return context;
    }

    @Override
    protected void onPreExecute() {
        dialog = ProgressDialog.show(context, null, context.getString(message), true);
    }

    @Override
    protected void onPostExecute(Result result) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
