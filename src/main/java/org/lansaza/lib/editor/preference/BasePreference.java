/*
 * Builds one row of the module editor's settings list. The constructor inflates a shared frame,
 * adds a value view supplied by the subclass, and sends taps back to this class. Values are read
 * and written through the owning BasePrefFragment by the preference key, and that fragment also
 * reports whether the key is locked, linked to a formula or bound to a global. invalidate()
 * re-reads those toggles and switches between the value view and a summary line. onClick then
 * sends a tap to the global handler, the formula editor or the subclass's onValueAction, in that
 * order of precedence. Fluent setters return the subclass type T so that calls can be chained.
 */
package org.lansaza.lib.editor.preference;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.typeface.IIcon;

import java.util.EnumSet;

import org.apache.commons.lang3.StringUtils;
import org.lansaza.lib.AppLog;
import org.lansaza.lib.KContext;
import org.lansaza.lib.R;
import org.lansaza.lib.editor.EditorBuilder;
import org.lansaza.lib.editor.EditorActivity;
import org.lansaza.lib.editor.ModuleEditorFragment;
import org.lansaza.lib.editor.expression.ExpressionEditorFragment;
import org.lansaza.lib.editor.settings.BasePrefFragment;
import org.lansaza.lib.editor.settings.FlowRListPrefFragment;
import org.lansaza.lib.editor.settings.GlobalRListPrefFragment;
import org.lansaza.lib.options.GlobalType;
import org.lansaza.lib.render.GlobalVar;
import org.lansaza.lib.render.flows.RenderFlow;
import org.lansaza.lib.render.spec.model.ModulePrefContext;
import org.lansaza.lib.utils.ThemeAttributes;

/**
 * Base abstract class for a custom preference item
 */
public abstract class BasePreference<T> extends FrameLayout implements View.OnClickListener, View.OnLongClickListener {

    /**
     * NORMAL_TYPE is the default for mPrefContext; the two formula types are what
     * openFormulaEditor sends as its context argument.
     */
    public static final String NORMAL_TYPE = "normal";
    public static final String FORMULA_TYPE = "formula";
    public static final String GLOBAL_FORMULA_TYPE = "global_formula";

    /**
     * Argument keys that createEditorBuilder and openFormulaEditor put into the editor builder.
     */
    public static final String ARG_PREF_KEY = "org.lansaza.args.editor.PREF_KEY";
    public static final String ARG_PREF_CLASS = "org.lansaza.args.editor.PREF_CLASS";
    public static final String ARG_PREF_CONTEXT = "org.lansaza.args.editor.PREF_CONTEXT";
    public static final String GLOBAL_CONTEXT = "global";

    private static final String TAG = AppLog.tagFor(BasePreference.class);

    /**
     * Owner of this row's data: every read, write and toggle check goes through it by mKey.
     */
    private final BasePrefFragment mFragment;
    private ImageView mIconView;
    private ImageView mLockedView;
    private ImageView mGlobalView;
    private TextView mGlobalNameView;
    private ImageView mFormulaView;
    private ImageView mDragView;
    private String mTitle = "";
    private TextView mTitleView;
    private TextView mTextView;
    private CheckBox mCheckBox;
    private boolean mDragVisible = false;
    private PreferenceListener mListener;
    private String mKey;
    private String mPrefClass;
    /**
     * Only the value "global" changes behaviour, switching both the formula type and the module
     * section type.
     */
    private String mPrefContext = NORMAL_TYPE;
    /**
     * State seen at the last invalidate(). Visibility is only rewritten when one of the three
     * flags changes, and onClick uses these flags to route a tap, so a tap before the first
     * invalidate() is treated as a plain value tap.
     */
    private boolean mLastValueLocked = false;
    private boolean mLastValueLinked = false;
    private boolean mLastValueGlobal = false;
    private boolean mCheckboxHidden = false;

    /**
     * setChecked detaches this listener, so only user toggles are reported. The invalidate()
     * afterwards recomputes whether long-press is still offered.
     */
    private final CompoundButton.OnCheckedChangeListener mCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (mListener != null) {
                mListener.onPreferenceCheckedChanged(BasePreference.this, isChecked);
            }
            invalidate();
        }
    };

    /**
     * Protected constructor for preference
     */
    protected BasePreference(@NonNull BasePrefFragment fragment, @NonNull String key) {
        super(fragment.getEditorActivity());

        mFragment = fragment;
        mKey = key;

        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.kw_preference, this, true);
        FrameLayout content = findViewById(R.id.content);
        // createValueView runs from this constructor, before any subclass field initializer or
        // constructor body, so overrides must only inflate and must not read subclass fields.
        content.addView(createValueView(getContext()));

        mDragView = findViewById(R.id.drag);
        mIconView = findViewById(R.id.icon);
        mLockedView = findViewById(R.id.locked);
        mGlobalView = findViewById(R.id.global);
        mGlobalNameView = findViewById(R.id.globalname);
        mFormulaView = findViewById(R.id.formula);
        mTitleView = findViewById(R.id.title);
        mTextView = findViewById(R.id.text);
        mCheckBox = findViewById(R.id.checkbox);

        ThemeAttributes attrs = ThemeAttributes.INSTANCE;
        mFormulaView.setImageDrawable(attrs.createIcon(CommunityMaterial.Icon.cmd_calculator, getContext()));
        mGlobalView.setImageDrawable(attrs.createIcon(CommunityMaterial.Icon.cmd_earth, getContext()));
        mLockedView.setImageDrawable(attrs.createIcon(CommunityMaterial.Icon.cmd_lock, getContext()));
        mDragView.setImageDrawable(attrs.createIcon(CommunityMaterial.Icon.cmd_drag_vertical, getContext()));

        // Taps on the summary (shown when locked, linked or global) and on the value view both
        // reach onClick.
        findViewById(R.id.summary).setOnClickListener(this);

        View valueView = findViewById(R.id.value);
        if (valueView != null) {
            valueView.setOnClickListener(this);
            ViewGroup.LayoutParams params = valueView.getLayoutParams();
            if (params instanceof FrameLayout.LayoutParams){
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) valueView.getLayoutParams();
                // The layout is only rewritten when the subclass gravity differs, e.g.
                // NumberPreference's CENTER versus the default CENTER_VERTICAL.
                if (layoutParams.gravity != getValueGravity()) {
                    layoutParams.gravity = getValueGravity();
                    valueView.setLayoutParams(params);
                    valueView.forceLayout();
                }
            }
        }
    }

    public final T setIcon(IIcon icon) {
        mIconView.setImageDrawable(ThemeAttributes.INSTANCE.createIcon(icon, getContext()));
        // This unchecked cast holds only because each subclass passes itself as T, e.g.
        // GlobalsPreference extends BasePreference<GlobalsPreference>.
        return (T) this;
    }

    public final T setKey(@NonNull String key) {
        mKey = key;
        // Re-reads the lock, formula and global toggles for the new key.
        invalidate();
        return (T) this;
    }

    public final T setCheckboxHidden(boolean hidden) {
        mCheckboxHidden = hidden;
        invalidate();
        return (T) this;
    }

    public final T setListener(PreferenceListener listener) {
        mListener = listener;
        return (T) this;
    }

    public final T setTitleResource(@StringRes int resId) {
        mTitle = getResources().getString(resId);
        mTitleView.setText(mTitle);
        return (T) this;
    }

    public final T setTitle2(String title) {
        mTitle = title;
        mTitleView.setText(title);
        return (T) this;
    }

    public final T setWidth(int width) {
        // A positive width fixes the title column. Zero or a negative width hides the title, as
        // ModulePreference does with setWidth(0).
        if (width > 0) {
            ViewGroup.LayoutParams params = mTitleView.getLayoutParams();
            if (params != null) {
                params.width = width;
                mTitleView.setLayoutParams(params);
            }
            mTitleView.setVisibility(VISIBLE);
        } else {
            mTitleView.setVisibility(GONE);
        }
        return (T) this;
    }

    protected void showGlobalPicker(GlobalType type) {
        // The titles array is built in the same order as globals, so the dialog's which index
        // selects globals[which].
        GlobalVar[] globals = getGlobalVars(type);
        String[] strings = new String[globals.length];
        for (int i = 0; i < globals.length; i++) {
            strings[i] = globals[i].getTitle();
        }

        new AlertDialog.Builder(getContext())
                .setTitle(getTitle())
                .setItems(strings, (dialog, which) -> onGlobalVarSelected(globals, dialog, which))
                .show();
    }

    /**
     * Invoked when a global var is selected, links this preference to the selected global var
     * @param globals All available globals
     * @param dialog the Dialog instance
     * @param which the selected item position
     */
    private void onGlobalVarSelected(GlobalVar[] globals, DialogInterface dialog, int which) {
        // The fragment records the binding by the global's key; invalidate() then shows the global
        // icon and the global's name.
        mFragment.setGlobalValue(mKey, globals[which].getKey());
        invalidate();
    }

    /**
     * Forwards the given global to the fragment when it is a global list fragment
     * @param global the global name selected
     */
    protected void notifyGlobalSelected(String global) {
        // Does nothing for any other fragment type.
        if (mFragment instanceof GlobalRListPrefFragment) {
            GlobalRListPrefFragment f = (GlobalRListPrefFragment) mFragment;
            f.selectGlobal(global);
        }
    }

    public final void setPrefContext(String context) {
        mPrefContext = context;
    }

    /**
     * Both default to false; NumberPreference returns true for each.
     */
    protected boolean isValueEditable() {
        return false;
    }

    protected boolean isValueClickable() {
        return false;
    }

    protected abstract CharSequence getDisplayValue();

    protected int getValueGravity() {
        return Gravity.CENTER_VERTICAL;
    }

    protected abstract void onValueAction(int resId);

    /**
     * Called from the base constructor; see the note there about subclass state.
     */
    protected View createValueView(Context context) {
        return inflate(context, R.layout.kw_preference_value, null);
    }

    protected final void setIconById(@IdRes int id, CommunityMaterial.Icon icon) {
        View view = findViewById(id);
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(ThemeAttributes.INSTANCE.createIcon(icon, getContext()));
        }
    }

    protected final void setEnabledById(@IdRes int id, boolean enabled) {
        View view = findViewById(id);
        if (view != null) {
            //noinspection MagicNumber
            float alpha = enabled ? 1.0f : 0.3f;
            // Disabled views are also dimmed to 30% alpha, so a NumberPreference button at its
            // bound looks greyed out.
            view.setEnabled(enabled);
            view.setAlpha(alpha);
        }
    }

    @Override
    public final void onClick(View v) {
        // A locked value ignores taps entirely, and the listener is not told either.
        if(mLastValueLocked) {
            return;
        }

        v.toString();
        // The listener hears every unlocked tap before it is routed.
        if (mListener != null) {
            mListener.onPreferenceClick(this);
        }
        // A global binding takes precedence over a formula link. Only a plain value reaches the
        // subclass, which receives the id of the tapped view so it can tell its buttons apart.
        if (mLastValueGlobal) {
            onGlobalClick();
        } else if (mLastValueLinked) {
            openFormulaEditor();
        } else {
            onValueAction(v.getId());
        }
    }

    protected void openFormulaEditor() {
        // The context argument becomes GLOBAL_FORMULA_TYPE when mPrefContext is "global" and
        // FORMULA_TYPE otherwise. The class argument falls back to getFormulaTip() when no class
        // title was set.
        createEditorBuilder(ExpressionEditorFragment.class)
                .forFormula()
                .putArg(ARG_PREF_CONTEXT, GLOBAL_CONTEXT.equals(mPrefContext) ? GLOBAL_FORMULA_TYPE : FORMULA_TYPE)
                .putArg(ARG_PREF_CLASS, TextUtils.isEmpty(mPrefClass) ? getFormulaTip() : mPrefClass)
                .open();
    }

    protected String getFormulaTip() {
        // Joins the localized return label and the runtime class name, e.g. "<label>:
        // GlobalsPreference". NumberPreference replaces this with its range.
        return String.format("%s: %s",
                getContext().getResources().getString(R.string.editor_text_formula_return), getClass().getSimpleName());
    }

    @Override
    public final boolean onLongClick(View view) {
        // This listener is only registered while the checkbox is enabled and unchecked, so a long
        // press can check the row but never uncheck it.
        if (mCheckBox != null) {
            mCheckBox.toggle();
        }
        // Returning true consumes the long press, so no click follows it.
        return true;
    }

    /**
     * Refresh the preference view
     */
    @Override
    public void invalidate() {
        mDragView.setVisibility(mDragVisible ? VISIBLE : GONE);
        // Toggle modes: 1 locked, 10 linked to a formula, 100 bound to a global
        boolean locked = mFragment.isToggleEnabled2(mKey, 1);
        boolean linked = mFragment.isToggleEnabled2(mKey, 10);
        boolean global = mFragment.isToggleEnabled2(mKey, 100);
        // Any of the three modes replaces the value view with the summary row.
        boolean summary = locked || linked || global;

        // All three flags start false, so for a plain row this block never runs and the layout's
        // own visibility stays in place.
        if (mLastValueLocked != locked || mLastValueLinked != linked || mLastValueGlobal != global) {
            findViewById(R.id.summary).setVisibility(summary ? VISIBLE : GONE);
            findViewById(R.id.content).setVisibility(summary ? GONE : VISIBLE);
            mLockedView.setVisibility(locked ? VISIBLE : GONE);
            mFormulaView.setVisibility(linked ? VISIBLE : GONE);
            mGlobalView.setVisibility(global ? VISIBLE : GONE);
            mGlobalNameView.setVisibility(global ? VISIBLE : GONE);

            mLastValueLocked = locked;
            mLastValueLinked = linked;
            mLastValueGlobal = global;
        }
        // The summary text is refreshed on every call, not only when a mode changes, so it follows
        // value updates.
        if (summary && mTextView != null) {
            mTextView.setText(getDisplayValue());
        }

        if (global) {
            mGlobalNameView.setText(mFragment.getGlobalName2(mKey));
        }

        // The long-press target is recomputed on each call, because checking the box must remove
        // long-press (see onLongClick).
        if (!mCheckboxHidden) {
            mCheckBox.setOnCheckedChangeListener(mCheckListener);
            setOnLongClickListener((mCheckBox != null && mCheckBox.isEnabled() && !mCheckBox.isChecked()) ? this : null);
            mCheckBox.setVisibility(VISIBLE);
        } else {
            mCheckBox.setOnCheckedChangeListener(null);
            setOnLongClickListener(null);
            mCheckBox.setVisibility(INVISIBLE);
        }
        super.invalidate();
    }

    public final View getDragView() {
        return mDragView;
    }

    public final T setDragVisible(boolean visible) {
        mDragVisible = visible;
        invalidate();
        return (T) this;
    }

    public final T setClassTitle(int resId) {
        // Stored as text and sent to editors as ARG_PREF_CLASS; an empty title leaves that
        // argument out.
        mPrefClass = getResources().getString(resId);
        return (T) this;
    }

    public final T setIconResource(@DrawableRes int resId) {
        mIconView.setImageDrawable(ThemeAttributes.INSTANCE.getIconDrawable(resId, getContext()));
        return (T) this;
    }

    public final T setChecked(boolean checked) {
        if (mCheckBox != null) {
            // The listener is detached during the change so mListener hears only user toggles;
            // invalidate() still updates long-press.
            mCheckBox.setOnCheckedChangeListener(null);
            mCheckBox.setChecked(checked);
            mCheckBox.setOnCheckedChangeListener(mCheckListener);
            invalidate();
        }
        return (T) this;
    }
    public final boolean isChecked() {
        return mCheckBox != null && mCheckBox.isChecked();
    }

    public T setDescription(@Nullable String description) {
        // The description is hidden for null or empty text.
        findViewById(R.id.description).setVisibility(
                StringUtils.isEmpty(description) ? GONE : VISIBLE);
        ((TextView) findViewById(R.id.description)).setText(description);
        return (T) this;
    }

    protected int getIntValue(int defValue) {
        // Each value getter returns a fallback when the key is null: defValue here, 0 for the
        // float, null for the enum getters and "" for the strings.
        return (null == mKey) ? defValue : mFragment.getColorPref(mKey, defValue);
    }

    protected float getFloatValue() {
        return (null == mKey) ? 0 : mFragment.getFloatPref(mKey);
    }

    protected <V extends Enum<V>> V getEnumValue(Class<V> clazz) {
        return (null == mKey) ? null : mFragment.getEnumPref(clazz, mKey);
    }

    protected <V extends Enum<V>> EnumSet<V> getEnumSetValue(Class<V> clazz) {
        return (null == mKey) ? null : mFragment.getEnumSetPref(clazz, mKey);
    }

    protected final String getStringValue() {
        return (null == mKey) ? "" : mFragment.getStringPref(mKey);
    }

    protected final String getStringValueOf(String key) {
        return (null == key) ? "" : mFragment.getStringPref(key);
    }

    protected String getTitle() {
        return mTitle;
    }

    protected final void setValue(Object value) {
        // Redraws only when the fragment reports that it stored the value.
        if((null != mKey) && mFragment.setPrefValue(mKey, value)) {
            invalidate();
        }
    }

    @Nullable
    protected RenderFlow getFlow(String id) {
        // Returns null unless the fragment is a flow list fragment.
        if (mFragment instanceof FlowRListPrefFragment) {
            FlowRListPrefFragment f = (FlowRListPrefFragment) mFragment;
            return f.getFlow(id);
        }
        return null;
    }

    public final KContext getKContext() {
        return mFragment.getKContext2();
    }

    /**
     * Return the RenderModule id on which this preference acts and it is being changed
     * @return the render module id, or null if there is no fragment
     */
    @Nullable
    protected String getRenderModuleId() {
        if (mFragment != null) {
            return mFragment.getModuleId();
        } else {
            return null;
        }
    }

    public final String getKey() {
        return mKey;
    }

    protected EditorBuilder createEditorBuilder(Class<? extends ModuleEditorFragment> clazz) {
        // Returns null when the key is null. Otherwise the builder carries the key, the pref
        // context and, when one is set, the class title.
        if (null != mKey) {
            EditorBuilder builder = mFragment.findSettingsItem(clazz)
                    .putArg(ARG_PREF_KEY, mKey)
                    .putArg(ARG_PREF_CONTEXT, mPrefContext);
            if (!TextUtils.isEmpty(mPrefClass)) {
                builder.putArg(ARG_PREF_CLASS, mPrefClass);
            }
            return builder;
        }
        return null;
    }

    protected GlobalVar[] getGlobalVars(GlobalType type) {
        return mFragment.getGlobalsOfType(type);
    }

    protected ModulePrefContext getModuleSectionType() {
        // Any other context, including the formula types, maps to CORE.
        if (GLOBAL_CONTEXT.equals(mPrefContext)) {
            return ModulePrefContext.GLOBAL;
        } else {
            return ModulePrefContext.CORE;
        }
    }

    /**
     * requireActivity throws when the fragment is detached, and the cast requires the host to be
     * an EditorActivity.
     */
    protected void openEditor(@NonNull String kEditorPref, @Nullable Bundle bundle) {
        ((EditorActivity)mFragment.requireActivity())
                .openPrefEditor(this, mFragment.getModule(), getKey(), getModuleSectionType(), kEditorPref, bundle);
    }

    /**
     * Takes the result of the screen that {@link #openEditor} opened: its data uri (a picked file)
     * becomes the value.
     */
    public void onEditorResult(@NonNull Intent data) {
        // An intent without data leaves the value untouched.
        if (data.getData() != null) {
            setValue(data.getData().toString());
        }
    }

    protected final boolean canEdit() {
        return mFragment.canEdit();
    }

    /**
     * The default does nothing, so a tap on a global-bound row only notifies the listener unless a
     * subclass overrides this, as NumberPreference does.
     */
    protected void onGlobalClick() {

    }

}
