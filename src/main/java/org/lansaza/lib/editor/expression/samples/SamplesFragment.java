/*
 * Lists the samples stored under one URI and forwards user actions to the enclosing
 * ExpressionEditorFragment. onCreateView inflates the list, creates the adapter once and starts
 * LoadSamplesTask. That task shows the progress view until the samples arrive, then shows either
 * the list or an empty hint. Previews are rendered through the parent's formatPreview with this
 * fragment's changeTracker, which collects the variables they read. onUpdateFlags then refreshes
 * the list only when one of those variables changes. Edited sample arrays are written back by
 * SaveSamplesTask.
 */
package org.lansaza.lib.editor.expression.samples;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;

import org.lansaza.lib.AppContext;
import org.lansaza.lib.AppLog;
import org.lansaza.lib.AppResources;
import org.lansaza.lib.UpdateFlags;
import org.lansaza.lib.dialogs.ProgressTask;
import org.lansaza.lib.editor.BaseEditorFragment;
import org.lansaza.lib.editor.expression.ExpressionEditorFragment;

public class SamplesFragment extends BaseEditorFragment implements SamplesAdapter.SampleActionListener {

    private static final String TAG = AppLog.tagFor(SamplesFragment.class);

    private RecyclerView recyclerView;
    private View progressView;
    private SamplesAdapter adapter;
    private TextView emptyView;
    /**
     * Cleared at the start of each load and filled as the adapter asks for parsed text; it is
     * compared against published changes in onUpdateFlags.
     */
    private final UpdateFlags changeTracker = new UpdateFlags();

    /**
     * The URI is kept as a string under the "uri" argument, and getUri parses it back, returning
     * null when it is absent.
     */
    public static SamplesFragment newInstance(Uri uri) {
        SamplesFragment fragment = new SamplesFragment();
        Bundle args = new Bundle();
        args.putString("uri", uri.toString());
        fragment.setArguments(args);
        return fragment;
    }

    public Uri getUri() {
        String uri = getArguments().getString("uri");
        return uri != null ? Uri.parse(uri) : null;
    }

    @Override
    public void onItemAction(ExpressionSample item, boolean shift) {
        if (getParentFragment() instanceof ExpressionEditorFragment) {
            ((ExpressionEditorFragment) getParentFragment()).insertText(item.getExpression(), shift);
        } else {
            AppLog.warn(TAG, "Parent fragment is not an EditorFragment");
        }
    }

    @Override
    public void onSamplesChanged(Uri uri, ExpressionSample[] samples) {
        new SaveSamplesTask(getEditorActivity(), AppResources.StringRes.editor_dialog_saving, uri).execute(samples);
    }

    /**
     * Returns empty text when the fragment is not hosted inside the expression editor.
     */
    @Override
    public CharSequence getParsedText(String text) {
        if (getParentFragment() instanceof ExpressionEditorFragment) {
            return ((ExpressionEditorFragment) getParentFragment()).formatPreview(text, changeTracker);
        }
        return "";
    }

    @Override
    protected void onUpdateFlags(@NonNull UpdateFlags changeTracker) {
        super.onUpdateFlags(changeTracker);
        // notifyDataSetChanged rebinds every row, which recomputes the previews and refills the
        // tracker.
        if (adapter != null && this.changeTracker.containsAny(changeTracker)) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (container == null) {
            return null;
        }
        View layout = inflater.inflate(AppResources.LayoutIds.kw_fragment_recycler_list, container, false);
        recyclerView = (RecyclerView) layout.findViewById(AppResources.IdRes.list);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getEditorActivity());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        ((RecyclerView) recyclerView).setLayoutManager(layoutManager);
        ((ViewGroup.MarginLayoutParams) recyclerView.getLayoutParams()).setMargins(0,0,0,0);

        emptyView = (TextView) layout.findViewById(AppResources.IdRes.text);

        progressView = layout.findViewById(AppResources.IdRes.progress);
        // The list stays hidden behind the progress view until LoadSamplesTask finishes.
        progressView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.INVISIBLE);

        recyclerView.setHasFixedSize(true);
        // The adapter survives view recreation and is attached only when the recycler has none
        // yet.
        if (adapter == null) {
            adapter = new SamplesAdapter(getEditorActivity(), getUri());
            adapter.setListener(this);
        }
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(adapter);
        }
        // A fresh load starts on every view creation.
        new LoadSamplesTask().execute();
        return layout;
    }

    @SuppressLint("StaticFieldLeak")
    private class LoadSamplesTask extends AsyncTask<Void, Void, ExpressionSample[]> {
        @Override
        protected ExpressionSample[] doInBackground(Void... params) {
            // Runs off the UI thread; reads from the activity and the URI argument.
            return ExpressionSample.loadSamples(getEditorActivity(), getUri());
        }

        @Override
        protected void onPostExecute(ExpressionSample[] samples) {
            progressView.setVisibility(View.GONE);
            // An empty array leaves the list hidden and shows the URI-specific hint from
            // ExpressionSample instead.
            if (samples.length > 0) {
                adapter.setSamples(samples);
                recyclerView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
                emptyView.setText(ExpressionSample.getEmptyHint(getEditorActivity(), getUri()));
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Clearing first keeps variables from an earlier load from triggering refreshes of
            // rows that no longer read them.
            changeTracker.clear();

            progressView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
        }
    }

    @SuppressLint("StaticFieldLeak")
    private static class SaveSamplesTask extends ProgressTask<ExpressionSample[], Void, Throwable> {

        private final Uri uri;

        public SaveSamplesTask(Context context, int message, Uri uri) {
            super(context, message);
            this.uri = uri;
        }

        @Override
        protected Throwable doInBackground(ExpressionSample[]... exps) {
            try {
                ExpressionSample.saveSamples(getContext(), uri, exps[0]);
            } catch (IOException e) {
                return e;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Throwable result) {
            super.onPostExecute(result);
            if (result != null) {
                AppContext.showError(getContext(), result);
            }
        }
    }
}
