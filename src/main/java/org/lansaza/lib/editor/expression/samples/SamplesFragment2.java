/*
 * Editor fragment listing sample categories in a staggered grid: favourites, optionally BBCode,
 * one entry per documented expression function and one per plugin content provider.
 * LoadSamplesTask builds the list off the main thread, fills the adapter and swaps the progress
 * view for the list when done. Picking a category first checks any permission its function needs.
 * If that permission is held, the parent expression editor opens the category's Uri; otherwise a
 * permission dialog appears, and onRequestPermissionsResult later opens a function that uses the
 * returned permission. The bbcode argument set by newInstance decides whether the BBCode entry
 * appears.
 */
package org.lansaza.lib.editor.expression.samples;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.fathzer.soft.javaluator.Function;

import org.lansaza.lib.AppResources;
import org.lansaza.lib.editor.BaseEditorFragment;
import org.lansaza.lib.editor.EditorActivity;
import org.lansaza.lib.editor.expression.ExpressionEditorFragment;
import org.lansaza.lib.parser.ExpressionEvaluator;
import org.lansaza.lib.parser.functions.DocumentedFunction;
import org.lansaza.lib.permission.Permission;
import org.lansaza.lib.utils.PackageUtils;
import org.lansaza.lib.utils.PermissionDialogs;
import org.lansaza.lib.utils.ScreenMetrics;
import org.lansaza.lib.AppLog;

public class SamplesFragment2 extends BaseEditorFragment implements SampleListAdapter.OnSampleClickListener {
    private static final String TAG = AppLog.tagFor(SamplesFragment2.class);
    /**
     * Intent action used to discover plugin content providers that supply samples.
     */
    private static final String SAMPLES_ACTION = "org.lansaza.provider.SAMPLES";
    private RecyclerView list;
    private View progressView;
    private SampleListAdapter adapter;

    /**
     * Instantiate a Samples Fragment
     *
     * @return Fragment
     */
    public static SamplesFragment2 newInstance(boolean includeBBCode) {
        SamplesFragment2 fragment = new SamplesFragment2();
        Bundle args = new Bundle();
        // LoadSamplesTask reads this back, and a missing argument counts as false.
        args.putBoolean("bbcode", includeBBCode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a container no view is created and no loading starts.
        if (container == null) {
            return null;
        }
        View view = inflater.inflate(AppResources.LayoutIds.kw_fragment_recycler_list, container, false);
        list = view.findViewById(AppResources.IdRes.list);
        // One column per 160dp of screen width, rounded down: a 400dp wide screen gets 2 columns.
        int columners = ScreenMetrics.INSTANCE.getScreenWidthDp(getEditorActivity()) / 160;

        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(columners, StaggeredGridLayoutManager.VERTICAL);
        list.setLayoutManager(layoutManager);
        ((ViewGroup.MarginLayoutParams) list.getLayoutParams()).setMargins(0, 0, 0, 0);

        progressView = view.findViewById(AppResources.IdRes.progress);
        // The progress view stays up until LoadSamplesTask finishes and calls
        // updateVisibility(true).
        progressView.setVisibility(View.VISIBLE);
        list.setVisibility(View.INVISIBLE);
        list.setHasFixedSize(true);

        // The adapter outlives view recreation and keeps its listener; each newly inflated list is
        // attached to it.
        if (adapter == null) {
            EditorActivity editor = getEditorActivity();
            adapter = new SampleListAdapter(editor);
            adapter.setOnSampleClickListener(this);
        }
        if (list.getAdapter() == null) {
            list.setAdapter(adapter);
        }

        // Samples are rebuilt every time the view is created.
        new LoadSamplesTask().execute();

        return view;
    }

    /**
     * These static helpers let the inner task reach the outer instance's adapter and visibility.
     */
    private static SampleListAdapter getAdapter(SamplesFragment2 instance) {
        return instance.adapter;
    }

    private static void setContentShown(SamplesFragment2 instance, boolean shown) {
        instance.updateVisibility(shown);
    }

    private void updateVisibility(boolean contentVisible) {
        if (contentVisible) {
            list.setVisibility(View.VISIBLE);
            progressView.setVisibility(View.GONE);
        } else {
            list.setVisibility(View.GONE);
            progressView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The result is delivered on the main thread through onPostExecute.
     */
    private class LoadSamplesTask extends AsyncTask<Void, Void, BaseSample[]> {
        @Override
        protected BaseSample[] doInBackground(Void... voids) {
            final List<BaseSample> samples = new ArrayList<>();
            // Favourites come first, then the optional BBCode entry, then functions in
            // function-table iteration order, then plugins.
            samples.add(new FavesSample(getEditorActivity()));
            boolean includeBBCode = getArguments().getBoolean("bbcode", false);
            if (includeBBCode) {
                samples.add(new BBCodeSample(getEditorActivity()));
            }
            // Loading internal functions documentation
            Map<String, Function> symbolTable = ExpressionEvaluator.getFunctionTable();
            // Only functions that carry documentation get an entry.
            for (Function symbol : symbolTable.values()) {
                if (symbol instanceof DocumentedFunction) {
                    DocumentedFunction function = (DocumentedFunction) symbol;
                    samples.add(new FunctionSample(getEditorActivity(), function));
                }
            }
            // Loading plugin samples
            PackageManager packageManager = getEditorActivity().getPackageManager();
            Intent intent = new Intent(SAMPLES_ACTION);

            // Any failure during plugin discovery is ignored, keeping the entries already
            // collected.
            try {
                // Each provider answering SAMPLES_ACTION becomes one plugin entry, and entries
                // lacking provider info or an authority are skipped.
                List<ResolveInfo> receivers = packageManager.queryIntentContentProviders(intent, 0);
                if (receivers != null) {
                    for (ResolveInfo info : receivers) {
                        if (info.providerInfo == null
                                || info.providerInfo.authority == null) {
                            continue;
                        }
                        String pkg = info.providerInfo.packageName;
                        // Name and description are looked up through PackageUtils in the plugin
                        // package under the names app_name and samples_desc.
                        String name = PackageUtils.getPackageString(getEditorActivity(), pkg, "app_name");
                        String description = PackageUtils.getPackageString(getEditorActivity(), pkg, "samples_desc");
                        samples.add(new PackageSample(getEditorActivity(), name, description, pkg, info.providerInfo.authority));
                    }
                }

            } catch (Exception e) {
                // ignore
            }
            return samples.toArray(new BaseSample[samples.size()]);
        }

        @Override
        protected void onPostExecute(BaseSample[] baseSamples) {
            getAdapter(SamplesFragment2.this).setSamples(baseSamples);
            setContentShown(SamplesFragment2.this, true);
        }
    }

    @Override
    public void onSampleClick(BaseSample sample) {
        // Handle permissions
        Permission permission = ExpressionSample.getPermission(getEditorActivity(), sample.getUri());
        // When a required permission is missing, the dialog is shown and nothing opens now;
        // onRequestPermissionsResult handles what follows.
        if (permission != null && !permission.isAllGranted(getEditorActivity())) {
            PermissionDialogs.showPermissionDialog(this, permission);
        } else if (getParentFragment() instanceof ExpressionEditorFragment) {
            ((ExpressionEditorFragment) getParentFragment()).openSamples(sample.getUri());
        } else {
            // Opening needs an ExpressionEditorFragment parent, so any other parent only logs the
            // tap.
            AppLog.warn(TAG, "Parent fragment is not an EditorFragment");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Map<String, Function> symbolTable = ExpressionEvaluator.getFunctionTable();
        // Each returned permission is matched against the documented functions. The break ends
        // only the inner loop, so each permission can open at most one function.
        for (int i = 0; i < grantResults.length && i <= permissions.length; i++) {
            // Only the first documented function that needs the permission is opened
            for (Function symbol : symbolTable.values()) {
                if (!(symbol instanceof DocumentedFunction)) {
                    continue;
                }
                DocumentedFunction function = (DocumentedFunction) symbol;
                Permission permission = function.getPermission();
                if (permission != null && permission.containsPermission(permissions[i])
                        && getParentFragment() instanceof ExpressionEditorFragment) {
                    // That function's samples open only when the parent is an ExpressionEditorFragment.
                    Uri uri = new FunctionSample(getEditorActivity(), function).getUri();
                    ((ExpressionEditorFragment) getParentFragment()).openSamples(uri);
                    break;
                }
            }
        }
    }


}
