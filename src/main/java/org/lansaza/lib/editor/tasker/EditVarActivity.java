/*
 * Lets the user enter a variable name and value for the host app's plug-in action and returns them
 * as a result bundle with a short blurb. On first creation a valid incoming bundle pre-fills both
 * fields. On finish, unless the user discarded, a result is set only when both fields are
 * non-empty.
 */
package org.lansaza.lib.editor.tasker;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import org.lansaza.lib.AppLog;
import org.lansaza.lib.AppResources;
import org.lansaza.lib.tasker.TaskerExtras;

/**
 * This is the "edit" activity for the Tasker plug-in.
 */
public class EditVarActivity extends TaskerEditActivity {

    private static final String TAG = AppLog.tagFor(EditVarActivity.class);


    @Override
    protected void onCreate(final Bundle savedBundleInstanceState) {
        super.onCreate(savedBundleInstanceState);

        Bundle bundle = getIntent().getBundleExtra("com.twofortyfouram.locale.intent.extra.BUNDLE");

        setContentView(AppResources.LayoutIds.kw_activity_tasker_var);

        // Skipped when restoring from saved state so the pre-fill does not replace what the views
        // restore.
        if (savedBundleInstanceState == null && TaskerExtras.isValidVariableBundle(bundle)) {
            ((EditText) findViewById(AppResources.IdRes.var_name)).setText(bundle.getString("org.lansaza.tasker.VAR_NAME"));
            ((EditText) findViewById(AppResources.IdRes.var_value)).setText(bundle.getString("org.lansaza.tasker.VAR_VALUE"));
        }
    }

    @Override
    public void finish() {
        if (!isCancelled()) {
            String varName = ((EditText) findViewById(AppResources.IdRes.var_name)).getText().toString();
            String varValue = ((EditText) findViewById(AppResources.IdRes.var_value)).getText().toString();
            // With either field empty no result is set, so the caller gets the platform's default
            // canceled result.
            if (varName.length() > 0 && varValue.length() > 0) {
                Intent resultIntent = new Intent();
                Bundle bundle = TaskerExtras.createVariableBundle(getApplicationContext(), varName, varValue);
                resultIntent.putExtra("com.twofortyfouram.locale.intent.extra.BUNDLE", bundle);
                String blurb = truncate("Set: "+varName);
                resultIntent.putExtra("com.twofortyfouram.locale.intent.extra.BLURB", blurb);
                setResult(RESULT_OK, resultIntent);
            }
        }
        super.finish();
    }

    static String truncate(String str) {
        // Keeps the first 50 characters: a 60-character name gives 65 characters with the prefix,
        // cut to 50.
        if (str.length() > 50) {
            return str.substring(0, 50);
        }
        return str;
    }
}
