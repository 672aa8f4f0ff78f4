package org.lansaza.lib.editor.validate;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mikepenz.fastadapter.adapters.ItemAdapter;

import com.google.android.material.snackbar.Snackbar;
import com.mikepenz.fastadapter.FastAdapter;
import com.mikepenz.fastadapter.IAdapter;

import io.reactivex.rxjava3.core.Single;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import app.ui.adapter.FastAdapterDialog;

import org.apache.commons.lang3.StringUtils;
import org.lansaza.lib.AppLog;
import org.lansaza.lib.AppResources;
import org.lansaza.lib.UpdateFlags;
import org.lansaza.lib.permission.Permission;
import org.lansaza.lib.render.Preset;

public class RequirementsValidator {

    private static final String logTag = AppLog.tagFor(RequirementsValidator.class);

    private final Context context;
    /**
     * Requests are keyed by request code; a later requirement with the same code replaces the
     * earlier one.
     */
    @SuppressLint("UseSparseArrays")
    private final HashMap<Integer, Requirement> requirements;
    /**
     * Holds only the last shown dialog, so a click dismisses that one.
     */
    private FastAdapterDialog<RequirementItem> dialog;

    public RequirementsValidator(Context context) {
        this.context = context;
        this.requirements = new HashMap<>();
        addRequirement(new PermissionRequirement(context, Permission.UNREAD_MAIL));
        addRequirement(new PermissionRequirement(context, Permission.LOCATION));
        addRequirement(new PermissionRequirement(context, Permission.CALENDAR));
        addRequirement(new PermissionRequirement(context, Permission.PHONE_STATE));
        addRequirement(new PermissionRequirement(context, Permission.RECORD_AUDIO));
        // Registration order does not set display order, since the HashMap iteration order is
        // unspecified.
        addRequirement(new StorageRequirement(context));
        addRequirement(new NotificationRequirement(context));
    }

    /**
     * Add a new requirement to the list
     * @param requirement The requirement
     */
    public void addRequirement(@NonNull Requirement requirement) {
        // Guards the map because dispatchResult may run on a different thread from registration.
        synchronized (requirements) {
            requirements.put(requirement.getRequestCode(), requirement);
        }
    }

    /**
     * Dispatches the result for a request code, notifying the corresponding requirement.
     * @param requestCode Request code
     * @param resultCode Result code
     * @param extra Extra content
     * @return Bitfield flags to flag things for re-checks.
     */
    @Nullable
    public UpdateFlags dispatchResult(int requestCode, int resultCode, Object extra) {
        // Returns null, not NONE, when no requirement owns the code, letting callers tell unknown
        // codes apart.
        synchronized (requirements) {
            if (requirements.containsKey(requestCode)) {
                return requirements.get(requestCode).handleResult(context, resultCode, extra);
            }
        }
        return null;
    }

    /**
     * Validates the current preset and, if there are unmet requirements, this will show a dialog
     * with a list of option to satisfy this requirements. If no missing requirements, nothing will happen.
     * @param activity Current activity
     * @param preset Current preset
     * @param warnMode Flag specifying if we want the warn mode (this will show all the available requirement) or critical mode (this will only show the ones that will actually crash the preset)
     */
    public void validate(@NonNull Activity activity, @NonNull Preset preset, boolean warnMode) {
        runValidation(activity, preset, warnMode, adapter -> showRequirementsDialog(activity, adapter));
    }

    /**
     * Validates the current preset and, is there are missing unmet requirements, this will show a
     * snackbar with the preview of the requirements to kindly warn the user about them, nothing
     * more than this
     * @param activity Current activity
     * @param preset Current preset
     */
    public void validateWithSnackbar(@NonNull Activity activity, @NonNull Preset preset) {
        runValidation(activity, preset, false, adapter -> showSnackbar(activity, preset, adapter));
    }

    /**
     * Runs the validation logics (on another thread) returning a list of the missing requirements
     * as an adapter
     * @param activity Current activity
     * @param preset Current preset
     * @param onlyCritical Flag specifying if we want the warn mode (this will show all the available requirement) or critical mode (this will only show the ones that will actually crash the preset)
     * @param onSuccess Called when successful
     */
    private void runValidation(@NonNull Activity activity, @NonNull Preset preset, boolean onlyCritical, @NonNull Consumer<ItemAdapter<RequirementItem>> onSuccess) {
        // A fresh adapter per run, so results from overlapping validations do not share items.
        ItemAdapter<RequirementItem> adapter = new ItemAdapter<>();
        // The item adapter notifies through its FastAdapter, so it gets one before items are set.
        FastAdapter.with(adapter);
        // Collection runs on a background scheduler because isSupported is a worker-thread call;
        // results come back on the Android main thread for UI work.
        Single.fromCallable(() -> collectUnmetRequirements(activity, preset, onlyCritical))
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe((items) -> showAdapter(adapter, activity, onSuccess, items), RequirementsValidator::logError);
    }

    /**
     * Collects the list of missing requirements
     * @param activity Current activity
     * @param preset Current preset
     * @param onlyCritical Flag specifying if we want the warn mode (this will show all the available requirement) or critical mode (this will only show the ones that will actually crash the preset)
     * @return The list
     * @throws Exception Exception thrown
     */
    private List collectUnmetRequirements(Activity activity, Preset preset, boolean onlyCritical) throws Exception {
        List<RequirementItem> items = new ArrayList<>();
        // Reads the map without the lock, so registration is expected to be finished before
        // validation runs.
        for (Map.Entry<Integer, Requirement> entry : requirements.entrySet()) {
            Requirement r = entry.getValue();
            // appliesTo is checked first so isSupported only runs for relevant requirements.
            if (r.appliesTo(activity, preset, onlyCritical) && !r.isSupported(context)) {
                items.add(new RequirementItem(entry.getValue()));
            }
        }
        return items;
    }

    /**
     * This is called when an item in the list is clicked.
     * @param activity Current activity
     * @param v The item view
     * @param adapter The adapter
     * @param item Item data
     * @param position Item position
     * @return true
     */
    private boolean onRequirementClicked(Activity activity, View v, IAdapter adapter, RequirementItem item, int position) {
        // The request starts before the dialog is dismissed; a dismiss failure is only logged and
        // the click still counts as handled.
        item.getRequirement().startRequest(activity);
        if (dialog != null){
            try{
                dialog.dismiss();
            } catch (Exception e){
                AppLog.warn(logTag, "Unable to dismiss validation dialog: "+e.getMessage());
            }
        }
        return true;
    }

    /**
     * Called when the data items are available. This fills the adapter and passes it to the callback
     * @param adapter Adapter containing the data items
     * @param activity Current activity
     * @param onSuccessShowing Called when successful
     */
    private void showAdapter(ItemAdapter<RequirementItem> adapter, Activity activity, Consumer onSuccessShowing, List items) throws Throwable {
        adapter.set(items);
        onSuccessShowing.accept(adapter);
    }

    /**
     * Error raised when the adapter creation fails
     * @param throwable Throwable object thrown
     */
    private static void logError(Throwable throwable) throws Throwable {
        // Errors are only logged; no dialog or snackbar is shown when collection fails.
        AppLog.error(logTag, "Unable to build validation adapter: " + throwable.getMessage());
    }

    /**
     * Shows the dialog with the unmet requirements.
     * @param activity Current Activity
     * @param adapter Adapter
     */
    private void showRequirementsDialog(Activity activity, ItemAdapter<RequirementItem> adapter) {
        // An empty list shows nothing, so a fully satisfied preset gives no dialog.
        if (adapter.getAdapterItemCount() == 0){
            return;
        }
        dialog = new FastAdapterDialog<>(activity);
        dialog.setTitle(AppResources.StringRes.dialog_requirements_title);
        dialog.setNegativeButtonRes(AppResources.StringRes.action_ignore)
                .setAdapters(adapter.getFastAdapter(), adapter)
                // The click listener is set on every run because each run builds its own adapter.
                .setOnItemClickListener((v, adapter1, item, position) -> onRequirementClicked(activity, v, adapter1, item, position))
                .show();
    }

    /**
     * Called when user wants to fix the requirements
     * @param activity Current Activity
     * @param preset Current preset
     * @param unused Unused parameter
     */
    private void onFixNowClicked(Activity activity, Preset preset, View unused) {
        // Reopens the full dialog with onlyCritical false, the same filter the snackbar used, so
        // the same items are listed.
        validate(activity, preset, false);
    }

    /**
     * Show the snackbar with the missing requirements titles
     * @param activity Current activity
     * @param preset Current preset
     * @param adapter List of missing requirements
     */
    private void showSnackbar(Activity activity, Preset preset, ItemAdapter<RequirementItem> adapter) {
        // No unmet requirements means no snackbar.
        if (adapter.getAdapterItemCount() == 0){
            return;
        }
        View snackbarView = activity.findViewById(AppResources.IdRes.snackbar);
        // Without a snackbar host in the current layout the warning is silently skipped.
        if (snackbarView != null) {
            String[] titles = new String[adapter.getAdapterItemCount()];
            for (int i = 0; i < adapter.getAdapterItemCount(); i++) {
                titles[i] = adapter.getAdapterItem(i).getRequirement().getTitle();
            }
            // Example: two unmet items titled A and B give "<dialog title>: A, B".
            Snackbar snack = Snackbar.make(snackbarView, String.format("%s: %s",
                    activity.getString(AppResources.StringRes.dialog_requirements_title),
                    StringUtils.join(titles, ", ")
            ), Snackbar.LENGTH_INDEFINITE);
            // LENGTH_INDEFINITE keeps the snackbar until the user acts on or dismisses it.
            snack.setAction(AppResources.StringRes.action_fix_now, (v) -> onFixNowClicked(activity, preset, v));
            snack.show();
        }
    }
}
