/*
 * Lets the user pick a location by hand inside a Material dialog. The first press of the positive
 * button starts a background task. The task stores its result JSON as a tag (key R.id.search) on
 * that button. A later press finds the tag, applies the timezone chosen in the spinner and hands
 * the location to the callback as JSON. Any edit to the search field clears the tag, so the next
 * press searches again. The builder inflates the layout and fills the spinner from one sorted
 * timezone list, shared by dialog, spinner and task.
 */
package org.lansaza.lib.editor.dialogs;

import static com.afollestad.materialdialogs.DialogAction.NEUTRAL;
import static com.afollestad.materialdialogs.DialogAction.POSITIVE;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Collections;

import org.joda.time.DateTimeZone;
import org.lansaza.lib.R;
import org.lansaza.lib.options.LocationPreference;

/**
 * One instance is both the button callback for every dialog action and the text watcher on the
 * search field.
 */
public class LocationDialog implements MaterialDialog.SingleButtonCallback, TextWatcher {
    private final MaterialDialog dialog;
    private final View contentView;
    private final Context context;
    private final LocationDialogCallback callback;
    /**
     * Same sorted list that backs the spinner adapter, so a list index is also a spinner position.
     */
    private final ArrayList<String> timezones;

    public static interface LocationDialogCallback {
        public void onAutomaticLocation();
        public void onLocationSelected(String json);
    }

    /**
     * Wires the builder's inflated view in as the dialog body; the builder must already have set
     * up the spinner.
     */
    private LocationDialog(LocationDialogBuilder builder) {
        callback = builder.callback;
        context = builder.context;
        contentView = builder.view;
        timezones = builder.timezones;

        EditText search = (EditText) builder.view.findViewById(R.id.search);
        search.addTextChangedListener(this);

        // autoDismiss(false) keeps the dialog open after a search press so the result can be
        // shown; each branch of onClick dismisses explicitly when it is done.
        MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(builder.context)
                .title(R.string.intro_location_manual)
                .customView(builder.view, false)
                .negativeText(android.R.string.cancel)
                .positiveText(R.string.action_search)
                .onAny(this)
                .autoDismiss(false);

        // The neutral button only exists when automatic location was enabled on the builder, so
        // NEUTRAL can only arrive in that case.
        if (builder.automaticLocation) {
            dialogBuilder.neutralText(R.string.settings_location_automatic);
        }

        dialog = dialogBuilder.build();
    }

    @Override
    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
        if (POSITIVE.equals(which)) {
            LocationPreference locationPreference;
            Gson gson = new GsonBuilder().create();
            // The tag marks the phase: null means nothing has been found yet, so this press
            // searches; non-null is the JSON from the last search, so this press saves.
            String selectLocation = (String) dialog.getActionButton(POSITIVE).getTag(R.id.search);
            if (selectLocation != null) {
                locationPreference = LocationPreference.fromJson(selectLocation);
                Spinner spinner = (Spinner) contentView.findViewById(R.id.timezone);
                String timezone = spinner.getSelectedItem().toString();
                // Rebuilds the preference with the same name, latitude and longitude but the
                // spinner's timezone, replacing whatever timezone the search result carried.
                locationPreference = locationPreference.copy(locationPreference.getLocationName(),locationPreference.getLatitudeValue(),
                        locationPreference.getLongitudeValue(),timezone);
                if (callback != null) {
                    callback.onLocationSelected(gson.toJson(locationPreference));
                }
                dialog.dismiss();
            } else {
                // A new task is created on every press because an AsyncTask instance can only be
                // executed once.
                final LocationSearchTask searchTask = new LocationSearchTask(context, dialog, timezones);
                searchTask.execute();
            }
        } else if (NEUTRAL.equals(which)) {
            if (callback != null) {
                callback.onAutomaticLocation();
            }
            dialog.dismiss();
        } else {
            // Negative (cancel) only closes the dialog, without calling the callback.
            dialog.dismiss();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Any edit returns the dialog to the search phase: the search label comes back, the stored
     * result is dropped and the result view is hidden. Search is enabled only from three
     * characters on, e.g. "Ro" leaves it disabled and "Rom" enables it.
     */
    @Override
    public void afterTextChanged(Editable s) {
        dialog.setActionButton(POSITIVE, R.string.action_search);
        dialog.getActionButton(POSITIVE).setTag(R.id.search, null);
        dialog.findViewById(R.id.result).setVisibility(View.GONE);
        dialog.getActionButton(POSITIVE).setEnabled(s.length()>2);
    }

    public void show() {
        dialog.show();
    }

    public static class LocationDialogBuilder {
        private final Context context;
        private boolean automaticLocation = false;
        private LocationDialogCallback callback = null;
        private final View view;
        private final ArrayList<String> timezones;

        @SuppressLint("InflateParams")
        public LocationDialogBuilder(@NonNull Context context) {
            this.context = context;
            // Inflated with no parent because none exists yet, so layout params on the layout's
            // root are not applied.
            this.view = LayoutInflater.from(context).inflate(R.layout.kw_dialog_select_location, null);
            // Sorted once here; the spinner shows IDs in this order and showResult relies on it
            // for binary search.
            this.timezones = new ArrayList<>(DateTimeZone.getAvailableIDs());
            Collections.sort(timezones);

            Spinner spinner = (Spinner) view.findViewById(R.id.timezone);
            ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, timezones);
            spinner.setAdapter(adapter);
        }

        public LocationDialog build() {
            return new LocationDialog(this);
        }

        public LocationDialogBuilder setCallback(LocationDialogCallback callback) {
            this.callback = callback;
            return this;
        }

        public LocationDialogBuilder setAutomaticLocation(boolean automaticLocation) {
            this.automaticLocation = automaticLocation;
            return this;
        }

        public LocationDialogBuilder setResultVisible(boolean visible) {
            // Shows or hides only the result_tz view in the inflated layout.
            this.view.findViewById(R.id.result_tz).setVisibility(visible ? View.VISIBLE: View.GONE);
            return this;
        }
    }

    /**
     * onPreExecute runs on the UI thread and locks the controls. doInBackground's return value
     * reaches onPostExecute, and both onPostExecute and onCancelled end in showResult, which
     * unlocks the controls again.
     */
    private static class LocationSearchTask extends AsyncTask<Void, Void, String> {

        private MaterialDialog dialog;
        private String query;
        private ViewGroup root;
        private Context context;
        private final ArrayList<String> timezones;

        private LocationSearchTask(Context context, MaterialDialog dialog, ArrayList<String> timezones) {
            this.dialog = dialog;
            this.root = (ViewGroup) dialog.getCustomView();
            this.context = context;
            this.timezones = timezones;
        }

        /**
         * Unlocks the controls and stores the result as the button tag, where null clears it. A
         * result that parses to a non-GPS preference switches to the save phase, shows name,
         * latitude and longitude, and preselects its timezone. Any other result stays in the
         * search phase and marks the search field with an error.
         */
        private void showResult(String result) {
            dialog.getActionButton(POSITIVE).setEnabled(true);
            dialog.getActionButton(POSITIVE).setTag(R.id.search, result);
            root.findViewById(R.id.search).setEnabled(true);
            root.findViewById(R.id.progress).setVisibility(View.GONE);
            LocationPreference locationPreference = LocationPreference.fromJson(result);
            if (result != null && locationPreference != null && !locationPreference.isGPS()) {
                dialog.setActionButton(POSITIVE, R.string.action_save);
                root.findViewById(R.id.result).setVisibility(View.VISIBLE);
                TextView resulView = (TextView) root.findViewById(R.id.result_text);
                resulView.setText(String.format("%s\nLat: %s\nLon: %s",
                        locationPreference.getLocationName(), locationPreference.getLatitudeValue(),
                        locationPreference.getLongitudeValue()));
                if (locationPreference.getTimezoneId() != null) {
                    // A negative index means the ID is not in the list; the spinner then keeps its
                    // current selection.
                    int index = Collections.binarySearch(timezones, locationPreference.getTimezoneId());
                    if (index >= 0) {
                        Spinner spinner = (Spinner) root.findViewById(R.id.timezone);
                        spinner.setSelection(index);
                    }
                }
            } else {
                dialog.setActionButton(POSITIVE, R.string.action_search);
                root.findViewById(R.id.result).setVisibility(View.GONE);
                EditText edit = (EditText) root.findViewById(R.id.search);
                edit.setError("Not found");
            }
        }

        @Override
        protected String doInBackground(Void... params) {
            Collections.sort(timezones);
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            showResult(result);
        }

        @Override
        protected void onCancelled() {
            // Going through showResult(null) re-enables the button and search field and hides the
            // progress view even when the task is cancelled.
            showResult(null);
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            // Disabling the button and search field while the task runs stops a second task from
            // starting; clearing the tag keeps a stale result from being saved.
            dialog.getActionButton(POSITIVE).setEnabled(false);
            dialog.getActionButton(POSITIVE).setTag(R.id.search, null);
            root.findViewById(R.id.search).setEnabled(false);
            root.findViewById(R.id.progress).setVisibility(View.VISIBLE);
            EditText edit = (EditText) root.findViewById(R.id.search);
            // The query is read here, on the UI thread, before the background step starts.
            query = edit.getEditableText().toString();
        }
    }
}
