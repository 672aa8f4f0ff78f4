/*
 * Hosts the editor's live preview. It inflates the layout, and on every resume it looks up the
 * preview view, the options bar and the navigation bar, seeds them from the editor preferences and
 * registers itself for their callbacks. Changes the user makes on the bar are written back to the
 * preferences and applied to the preview, and some are also applied to the shared editor instance.
 * The selected render module is kept both as an object and as an id. Only the id survives view
 * destruction and saved state, and it is resolved again through the editor context on resume,
 * restore or preset change. Touch events show a snackbar that describes the action, and intent
 * actions get an edit button that opens a picker fragment.
 */
package org.lansaza.lib.editor.preview;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.snackbar.Snackbar;

import java.net.URISyntaxException;
import java.util.Objects;

import org.lansaza.lib.AppResources;
import org.lansaza.lib.ContentLoader;
import org.lansaza.lib.EditorPrefs;
import org.lansaza.lib.EditorIntents;
import org.lansaza.lib.KContext;
import org.lansaza.lib.UpdateFlags;
import org.lansaza.lib.editor.BaseEditorFragment;
import org.lansaza.lib.editor.EditorActivity;
import org.lansaza.lib.editor.EditorInstance;
import org.lansaza.lib.editor.EditorPresetState;
import org.lansaza.lib.editor.dialogs.ActivityPickerExpandableFragment;
import org.lansaza.lib.editor.dialogs.ActivityPickerFragment;
import org.lansaza.lib.editor.dialogs.ShortcutPickerFragment;
import org.lansaza.lib.options.PreviewBg;
import org.lansaza.lib.options.TouchAction;
import org.lansaza.lib.render.FlowsContext;
import org.lansaza.lib.render.RenderModule;
import org.lansaza.lib.render.TouchEvent;
import org.lansaza.lib.render.flows.RenderFlow;
import org.lansaza.lib.utils.DialogHelper;

public class PreviewFragment extends BaseEditorFragment implements PreviewEventHandler, PreviewViewCallbacks {

    /**
     * Bundle key under which the selected module's id is saved and later read back on restore.
     */
    private static final String MODULE_ID_KEY = "org.lansaza.args.preview.MODULE_ID";

    /**
     * These views are null before the first onResume and after onDestroyView.
     */
    private PreviewView previewView;
    private PreviewNavigationBar navigationBar;
    private PreviewOptionsBar optionsBar;

    /**
     * Cleared together with the views, while selectedModuleId is kept so the selection can be
     * resolved again later.
     */
    private RenderModule selectedModule;
    private String selectedModuleId = null;
    /**
     * False while onResume seeds the bars, which stops onOptionToggled from showing toggle
     * messages during setup.
     */
    private boolean isReady = false;

    /**
     * Pops one editor fragment for each navigation item after position. With 4 items and position
     * 1, pops is 4 - 1 - 1 = 2.
     */
    private void popToPosition(View view, int position) {
        // Calculate pops
        int pops = navigationBar.getAdapter().getItemCount() - position - 1;
        for (int i = 0; i < pops; i++) {
            getEditorActivity().popFragment(null);
        }
    }

    private void onSnackbarAction(TouchEvent event, View view) {
        launchEventAction(event);
    }

    /**
     * Opens the picker that matches the event's action and passes the event index and the "intent"
     * preference key as arguments. The picker goes on the back stack.
     */
    private void launchEventAction(@NonNull TouchEvent event) {
        EditorActivity ctx = getEditorActivity();
        TouchAction action = event.getAction();
        RenderModule module = event.getModule();
        (action == TouchAction.LAUNCH_SHORTCUT ? ctx.openFragment(ShortcutPickerFragment.class, module)
                : action == TouchAction.LAUNCH_ACTIVITY ? ctx.openFragment(ActivityPickerExpandableFragment.class, module)
                : ctx.openFragment(ActivityPickerFragment.class, module))
                .putInt("org.lansaza.args.editor.EVENT_INDEX", event.getIndex())
                .putString("org.lansaza.args.editor.PREF_KEY", "intent")
                .addToBackStack()
                .show();
    }

    /**
     * Editor-wide context for the current activity; the screen state and the render modules used
     * for selection all come from here.
     */
    private KContext getKContext() {
        return EditorInstance.getInstance(getEditorActivity());
    }

    private KContext.ScreenState getKContextState() {
        return getKContext().getScreenState();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a container no view is inflated; attachToRoot is false because the fragment
        // system adds the view itself.
        if (container == null) {
            return null;
        }
        return inflater.inflate(AppResources.LayoutIds.kw_fragment_editor_preview, container, false);
    }

    private void initNavigationBar() {
        navigationBar = (org.lansaza.lib.editor.preview.PreviewNavigationBar) getView().findViewById(AppResources.IdRes.navigation);
        navigationBar.setPopCallback(new PreviewNavigationBar.PopCallback(getEditorActivity(), this::popToPosition));
    }

    private void initOptionsBar() {
        optionsBar = (org.lansaza.lib.editor.preview.PreviewOptionsBar) Objects.requireNonNull(getView()).findViewById(AppResources.IdRes.preview_options);
        // Callbacks are detached while the toggles are seeded from the preferences and attached
        // again only at the end, so seeding does not run through onOptionToggled.
        optionsBar.setOptionsCallbacks(null);
        EditorPrefs prefs = getEditorConfig();

        optionsBar.setPreviewBg(prefs.getPreviewBg());

        optionsBar.setToggle("toggle_lock", prefs.isPreviewLock());
        optionsBar.setToggle("toggle_zoom", prefs.isPreviewAutoZoom());
        optionsBar.setToggle("toggle_hide", prefs.isPreviewHideUnselected());
        optionsBar.setToggle("toggle_circle_mask", prefs.isPreviewCircleMask());
        optionsBar.setToggle("toggle_ambient", prefs.isPreviewAmbient());
        optionsBar.setToggle("toggle_rotate", prefs.isPreviewRotate());
        optionsBar.setToggle("toggle_gyro", prefs.isPreviewGyro());
        optionsBar.setToggle("toggle_visualizer", prefs.isPreviewVisualizer());

        updateOptionsBarCounts();

        optionsBar.setOptionsCallbacks(this);
    }

    private void initPreviewView() {
        previewView = (org.lansaza.lib.editor.preview.PreviewView) Objects.requireNonNull(getView()).findViewById(AppResources.IdRes.preview_image);
        previewView.setPreviewViewCallbacks(this);

        EditorPrefs prefs = getEditorConfig();
        previewView.setPreviewBg(prefs.getPreviewBg());
        previewView.setLockPreview(prefs.isPreviewLock());
        previewView.setAutoZoom(prefs.isPreviewAutoZoom());
        previewView.setHideUnselected(prefs.isPreviewHideUnselected());
        previewView.setCircleMask(prefs.isPreviewCircleMask());
        // The rotate preference drives the disable-animations switch, the same as the
        // toggle_rotate branch of onOptionToggled.
        previewView.setDisableAnimations(prefs.isPreviewRotate());
        // Sensor and visualizer settings reach only the animated subclass; a plain PreviewView
        // does not receive them.
        if (previewView instanceof AnimatedPreviewView) {
            ((AnimatedPreviewView) previewView).setSensorsEnabled(prefs.isPreviewGyro());
            ((AnimatedPreviewView) previewView).setVisualizerEnabled(prefs.isPreviewVisualizer());
        }
    }

    private void updateOptionsBarCounts() {
        // Guarded because onPresetChanged and onPresetStateChanged can call this while the bar is
        // not set up.
        if (optionsBar != null) {
            KContext.ScreenState state = getKContextState();
            // Screen state is zero-based and the bar shows one-based counts. For example,
            // getCountXValue() of 2 with getPageXValue() of 0 shows 3 screens, with screen 1 current.
            optionsBar.setCounts(
                    state.getCountXValue() + 1,
                    state.getCountYValue() + 1,
                    state.getPageXValue() + 1,
                    state.getPageYValue() + 1,
                    state.getCountXValue() + 1,
                    state.getCountYValue() + 1
            );
        }
    }

    @Override
    public void onPresetChanged() {
        updateOptionsBarCounts();
    }

    @Override
    public void onPreviewOffsetChanged(int x, int y) {
        // The new offset goes to both the content loader and the editor's screen state, so the two
        // stay on the same position.
        ContentLoader.getInstance(getEditorActivity()).setOffset(x, y);
        getKContextState().setOffset(x, y);
    }

    /**
     * A null module selects the default from getRenderModule(null), and if that is also null the
     * current selection stays. The id is stored with the object so it outlives onDestroyView and
     * is written by onSaveInstanceState.
     */
    public void setSelectedModule(@Nullable RenderModule module) {
        if (module == null) {
            module = getKContext().getRenderModule(null);
        }
        if (module != null) {
            this.selectedModule = module;
            this.selectedModuleId = selectedModule.getId();
            // The views may not exist yet; onResume calls this method again after looking them up,
            // so the selection reaches them then.
            if (previewView != null) {
                previewView.setSelection(selectedModule);
            }
            if (navigationBar != null) {
                navigationBar.setRenderModule(selectedModule);
            }
        }
    }

    /**
     * Changes only the preview's highlight. selectedModule and selectedModuleId keep their values,
     * so this multi-selection is neither saved nor restored.
     */
    public void setSelectedModules(RenderModule[] modules) {
        if (previewView != null) {
            previewView.setSelection(modules);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the id is saved; onViewStateRestored resolves the module object again from the
        // editor context.
        if (selectedModule != null) {
            outState.putString(MODULE_ID_KEY, selectedModule.getId());
        }
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedState) {
        super.onViewStateRestored(savedState);
        // If the restored id no longer resolves, setSelectedModule receives null and falls back to
        // the default module.
        if (savedState != null && savedState.containsKey(MODULE_ID_KEY)) {
            selectedModuleId = savedState.getString(MODULE_ID_KEY);
            setSelectedModule(getKContext().getRenderModule(selectedModuleId));
        }
    }

    @Override
    public void onPreviewSizeChanged(int width, int height) {
        if (previewView != null) {
            // Each size is reduced by one, the reverse of the +1 in updateOptionsBarCounts; a
            // width of 3 and a height of 2 become setScreen(2, 1).
            previewView.setScreen(width - 1, height - 1);
        }
    }

    @Override
    public void onPreviewBgChanged(@NonNull String newBg) {
        EditorPrefs prefs = getEditorConfig();
        // The string is stored and then read back as a PreviewBg value, so the check below and the
        // view both use the stored form.
        prefs.setPreviewBg(newBg);

        // Choosing the WP background shows a warning dialog, and SHOW_ONCE under the
        // "widget_realbg" key limits it to a single display.
        if (prefs.getPreviewBg() == PreviewBg.WP) {
            DialogHelper.create(getContext())
                    .setTitleRes(AppResources.StringRes.dialog_warning_title)
                    .setMessage(getString(AppResources.StringRes.dialog_widget_bg_warning))
                    .setDismissMode(DialogHelper.DismissMode.SHOW_ONCE, "widget_realbg")
                    .build();
        }

        previewView.setPreviewBg(prefs.getPreviewBg());
    }

    @Override
    public void onOptionToggled(String id, boolean isChecked, String message) {
        // While onResume seeds the bar, isReady is false, so only toggles made after setup show
        // their message.
        if (isReady) {
            EditorIntents.showMessage(getEditorActivity(), message);
        }
        // Each branch saves the preference first and then applies it to the preview if the preview
        // exists; unknown ids are ignored.
        EditorPrefs prefs = getEditorConfig();
        if ("toggle_lock".equals(id)) {
            prefs.setPreviewLock(isChecked);
            if (previewView != null) {
                previewView.setLockPreview(isChecked);
            }
        } else if ("toggle_zoom".equals(id)) {
            prefs.setPreviewAutoZoom(isChecked);
            if (previewView != null) {
                previewView.setAutoZoom(isChecked);
            }
        } else if ("toggle_circle_mask".equals(id)) {
            prefs.setPreviewCircleMask(isChecked);
            if (previewView != null) {
                previewView.setCircleMask(isChecked);
            }
        } else if ("toggle_ambient".equals(id)) {
            prefs.setPreviewAmbient(isChecked);
            // Ambient mode clears the INTERACTIVE render flag on the shared screen state and
            // turning it off sets the flag again; the preview then receives RENDER_MODE_CHANGED.
            EditorInstance.getInstance(getEditorActivity()).getScreenState().setRenderFlag(KContext.RenderFlag.INTERACTIVE, !isChecked);
            if (previewView != null) {
                previewView.update(UpdateFlags.RENDER_MODE_CHANGED);
            }
        } else if ("toggle_hide".equals(id)) {
            prefs.setPreviewHideUnselected(isChecked);
            if (previewView != null) {
                previewView.setHideUnselected(isChecked);
            }
        } else if ("toggle_rotate".equals(id)) {
            // This toggle also disables animations on the shared editor instance, not only in this
            // preview.
            EditorInstance.getInstance(getEditorActivity()).setAnimationsDisabled(isChecked);
            prefs.setPreviewRotate(isChecked);
            if (previewView != null) {
                previewView.setDisableAnimations(isChecked);
            }
        } else if ("toggle_gyro".equals(id)) {
            prefs.setPreviewGyro(isChecked);
            if (previewView instanceof AnimatedPreviewView) {
                ((AnimatedPreviewView) previewView).setSensorsEnabled(isChecked);
            }
        } else if ("toggle_visualizer".equals(id)) {
            prefs.setPreviewVisualizer(isChecked);
            if (previewView instanceof AnimatedPreviewView) {
                ((AnimatedPreviewView) previewView).setVisualizerEnabled(isChecked);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // isReady stays false while the views are seeded, so option callbacks raised during setup
        // show no messages.
        isReady = false;
        // The views are looked up again on each resume because onDestroyView dropped the
        // references.
        initPreviewView();
        initOptionsBar();
        initNavigationBar();
        isReady = true;
        if (previewView != null) {
            // Reattaches the preview and its callbacks, which onPause removed.
            previewView.setDetached(false);
            previewView.setPreviewViewCallbacks(this);
        }
        // Prefers the held module; after view destruction or a restore it resolves the kept id
        // instead, and a null id leads to the default module.
        setSelectedModule(selectedModule != null ? selectedModule : getKContext().getRenderModule(selectedModuleId));
        // Sends a fresh UpdateFlags carrying this flag through onUpdateFlags, so both the base
        // class and the preview receive it.
        onUpdateFlags(new UpdateFlags().add(8388608L));
    }

    @Override
    public void onPause() {
        // Detaches before super.onPause so the preview stops sending callbacks to a paused
        // fragment.
        if (previewView != null) {
            previewView.setDetached(true);
            previewView.setPreviewViewCallbacks(null);
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // selectedModuleId is not cleared, so onResume can resolve the selection again by id.
        super.onDestroyView();
        previewView = null;
        navigationBar = null;
        optionsBar = null;
        selectedModule = null;
    }

    @Override
    public boolean onTouchAction(@NonNull TouchEvent event) {
        TouchAction action = event.getAction();
        // Returns true only for global switch, flow trigger, disabled and none actions; every
        // other action returns false, whether or not a snackbar is shown.
        boolean consumed = action == TouchAction.SWITCH_GLOBAL ||
                action == TouchAction.TRIGGER_FLOW ||
                action == TouchAction.DISABLED ||
                action == TouchAction.NONE;

        // Without a view or a snackbar container nothing is shown, but the same consumed result is
        // still returned.
        if (getView() == null) {
            return consumed;
        }

        View container = getView().findViewById(AppResources.IdRes.snackbar);
        if (container == null) {
            return consumed;
        }

        String action_str = event.getAction().label(getContext());
        String title_str = null;
        // The title comes from the action's own data. Intent actions read the label extra, and a
        // URISyntaxException leaves the title null so no snackbar appears.
        if (action.isIntent()) {
            try {
                title_str = event.toIntent().getStringExtra("org.lansaza.intent.label");
            } catch (URISyntaxException ignored) {
            }
        } else if (action == TouchAction.MUSIC) {
            title_str = event.getMusicAction().label(getContext());
        } else if (action == TouchAction.KUSTOM_ACTION) {
            title_str = event.getKustomAction().label(getContext());
        } else if (action == TouchAction.OPEN_LINK) {
            title_str = event.getUrl();
        } else if (action == TouchAction.CHANGE_VOLUME) {
            title_str = event.getVolumeStream().label(getContext()) + " " + event.getVolumeAction().label(getContext());
        } else if (action == TouchAction.TRIGGER_FLOW) {
            // Flow names are looked up only when the default module is a FlowsContext; otherwise
            // the raw id below is used.
            String flowId = event.getFlowId();
            if (getKContext().getRenderModule(null) instanceof FlowsContext) {
                RenderFlow flow = ((FlowsContext) getKContext().getRenderModule(null)).getFlow(flowId);
                if (flow != null) {
                    title_str = flow.getName();
                }
            }
            // Fall back to the raw flow id when no title is available
            if (title_str == null) {
                title_str = event.getFlowId();
            }
        }

        // Actions that match none of the branches above leave the title null and show nothing.
        if (title_str != null) {
            Snackbar snackbar = Snackbar.make(container,
                    String.format("%s: %s", action_str, title_str), Snackbar.LENGTH_LONG)
                    .setActionTextColor(getResources().getColor(AppResources.ColorRes.kustom_snackbar_action));
            // Only intent actions get the edit button, which opens the matching picker through
            // launchEventAction.
            if (action.isIntent()) {
                snackbar.setAction(AppResources.StringRes.action_edit, view -> onSnackbarAction(event, view));
            }
            snackbar.show();
        }

        return consumed;
    }

    @Override
    public void onPreviewRefresh() {
        // The activity-level refresh runs first, then the preview view refreshes itself if it
        // exists.
        getEditorActivity().refreshPreview();
        if (previewView != null) {
            previewView.refresh();
        }
    }

    @Override
    @CallSuper
    protected void onPresetStateChanged(@NonNull EditorPresetState state) {
        super.onPresetStateChanged(state);
        // After a preset change the kept id is looked up again so the selection points at the
        // current preset's module. If the id no longer resolves, the default module is selected
        // and the screen counts are refreshed.
        if (getKContext().getRenderModule(selectedModuleId) != null) {
            setSelectedModule(getKContext().getRenderModule(selectedModuleId));
        } else {
            setSelectedModule(getKContext().getRenderModule(null));
            updateOptionsBarCounts();
        }
    }

    @Override
    @CallSuper
    protected void onUpdateFlags(@NonNull UpdateFlags flags) {
        super.onUpdateFlags(flags);
        // Flags reach the preview only while its view exists; flags sent while it is null are not
        // replayed, but onResume sends its own update.
        if (this.previewView != null) {
            previewView.update(flags);
        }
    }

}
