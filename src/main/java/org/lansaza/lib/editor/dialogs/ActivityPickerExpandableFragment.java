/*
 * Lets the user pick one activity from an expandable list and stores it as the bound preference
 * value. Once the host activity exists, an IntentUtils.ExpandableAppLoader is run with a launcher
 * intent to fill the inflated list, and the fragment then registers as the list's child click
 * listener. In that list, groups hold ResolveInfo entries and children hold ActivityInfo entries.
 * A child click turns the pair into a labeled URI, applies it through the base class and closes
 * the editor.
 */
package org.lansaza.lib.editor.dialogs;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import androidx.annotation.Nullable;

import org.lansaza.lib.AppResources;
import org.lansaza.lib.AppLog;
import org.lansaza.lib.utils.IntentUtils;

public class ActivityPickerExpandableFragment extends BaseDialogFragment implements ExpandableListView.OnChildClickListener {
    private final static String LOG_TAG = AppLog.tagFor(ActivityPickerExpandableFragment.class);

    private static final Intent LAUNCHER_INTENT = new Intent(Intent.ACTION_MAIN)
            .addCategory(Intent.CATEGORY_LAUNCHER);

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The loader is handed the root view that onCreateView returned, and loading starts before
        // the click listener is set.
        new IntentUtils.ExpandableAppLoader(getEditorActivity(),
                (ViewGroup) getView())
                .execute(LAUNCHER_INTENT);

        ExpandableListView list = (ExpandableListView) getView().findViewById(android.R.id.list);
        list.setOnChildClickListener(this);

    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        ExpandableListAdapter adapter = parent.getExpandableListAdapter();

        ResolveInfo resolveInfo = (ResolveInfo) adapter.getGroup(groupPosition);
        ActivityInfo info = (ActivityInfo) adapter.getChild(groupPosition, childPosition);

        // Passes null as the base intent, unlike the flat picker, which passes LAUNCHER_INTENT.
        applyValue(IntentUtils.buildLabeledUri(getEditorActivity(), null, resolveInfo, info));
        finishEditing();
        // Returning true tells the list the click was consumed.
        return true;
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (container == null) {
            // Without a container the view would never be shown
            return null;
        }

        // Inflated without a parent, which is why the InflateParams lint check is suppressed
        // above.
        return inflater.inflate(AppResources.LayoutIds.kw_fragment_list_expandable_with_progress, null);
    }


}
