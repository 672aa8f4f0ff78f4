/*
 * Lets the user pick an app that offers shortcuts, runs that app's shortcut creation screen, and
 * stores the returned shortcut as an intent URI. The list is loaded from ACTION_CREATE_SHORTCUT. A
 * click builds a labeled URI for the chosen entry, parses it back into an intent, remembers its
 * label and starts it for a result. On an OK result, the returned shortcut intent gets the label
 * attached and, in service environments, a VIEW intent is pinned to the component it resolves to.
 * The intent is then applied as an intent: URI string and the editor closes. The label is saved in
 * instance state so it survives recreation while the other app is in front.
 */
package org.lansaza.lib.editor.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.Nullable;

import java.net.URISyntaxException;

import org.lansaza.lib.AppResources;
import org.lansaza.lib.AppContext;
import org.lansaza.lib.AppLog;
import org.lansaza.lib.utils.IntentUtils;

public class ShortcutPickerFragment extends BaseDialogFragment implements AdapterView.OnItemClickListener {
    private final static String LOG_TAG = AppLog.tagFor(ShortcutPickerFragment.class);

    /**
     * Serves both as the query for the app list and as the base intent of the URI built on click.
     */
    private static final Intent SHORTCUT_INTENT = new Intent(Intent.ACTION_CREATE_SHORTCUT);
    private static int REQUEST_CODE_SHORTCUT = 1;

    /**
     * Remembers the label between starting the shortcut activity and receiving its result.
     */
    private String selectedLabel = "";


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved because the fragment may be recreated while the shortcut activity is in the
        // foreground.
        outState.putString("label", selectedLabel);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        new IntentUtils.AppListLoader(getEditorActivity(), (ViewGroup)getView())
                .execute(SHORTCUT_INTENT);

        ListView list = (ListView) getView().findViewById(android.R.id.list);
        list.setOnItemClickListener(this);

        if (savedInstanceState != null) {
            // Restored after the listener is set, and only for a restored instance; a fresh
            // instance keeps the "" default.
            selectedLabel = savedInstanceState.getString("label");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_SHORTCUT) {
            if (resultCode == Activity.RESULT_OK) {
                // The shortcut app returns the intent to store in the EXTRA_SHORTCUT_INTENT extra.
                Intent shortcutIntent = (Intent) data.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
                if (shortcutIntent != null) {
                    // The label becomes an extra of the stored intent, so it is kept in the final
                    // URI string.
                    shortcutIntent.putExtra("org.lansaza.intent.label", selectedLabel);
                    if (Intent.ACTION_VIEW.equals(shortcutIntent.getAction())) {
                        if (AppContext.getEnvType().isService()) {
                            try {
                                // Pin the intent to the activity it resolves to
                                ResolveInfo info = getEditorActivity().getPackageManager().resolveActivity(shortcutIntent, 0);
                                // If nothing resolves, info is null, the exception is caught, and
                                // the intent is stored without a component.
                                ActivityInfo activityInfo = info.activityInfo;
                                shortcutIntent.setComponent(new ComponentName(activityInfo.packageName, activityInfo.name));
                            } catch (Exception e) {
                                AppLog.info(LOG_TAG, "Unable to get default resolve info for: " + shortcutIntent);
                            }
                        }
                    }
                    // Stored in the intent: URI scheme, which carries the action, data, component
                    // and extras, including the label.
                    applyValue(shortcutIntent.toUri(Intent.URI_INTENT_SCHEME));
                } else {
                    AppContext.showToast(getContext(), "Invalid shortcut!");
                }
                // Closes only on RESULT_OK, whether or not the shortcut was valid; a cancelled
                // result leaves the picker open.
                finishEditing();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ResolveInfo resolveInfo = (ResolveInfo) parent.getAdapter().getItem(position);
        // The URI is parsed back into an intent, both to read the label that buildLabeledUri
        // attached and to launch the intent.
        String uri = IntentUtils.buildLabeledUri(getEditorActivity(), SHORTCUT_INTENT, resolveInfo, resolveInfo.activityInfo);

        try {
            Intent shortcutIntent = Intent.parseUri(uri, Intent.URI_INTENT_SCHEME);
            selectedLabel = shortcutIntent.getStringExtra("org.lansaza.intent.label");
            // The result arrives in onActivityResult with REQUEST_CODE_SHORTCUT.
            startActivityForResult(shortcutIntent, REQUEST_CODE_SHORTCUT);
        } catch (URISyntaxException e) {
            AppLog.warnWithCause(LOG_TAG, "Unable to start shortcut picker", e);
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (container == null) {
            // Without a container the view would never be shown
            return null;
        }


        // Uses the same list-with-progress layout as the flat activity picker, inflated with a
        // null root.
        return inflater.inflate(AppResources.LayoutIds.kw_fragment_list_with_progress, null);
    }
}
