/*
 * Lets the user pick a launcher activity from a flat list and stores it as the bound preference
 * value. When the host activity is created, an IntentUtils.AppListLoader fills the inflated list
 * from the launcher intent, and the fragment registers itself as the item click listener. A click
 * reads the ResolveInfo at that position and converts it to a labeled URI built from the launcher
 * intent and that entry's activity info. It then applies the URI and closes the editor.
 */
package org.lansaza.lib.editor.dialogs;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.Nullable;

import org.lansaza.lib.AppResources;
import org.lansaza.lib.AppLog;
import org.lansaza.lib.utils.IntentUtils;

public class ActivityPickerFragment extends BaseDialogFragment implements AdapterView.OnItemClickListener {
    private final static String LOG_TAG = AppLog.tagFor(ActivityPickerFragment.class);

    private static final Intent LAUNCHER_INTENT = new Intent(Intent.ACTION_MAIN)
            .addCategory(Intent.CATEGORY_LAUNCHER);

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        new IntentUtils.AppListLoader(getEditorActivity(), (ViewGroup)getView())
                .execute(LAUNCHER_INTENT);

        // The list is looked up in the layout inflated by onCreateView, so this relies on that
        // method having returned a view.
        ListView list = (ListView) getView().findViewById(android.R.id.list);
        list.setOnItemClickListener(this);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ResolveInfo resolveInfo = (ResolveInfo) parent.getAdapter().getItem(position);
        // The same ResolveInfo provides both the resolve entry and, through activityInfo, the
        // activity, because a flat list has no separate child level.
        applyValue(IntentUtils.buildLabeledUri(getEditorActivity(), LAUNCHER_INTENT, resolveInfo, resolveInfo.activityInfo));
        finishEditing();
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (container == null) {
            // Without a container the view would never be shown
            return null;
        }


        // Inflated with a null root, which is why InflateParams is suppressed.
        return inflater.inflate(AppResources.LayoutIds.kw_fragment_list_with_progress, null);
    }
}
