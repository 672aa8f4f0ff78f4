/*
 * Binds a setting row in a fragment's preference list. Each subclass creates its own preference
 * view, and bindView copies the item's title, hint, icon, checkbox and drag state onto it. Setters
 * return the subclass type T, so calls can be chained. Selection and draggability are one flag,
 * and a selected row starts drags through the attached ItemTouchHelper. The fragment listens to a
 * bound preference from the end of bindView until unbindView.
 */
package org.lansaza.lib.editor.settings.items;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.ItemTouchHelper;

import com.mikepenz.fastadapter.items.AbstractItem;
import com.mikepenz.iconics.typeface.IIcon;

import dragdrop.DragDropItem;

import java.util.List;

import org.lansaza.lib.AppResources;
import org.lansaza.lib.editor.preference.BasePreference;
import org.lansaza.lib.editor.preference.PreferenceFactory;
import org.lansaza.lib.editor.preference.VisibilityRule;
import org.lansaza.lib.editor.settings.BaseRListPrefFragment;

/**
 * The casts of this to T in the setters are unchecked; they hold only when each subclass passes
 * itself as T, as the ones here do.
 */
@SuppressWarnings("unchecked")
public abstract class BaseSettingItem<T extends BaseSettingItem, X extends BasePreference>
        extends AbstractItem<BaseSettingItem, BaseSettingItem.PrefViewHolder>
    implements DragDropItem
{
    /**
     * Payload for a partial rebind: when present, bindView only invalidates the preference and
     * skips re-applying the item's settings.
     */
    public static final String VALUE_CHANGED = "value_changed";
    private final BaseRListPrefFragment fragment;
    private final String key;
    private boolean reorderable = false;
    private boolean checkable = false;
    /**
     * Kept in step with the adapter's selection by withSetSelected; it also decides whether the
     * row is draggable and shows its drag handle.
     */
    private boolean selected = false;
    private VisibilityRule visibilityRule = null;
    private boolean persistent = false;
    private boolean wide = false;
    /**
     * The two title setters keep titleResId and titleText exclusive, so bindView applies at most
     * one of them; 0 and null mean unset.
     */
    @StringRes
    private int titleResId = 0;
    private String titleText = null;
    private String hint = null;
    @StringRes
    private int iconResId = 0;
    private IIcon icon = null;
    private ItemTouchHelper itemTouchHelper;

    public BaseSettingItem(@NonNull BaseRListPrefFragment fragment,
                           @NonNull String key)
    {
        this.fragment = fragment;
        this.key = key;
    }

    @NonNull
    public abstract X createPreferenceView();

    /**
     * requireContext throws if the fragment is not attached, so this may only be called while it
     * is.
     */
    protected final Context getContext() {
        return fragment.requireContext();
    }

    @NonNull
    protected final PreferenceFactory createPreference() {
        return new PreferenceFactory(fragment, null);
    }

    public final String getKey() {
        return key;
    }

    @Override
    public final PrefViewHolder getViewHolder(@NonNull View v) {
        return new PrefViewHolder(v);
    }

    public final boolean hasIcon() {
        return icon != null;
    }

    public final boolean hasTitle() {
        return titleResId != 0 || titleText != null;
    }

    /**
     * An item without a rule is always visible; otherwise the rule decides, given this item.
     */
    public final boolean isVisible() {
        return visibilityRule == null || visibilityRule.isVisible(this);
    }

    @Override
    public final T withTouchCallback(ItemTouchHelper callback) {
        itemTouchHelper = callback;
        return (T) this;
    }

    @Override
    public final ItemTouchHelper getTouchCallback() {
        return itemTouchHelper;
    }

    /**
     * Draggable only while selected, since withDraggable(true) is the same call as
     * withSetSelected(true).
     */
    @Override
    public final boolean isDraggable() {
        return selected;
    }

    /**
     * Fired when is bound to a view
     * do not use this! this is only if a internal detail of this preference
     * is going to change, rather use invalidate() of the custom view
     * @param viewHolder preference view holder
     */
    protected void onBindCustom(PrefViewHolder viewHolder, List<Object>  payloads) {

    }

    public boolean isCheckable() {
        return checkable;
    }

    public boolean isReorderable() {
        return reorderable;
    }

    @Override
    public final int getLayoutRes() {
        return AppResources.LayoutIds.kw_preference_value;
    }

    @Override
    public void unbindView(@NonNull PrefViewHolder holder) {
        // Clearing the listener keeps a recycled view from reporting changes to the fragment for
        // an item it no longer shows.
        BasePreference preference = holder.getPreference();
        if (preference != null) {
            preference.setListener(null);
        }
        super.unbindView(holder);
    }

    @Override
    public final void bindView(@NonNull PrefViewHolder viewHolder, @NonNull List<Object> payloads) {
        BasePreference pref = viewHolder.getPreference();
        // The listener is detached while the setters below run, so they reach no listener; it is
        // reattached to the fragment at the end on both branches.
        pref.setListener(null);
        super.bindView(viewHolder, payloads);
        // Is update request for new value
        if (payloads.contains(VALUE_CHANGED)) {
            pref.invalidate();
        } else {
            // A wide row hides its checkbox and is never shown checked, whatever the selection.
            pref.setCheckboxHidden(wide);
            pref.setChecked(!wide && isSelected());
            pref.setKey(key);
            pref.setDescription(hint);
            // Unset title and icon values are skipped rather than passed on; iconResId goes to
            // setClassTitle, while the hint is always set, even when null.
            if (titleResId != 0) {
                pref.setTitleResource(titleResId);
            }
            if (titleText != null) {
                pref.setTitle2(titleText);
            }
            if (icon != null) {
                pref.setIcon(icon);
            }
            if (iconResId != 0) {
                pref.setClassTitle(iconResId);
            }
            // The handle is shown for a selected row, and only then is the touch listener
            // installed.
            pref.setDragVisible(selected);
            if (selected) {
                bindDragHandle(viewHolder);
            }
            onBindCustom(viewHolder, payloads);
        }
        pref.setListener(fragment);
    }

    /**
     * A touch on the row's drag handle starts dragging the row.
     */
    @android.annotation.SuppressLint("ClickableViewAccessibility")
    private void bindDragHandle(@NonNull PrefViewHolder viewHolder) {
        View dragView = getDragView(viewHolder);
        if (dragView != null) {
            dragView.setOnTouchListener((v, event) -> {
                if (itemTouchHelper != null && event.getActionMasked() == android.view.MotionEvent.ACTION_DOWN) {
                    itemTouchHelper.startDrag(viewHolder);
                }
                // Returning false leaves the touch unconsumed, so the view's other handling still
                // sees it; only ACTION_DOWN with a helper attached starts the drag.
                return false;
            });
        }
    }

    public boolean isPersistent() {
        return persistent;
    }

    /**
     * The row view is the subclass's preference; RecyclerView layout params make it fill the list
     * width and take its content's height.
     */
    @Override
    public View createView(Context ctx, @Nullable ViewGroup parent) {
        View view = createPreferenceView();
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }

    public final T setCheckable(boolean checkable) {
        this.checkable = checkable;
        return (T) this;
    }

    public final T setReorderable(boolean reorderable) {
        this.reorderable = reorderable;
        return (T) this;
    }

    public final T setVisibilityRule(VisibilityRule visibilityRule) {
        this.visibilityRule = visibilityRule;
        return (T) this;
    }

    public final T setPersistent() {
        this.persistent = true;
        return (T) this;
    }

    public final T setWide() {
        this.wide = true;
        return (T) this;
    }

    public final T setTitleResId(int titleResId) {
        // Clearing the text keeps the two title forms exclusive; setTitleText does the reverse.
        this.titleText = null;
        this.titleResId = titleResId;
        return (T) this;
    }

    public final T setTitleText(String titleText) {
        this.titleResId = 0;
        this.titleText = titleText;
        return (T) this;
    }

    public final T setHint(String hint) {
        this.hint = hint;
        return (T) this;
    }

    public final T setIconResId(@StringRes int iconResId) {
        this.iconResId = iconResId;
        return (T) this;
    }

    public final T setIcon(IIcon icon) {
        this.icon = icon;
        return (T) this;
    }

    @Override
    public final View getDragView(RecyclerView.ViewHolder holder) {
        // Holders of any other type have no drag view and yield null.
        if (holder instanceof PrefViewHolder) {
            return ((PrefViewHolder) holder).getPreference().getDragView();
        } else {
            return null;
        }
    }

    @Override
    public final T withDraggable(boolean draggable) {
        return withSetSelected(draggable);
    }

    @Override
    public final T withSetSelected(boolean selected) {
        // The adapter's selection and the local copy are set together so isSelected and
        // isDraggable agree.
        super.withSetSelected(selected);
        this.selected = selected;
        return (T) this;
    }

    protected static class PrefViewHolder extends RecyclerView.ViewHolder {
        public PrefViewHolder(View view) {
            super(view);
        }

        protected BasePreference getPreference() {
            // The cast holds because createView builds the item view from createPreferenceView,
            // whose type X is bounded by BasePreference.
            return (BasePreference) itemView;
        }
    }
}
