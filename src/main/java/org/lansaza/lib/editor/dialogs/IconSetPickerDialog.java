/*
 * Lets the user choose an icon font. Icon packs are found on a background task, each one is loaded
 * as an IconSet, and the sets are shown in a grid through IconSetAdapter. iconSetMap links each
 * loaded set's name to its source file, so a tap can apply that file's URI as the edited value and
 * close the editor. A progress view shows until loading completes.
 */
package org.lansaza.lib.editor.dialogs;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.lansaza.lib.AppLog;
import org.lansaza.lib.FontManager;
import org.lansaza.lib.KFile;
import org.lansaza.lib.R;
import org.lansaza.lib.icons.IconSet;
import org.lansaza.lib.utils.ScreenMetrics;

public class IconSetPickerDialog extends BaseDialogFragment implements IconSetAdapter.IconSetSelectedListener {

    private static final String LOG_TAG = AppLog.tagFor(IconSetPickerDialog.class);

    private RecyclerView recyclerView;

    private View progressView;

    private IconSetAdapter adapter;

    /**
     * Filled by the load task off the main thread and read in onIconSetSelected. When two sets
     * share a name, the file loaded last wins.
     */
    private final HashMap<String, KFile> iconSetMap = new HashMap<>();
    private final LinkedList<IconSet> iconSets = new LinkedList<>();

    @SuppressLint("StaticFieldLeak")
    private class IconSetLoadTask extends AsyncTask<Void, Void, Void> {

        private KFile.NameFilter callback = name -> isFontFile(name);

        /**
         * A file that fails to load is logged and skipped, so one bad font does not stop the rest.
         */
        private void loadIconSets(FontManager tm, KFile[] files) {
            for (KFile file : files) {
                try {
                    IconSet set = tm.loadIconSet(file);
                    iconSets.add(set);
                    iconSetMap.put(set.getName(), file);
                } catch (Exception ex) {
                    AppLog.errorWithCause(LOG_TAG, "Unable to create iconset", ex);
                }
            }
        }

        /**
         * Matches .ttf or .otf regardless of case; a null name is rejected.
         */
        private static boolean isFontFile(String fileName) {
            return fileName != null &&
                    (fileName.toLowerCase().endsWith(".ttf")
                            || fileName.toLowerCase().endsWith(".otf"));
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs off the main thread. The visualizer host acts as the FontManager that parses
            // each pack file.
            iconSetMap.clear();
            // Load extra iconSets
            FontManager ft = getKContext().getVisualizerHost();
            List<KFile> iconSetFiles = IconPackLoader.findIconPacks(getKContext());
            loadIconSets(ft, iconSetFiles.toArray(new KFile[0]));
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the main thread: it hands the collected sets to the adapter and swaps the
            // progress view for the list.
            adapter.setIconSets(iconSets);
            updateVisibility(true);
        }
    }

    private void updateVisibility(boolean isContentVisible) {
        recyclerView.setVisibility( isContentVisible ? View.VISIBLE : View.GONE );
        progressView.setVisibility( isContentVisible ? View.GONE : View.VISIBLE );
    }

    @Nullable
    @Override
    protected String getHelpUrl() {
        return "https://docs.example/help/fonticons";
    }

    @Override
    public void onIconSetSelected(IconSet iconSet) {
        // A value is applied only when the set's name maps to a file, but the editor closes either
        // way.
        KFile file = iconSetMap.get(iconSet.getName());
        if (file != null) {
            applyValue(file.getUriString());
        }
        finishEditing();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        View root = inflater.inflate(R.layout.kw_fragment_recycler_list, viewGroup, false);
        recyclerView = (RecyclerView) root.findViewById(R.id.list);
        // The column count is the screen width in dp divided by 240, with a minimum of 2. For
        // example, 600dp gives 2 columns and 1000dp gives 4. Orientation 1 is vertical.
        LinearLayoutManager layoutManager = new GridLayoutManager(getEditorActivity(), Math.max(2, ScreenMetrics.INSTANCE.getScreenWidthDp(getActivity()) / 240));
        layoutManager.setOrientation(1);
        recyclerView.setLayoutManager(layoutManager);
        progressView = root.findViewById(R.id.progress);
        progressView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.INVISIBLE);
        recyclerView.setHasFixedSize(true);

        // The adapter survives view re-creation and is attached only when the list has none.
        if (adapter == null) {
            adapter = new IconSetAdapter();
            adapter.setListener(this);
        }
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(adapter);
        }

        // A new load runs each time the view is created.
        new IconSetLoadTask().execute();

        return root;
    }
}
