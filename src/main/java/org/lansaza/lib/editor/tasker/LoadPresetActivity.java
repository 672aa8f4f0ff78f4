/*
 * Picks a preset for the host app's plug-in action and returns its URI, plus a target widget id,
 * as a result bundle. In the widget environment it first launches a spaces picker, stores the
 * chosen space id as widgetId and then opens the preset picker. Elsewhere it opens the preset
 * picker directly with widgetId left at 0. onActivityResult stores the preset only when its URI is
 * a KFile string and then finishes. finish builds the result from the stored name and URI.
 */
package org.lansaza.lib.editor.tasker;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import org.lansaza.config.BuildEnv;
import org.lansaza.config.SpaceId;
import org.lansaza.lib.AppContext;
import org.lansaza.lib.AppLog;
import org.lansaza.lib.AppResources;
import org.lansaza.lib.EditorIntents;
import org.lansaza.lib.KEnvType;
import org.lansaza.lib.KFile;
import org.lansaza.lib.tasker.TaskerExtras;
import org.lansaza.lib.utils.IdGenerator;

public class LoadPresetActivity extends TaskerEditActivity {

    private static final String TAG = AppLog.tagFor(LoadPresetActivity.class);

    private static final int REQUEST_PICK_PRESET = IdGenerator.nextId();
    /**
     * Fixed request code for the spaces picker; the preset picker's code is generated instead.
     */
    private static final int REQUEST_LOAD_SPACE = 34234;

    /**
     * Empty until a valid preset is picked; finish sets a result only when both are non-empty.
     */
    private String presetName = "";
    private String presetUri = "";
    private int widgetId = 0;

    @Override
    protected void onCreate(final Bundle savedBundleInstanceState) {
        super.onCreate(savedBundleInstanceState);

        setContentView(AppResources.LayoutIds.kw_activity_tasker_preset);

		// Runs after the base onCreate, so this subtitle replaces any subtitle it set.
		if (getActionBar() != null) {
			getActionBar().setDisplayHomeAsUpEnabled(true);
			try {
				getActionBar().setSubtitle(AppResources.StringRes.editor_activity_tasker_preset);
			} catch (Exception e) {
                AppLog.errorWithCause(TAG, "Error setting up action bar", e);
			}
		}

        if (AppContext.getEnvType() == KEnvType.WIDGET) {
            widgetId = 0;
            launchSpacesLoader();
        } else {
            openPresetPicker();
        }
    }

    private void openPresetPicker() {
        EditorIntents.startAppLoader(this, BuildEnv.getDefaultVariant(), REQUEST_PICK_PRESET);
    }

    private void launchSpacesLoader() {
        Intent intent = new Intent("org.lansaza.APP_LOADER_SPACES");
        intent.setPackage(getPackageName());
        startActivityForResult(intent, REQUEST_LOAD_SPACE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored, so a cancelled picker leaves this activity
        // open.
        if (requestCode == REQUEST_PICK_PRESET && resultCode == RESULT_OK) {
            String presetUri = data.getStringExtra("kustom.extra.PRESET_URI");
            AppLog.infoFormatted(TAG, "Picket preset: %s", presetUri);
            // A URI that fails the check still finishes, but with the fields still empty no result
            // is set.
            if (KFile.isKfileString(presetUri)) {
                presetName = new KFile.Builder(presetUri).build().getBaseName();
                this.presetUri = presetUri.toString();
            }
            finish();
        } else if (requestCode == REQUEST_LOAD_SPACE && resultCode == RESULT_OK) {
            SpaceId spaceId = SpaceId.fromIntent(data);
            // With no space id nothing is launched and the activity stays open.
            if (spaceId != null) {
                widgetId = spaceId.getSpaceId();
                openPresetPicker();
            }
        }

    }

    public void finish() {

        if (!isCancelled()) {
            if (!TextUtils.isEmpty(presetName) && !TextUtils.isEmpty(presetUri))  {
                Bundle bundle = TaskerExtras.createPresetBundle(getApplicationContext(), presetUri, widgetId);
                Intent resultIntent = new Intent();
                resultIntent.putExtra("com.twofortyfouram.locale.intent.extra.BUNDLE", bundle );
                String blurb = truncate("Set: '"+presetName+"'");
                // The suffix is added after the first cut, so a name that already fills 50
                // characters leaves no room for it; name Clock and widget 3 give "Set: 'Clock' on
                // widgetId: 3".
                if (AppContext.getEnvType() == KEnvType.WIDGET) {
                    blurb = truncate(blurb + " on widgetId: " + widgetId);
                }
                resultIntent.putExtra("com.twofortyfouram.locale.intent.extra.BLURB", blurb);
                setResult(RESULT_OK, resultIntent);
            }
        }
        super.finish();
    }

    static String truncate(String str) {
        if (str.length() > 50) {
            return str.substring(0, 50);
        }
        return str;
    }
}
