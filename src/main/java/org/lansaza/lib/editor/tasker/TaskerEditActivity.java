/*
 * Base activity for the plug-in edit screens: it sets up the action bar from the calling app's
 * label and icon and offers save and discard menu items. Home, save and discard all finish the
 * activity. Only discard sets the cancelled flag, which subclasses check in finish to skip setting
 * a result.
 */
package org.lansaza.lib.editor.tasker;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import org.lansaza.lib.AppLog;
import org.lansaza.lib.AppResources;

/**
 * This is the "edit" activity for the Tasker plug-in.
 */
public abstract class TaskerEditActivity extends Activity {

    private static final String TAG = AppLog.tagFor(TaskerEditActivity.class);

    /**
     * Set only by the discard item and never cleared.
     */
    private boolean cancelled = false;

    protected boolean isCancelled() {
        return cancelled;
    }

    @Override
    protected void onCreate(final Bundle savedBundleInstanceState) {
        super.onCreate(savedBundleInstanceState);

        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
            // If the caller's application info can't be looked up, the exception skips the
            // subtitle and icon as well and is only logged.
            try {
                getActionBar().setTitle(getPackageManager().getApplicationLabel(getPackageManager().getApplicationInfo(getCallingPackage(), 0)));
                getActionBar().setSubtitle(AppResources.StringRes.editor_activity_tasker_var);
                getActionBar().setIcon(getPackageManager().getApplicationIcon(getCallingPackage()));

            } catch (Exception e) {
                AppLog.errorWithCause(TAG, "Error setting up action bar", e);
            }
        }
    }

    public boolean onCreateOptionsMenu(final Menu menu) {
        super.onCreateOptionsMenu(menu);

        /*
         * Inflate "Save/Discard" menu.
		 */
        getMenuInflater().inflate(AppResources.MenuIds.twofortyfouram_locale_help_save_dontsave, menu);
        return true;
    }

    public boolean onMenuItemSelected(final int featureId, final MenuItem item) {
        final int id = item.getItemId();

		// Home and save do the same thing: finishing without the cancelled flag lets the subclass
		// save.
		if (android.R.id.home == id) {
			finish();
			return true;
        } else if (AppResources.IdRes.twofortyfouram_locale_menu_dontsave == id) {
            cancelled = true;
            finish();
            return true;
        } else if (AppResources.IdRes.twofortyfouram_locale_menu_save == id) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
