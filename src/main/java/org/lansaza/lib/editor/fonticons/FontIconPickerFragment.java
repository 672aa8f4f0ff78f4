/*
 * Shows a searchable grid dialog of font icons and writes the chosen icon's name back as the
 * edited value. After the activity is created, a background task decides which icon set to show.
 * It reads a module setting whose name comes from the fragment arguments, falls back to the
 * default set, and then builds an item adapter for it on the UI thread. Typing in the search box
 * filters items by label. Clicking an item applies its name and ends editing.
 */
package org.lansaza.lib.editor.fonticons;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mikepenz.fastadapter.commons.adapters.FastItemAdapter;

import com.mikepenz.fastadapter.IAdapter;

import org.apache.commons.lang3.StringUtils;
import org.lansaza.lib.KFile;
import org.lansaza.lib.editor.dialogs.AbstractListDialog;
import org.lansaza.lib.icons.IconData;
import org.lansaza.lib.icons.IconSet;
import org.lansaza.lib.utils.ScreenMetrics;

public class FontIconPickerFragment extends AbstractListDialog<FontIconItem> {

    public static final String FONTSET_PREF_KEY = "org.lansaza.editor.FONTSET_PREF";

    @NonNull
    private FastItemAdapter<FontIconItem> createItemAdapter(@NonNull IconSet fontSet) {
        FastItemAdapter<FontIconItem> adapter = new FastItemAdapter<>();
        adapter.getItemFilter().withFilterPredicate((item, constraint) -> filterItem(item, constraint));
        for (IconData icon : fontSet.getIcons()) {
            adapter.add(new FontIconItem(fontSet, icon));
        }
        return adapter;
    }

    @Nullable
    private String getFontSetPref() {
        // Two-step lookup: the argument holds the name of a module setting, and that setting's
        // string value is the icon set reference; if either is missing the result is null.
        String fontSetName = (getArguments() != null) ? getArguments().getString(FONTSET_PREF_KEY) : null;
        return (getModule() != null && fontSetName != null) ? getModule().getString(fontSetName) : null;
    }

    private static boolean filterItem(FontIconItem listItem, CharSequence filter) {
        // An empty or null query passes true for every item; otherwise the result is whether the
        // label contains the query ignoring case, so "arr" matches "Arrow".
        if (StringUtils.isEmpty(filter)) {
            return true;
        }
        String fontName = listItem.getIconData().getLabel();
        return StringUtils.containsIgnoreCase(fontName, filter);
    }

    @Override
    @NonNull
    protected RecyclerView.LayoutManager createLayoutManager() {
        // The column count is the screen width in dp divided by 60, so a 360dp-wide screen gives 6
        // columns; orientation 1 is the vertical constant.
        LinearLayoutManager layoutManager = new GridLayoutManager(requireContext(), ScreenMetrics.getScreenWidthDp(requireContext()) / 60);
        layoutManager.setOrientation(1);
        return layoutManager;
    }

    @Override
    protected String getPrefName() {
        return "font_icon";
    }

    @Override
    protected boolean isSearchEnabled() {
        return true;
    }

    protected boolean isGridLayout() {
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The icon set loads off the main thread after the base setup, so items appear only once
        // the task's onPostExecute sets the adapter.
        super.onActivityCreated(savedInstanceState);
        (new FontSetLoadTask()).execute();
    }

    @Override
    public boolean onClick(@Nullable View view, @NonNull IAdapter<FontIconItem> adapter,
                     @NonNull FontIconItem item, int position) {
        // Stores the icon's name, not its label, then closes the editor; returning true marks the
        // click as handled.
        applyValue(item.getIconData().getName());
        finishEditing();
        return true;
    }

    @Override
    public boolean onLongClick(@NonNull View view, @NonNull IAdapter<FontIconItem> adapter, @NonNull FontIconItem item, int position) {
        // Long clicks are left unhandled.
        return false;
    }

    private class FontSetLoadTask extends AsyncTask<Void, Void, IconSet> {

        @Override
        protected IconSet doInBackground(Void... params) {
            IconSet fontSet = null;
            String prefValue = getFontSetPref();
            // Only a string that KFile recognises is loaded through the visualizer host; a skipped
            // load or a null result leaves fontSet null, so the default set is used.
            if (KFile.isKfileString(prefValue) && prefValue != null) {
                KFile fonsetFile = new KFile.Builder(prefValue).build();
                fontSet = getKContext().getVisualizerHost().loadIconSet(fonsetFile);
            }

            if (fontSet == null) {
                fontSet = IconSet.DEFAULT_SET;
            }

            return fontSet;
        }

        @Override
        protected void onPostExecute(IconSet fontSet) {
            // onPostExecute runs on the UI thread, so the adapter is swapped in here rather than
            // in doInBackground.
            setItemAdapter(createItemAdapter(fontSet));
        }
    }

}
