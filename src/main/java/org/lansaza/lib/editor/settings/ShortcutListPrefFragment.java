/*
 * Lists, as selectable items, the intent-launching touch actions found in a render module tree, at
 * most one per module. createItems starts a recursive walk from the fragment's render module.
 * addTouchItems adds a module's first intent action and then descends into a LayerModule's
 * children, which gives a depth-first order. Clicking an item opens the module settings for the
 * module on its touch event; opening a selection gathers those modules and passes them to
 * selectModules.
 */
package org.lansaza.lib.editor.settings;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import org.lansaza.lib.AppLog;
import org.lansaza.lib.R;
import org.lansaza.lib.editor.ModuleSettingsFragment;
import org.lansaza.lib.editor.preference.BasePreference;
import org.lansaza.lib.editor.settings.items.BaseSettingItem;
import org.lansaza.lib.editor.settings.items.TouchActionItem;
import org.lansaza.lib.options.TouchAction;
import org.lansaza.lib.render.LayerModule;
import org.lansaza.lib.render.RenderModule;
import org.lansaza.lib.render.TouchEvent;

public class ShortcutListPrefFragment extends BaseRListPrefFragment {

    private static final String TAG = AppLog.tagFor(ShortcutListPrefFragment.class);

    /**
     * Items are appended before recursing, so a layer's own action comes before its children's,
     * and children keep the order returned by getModules.
     */
    private void addTouchItems(List<BaseSettingItem> items, RenderModule module) {
        // First level global actions
        List<TouchEvent> touchEvents = module.getTouchEvents();
        if (touchEvents != null) {
            for (TouchEvent event : touchEvents) {
                // Only the first intent action of each module is listed; the break stops at it
                // even if later events are intents too.
                if (event.getAction().isIntent()) {
                    // Mode is 2 for LAUNCH_SHORTCUT, 1 for LAUNCH_ACTIVITY and 0 for any other
                    // intent action.
                    int mode = 0;
                    if (event.getAction() == TouchAction.LAUNCH_SHORTCUT) {
                        mode = 2;
                    } else if (event.getAction() == TouchAction.LAUNCH_ACTIVITY) {
                        mode = 1;
                    }
                    // The key is the list size before adding, so keys run "0", "1", "2" in walk
                    // order and are unique within one build.
                    items.add(new TouchActionItem(this, Integer.toString(items.size()))
                            .setMode(mode)
                            .setTouchEvent(event)
                            .setTitleText(module.getTitle()));
                    break;
                }
            }
        }
        // Get nested actions
        if (module instanceof LayerModule) {
            for (RenderModule sourceModule : ((LayerModule) module).getModules()) {
                addTouchItems(items, sourceModule);
            }
        }
    }

    @Override
    protected boolean isSingleSelection(@NonNull String[] selectedIds) {
        // Only exactly one selected id counts as a single selection; an empty array does not.
        return selectedIds.length == 1;
    }

    @Override
    protected boolean isSelectionEnabled() {
        return true;
    }

    @Override
    protected int getEmptyHintRes() {
        return R.string.list_empty_hint_shortcuts;
    }

    @Override
    protected List<BaseSettingItem> createItems() {
        List<BaseSettingItem> items = new ArrayList<>();
        addTouchItems(items, getRenderModule());
        return items;
    }

    @Override
    public void onPreferenceClick(@NonNull BasePreference preference) {
        // The cast relies on createItems adding only TouchActionItem instances to this list.
        TouchActionItem item = (TouchActionItem) findItem(preference.getKey());
        if (item != null) {
            TouchEvent touchEvent = item.getTouchEvent();
            // Events without a module are ignored, and the click does nothing.
            if (touchEvent != null && touchEvent.getModule() != null) {
                getEditorActivity()
                        .openFragment(ModuleSettingsFragment.class, touchEvent.getModule())
                        .show();
            }
        }
    }

    @Override
    protected void onItemsOpened(@NonNull String[] selection) {
        List<RenderModule> modules = new ArrayList<>();
        // Ids with no matching item or no module are skipped, so the array passed on can be
        // shorter than the selection, or empty.
        for (String id : selection) {
            TouchActionItem item = (TouchActionItem) findItem(id);
            if (item != null) {
                TouchEvent touchEvent = item.getTouchEvent();
                if (touchEvent != null && touchEvent.getModule() != null) {
                    modules.add(touchEvent.getModule());
                }
            }
        }
        getEditorActivity().selectModules(modules.toArray(new RenderModule[modules.size()]));
    }

}
