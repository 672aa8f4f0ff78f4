/*
 * Hosts the preset editor's fixed control bar and replaces its whole content with a basic,
 * advanced or dialog layout, using a transition, on each setMode call. The children of each
 * inflated layout's container are passed to onControlInflatedCallback and, when clickable and
 * enabled, wired to onControlClicked. That method handles some ids itself (tab highlight, options
 * panel, back to advanced) and forwards the rest to onControlClickCallback.
 * onControlInflatedCallback and advancedControlTabs are read only while a layout is built, so they
 * must be set before the setMode call they should affect. onControlClickCallback is read at click
 * time.
 */
package org.lansaza.lib.editor.core.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.transition.AutoTransition
import androidx.transition.Fade
import androidx.transition.Scene
import androidx.transition.TransitionManager
import com.google.android.material.button.MaterialButton
import androidx.annotation.DrawableRes
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import org.lansaza.lib.extensions.resolveThemeColor
import org.lansaza.lib.extensions.setVisibleAnimated
import resources.AppResources

class PresetEditorControls
@JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr) {

    // Used for animated mode changes and for opening the options panel.
    private val autoTransition = AutoTransition().apply { setDuration(200) }
    // Zero duration, so a noAnimation switch replaces the content at once through the same Scene
    // mechanism.
    private val fadeTransition = Fade().apply { setDuration(0) }

    // Only setMode writes this; opening the options panel through expand_options leaves it
    // unchanged.
    var controlsMode: PresetEditorControlsMode = PresetEditorControlsMode.BASIC
        private set
    var onControlClickCallback: ((viewId: Int) -> Unit)? = null
    var onControlInflatedCallback: ((view: View) -> Unit)? = null
    // Each entry becomes one button in the actions row, but only when ADVANCED mode is built, so
    // changes show at the next setMode(ADVANCED) call.
    var advancedControlTabs: List<ControlTab>? = null
    private var selectedControlId = AppResources.Id.editor_controls_items

    // Shows the advanced controls in the layout editor preview
    init {
        // At runtime no controls layout is inflated here; the first setMode call supplies it.
        if (isInEditMode) {
            setMode(PresetEditorControlsMode.ADVANCED, true)
        }
    }
    // Dynamic theming colors
    private val advancedTabSelectedColorLazy = lazy {
        context.resolveThemeColor(AppResources.Attr.kColorHighEmphasis)
    }
    private val advancedTabUnselectedColorLazy = lazy {
        context.resolveThemeColor(AppResources.Attr.kColorLowEmphasis)
    }
    private val advancedTabSelectedColor: Int get() = advancedTabSelectedColorLazy.value
    private val advancedTabUnselectedColor: Int get() = advancedTabUnselectedColorLazy.value

    // Inflates without a parent, so the root's own layout_ attributes from XML are not applied;
    // the root must be a ViewGroup or the final cast throws.
    private fun inflateLayout(@LayoutRes layoutRes: Int): ViewGroup {
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(layoutRes, null)
        if (view is ViewGroup) {
            // Only direct children of editor_controls_container are visited; a layout without that
            // id still inflates but gets no click handling and no inflate callback.
            view.findViewById<ViewGroup>(AppResources.Id.editor_controls_container)?.let {
                for (i in 0 until it.childCount) {
                    it.getChildAt(i)?.also {
                        onControlInflatedCallback?.invoke(it)
                        // Children that are disabled or not clickable at inflation time get no
                        // listener here and never reach onControlClicked.
                        if (it.isClickable && it.isEnabled) {
                            it.setOnClickListener(fun(view) { handleControlClick(it, view) })
                        }
                    }
                }
            }
        }
        return view as ViewGroup
    }

    private fun onControlClicked(@IdRes viewId: Int) {
        // Tab ids update the highlight and are then forwarded, the options ids are handled here
        // and never reach onControlClickCallback, and any other id is forwarded unchanged.
        when (viewId) {
            AppResources.Id.editor_controls_items,
            AppResources.Id.editor_controls_properties -> {
                updateAdvancedTabs(viewId)
                onControlClickCallback?.invoke(viewId)
            }
            AppResources.Id.editor_controls_expand_options -> {
                // The options panel replaces the current layout as a new animated scene, while
                // controlsMode keeps its old value.
                inflateLayout(AppResources.Layout.k_preset_editor_controls_options).also {
                    animateView(it, false)
                }
            }
            AppResources.Id.editor_controls_close_options -> {
                // Rebuilds the advanced layout with defaults: the new-item button is hidden and,
                // with no advancedTabId, every tab is passive with equal weight.
                setMode(PresetEditorControlsMode.ADVANCED)
            }
            else -> onControlClickCallback?.invoke(viewId)
        }
    }

    /**
     * Highlights the tab with the given [idRes] inside the controls container
     */
    private fun updateAdvancedTabs(@IdRes idRes: Int, viewGroup: ViewGroup? = null) {
        // Without viewGroup the search starts at this view, which holds whatever layout the last
        // scene put in.
        selectedControlId = idRes
        (viewGroup ?: this).findViewById<ViewGroup>(AppResources.Id.editor_controls_container)?.let {
            for(c in 0 until it.childCount) {
                val tab = it.getChildAt(c)
                // Only TextView children are recolored, and MaterialButton is a TextView, so
                // buttons count too; the matching id gets the high-emphasis color and all others
                // the low-emphasis one.
                if(tab is TextView) {
                    tab.setTextColor(
                        if(tab.id == idRes) {
                            advancedTabSelectedColor
                        } else {
                            advancedTabUnselectedColor
                        }
                    )
                }
            }
        }
    }

    // Scene(this, view) makes the new layout this frame's only content, so each call discards the
    // previous layout together with its listeners.
    private fun animateView(view: View, noAnimation: Boolean = false) =
            TransitionManager.go(Scene(this, view), if (noAnimation) {
                fadeTransition
            } else {
                autoTransition
            })

    /**
     * Set current state mode for Container
     *
     * @param mode Mode to change
     * @param noAnimation If changes should be animated or not
     */
    fun setMode(
        mode: PresetEditorControlsMode,
        noAnimation: Boolean = false,
        showAddNewItem: Boolean = false,
        advancedTabId: Int? = null,
        dialogTitle: String? = null
    ) {
        controlsMode = mode
        val viewGroup = when (mode) {
            PresetEditorControlsMode.BASIC -> {
                inflateLayout(AppResources.Layout.k_preset_editor_controls_basic)
            }
            PresetEditorControlsMode.ADVANCED -> {
                inflateLayout(AppResources.Layout.k_preset_editor_controls_advanced)
                        .also {
                            // These !! lookups require the advanced layout to contain both ids,
                            // otherwise setMode throws a NullPointerException.
                            it.findViewById<MaterialButton>(AppResources.Id.editor_controls_new_item)!!
                                .setVisibleAnimated(showAddNewItem)
                            it.findViewById<LinearLayout>(AppResources.Id.editor_controls_actions)!!.let { contextLayout ->
                                contextLayout.removeAllViews()
                                val inflater = LayoutInflater.from(contextLayout.context)
                                // The actions row is cleared first, so repeated setMode calls
                                // never duplicate tabs.
                                advancedControlTabs?.forEach {
                                    // With advancedTabId null every tab is passive; otherwise only
                                    // the tab whose id equals it uses the active layout. For tabs
                                    // A, B and C with advancedTabId = B.id, only B is active.
                                    inflater.inflate(
                                        when(advancedTabId) {
                                            null -> AppResources.Layout.k_preset_editor_controls_advanced_action_passive
                                            it.id -> AppResources.Layout.k_preset_editor_controls_advanced_action_active
                                            else -> AppResources.Layout.k_preset_editor_controls_advanced_action_passive
                                        }, null).let { tabView ->
                                        tabView as MaterialButton
                                        tabView.id = it.id
                                        tabView.setText(it.textRes)
                                        tabView.setIconResource(it.iconRes)
                                        // Tab buttons are added after inflateLayout has walked the
                                        // container, so they get no onControlInflatedCallback, and
                                        // their clicks skip onControlClicked, forwarding the tab
                                        // id without changing any highlight.
                                        tabView.setOnClickListener { view ->
                                            handleAdvancedTabClick(it, view)
                                        }
                                        // The active tab gets weight 0 and keeps its wrapped
                                        // width, while each other tab gets weight 1. In the A, B,
                                        // C example B wraps and A and C split the leftover width
                                        // evenly; with no active tab all three split it equally.
                                        contextLayout.addView(
                                            tabView, LinearLayout.LayoutParams(
                                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                                if(advancedTabId != null && it.id == advancedTabId) 0f else 1F
                                            )
                                        )
                                    }
                                }
                            }
                        }
            }
            PresetEditorControlsMode.DIALOG -> {
                inflateLayout(AppResources.Layout.k_preset_editor_controls_dialog)
                        .also {
                            // A null dialogTitle is assigned to the title view as it is.
                            it.findViewById<TextView>(AppResources.Id.editor_controls_dialog_title)!!.text = dialogTitle
                        }
            }
        }
        animateView(viewGroup, noAnimation)
    }

    fun onReset() {

    }

    private fun handleControlClick(control: View, view: View) {
        onControlClicked(control.id)
    }

    private fun handleAdvancedTabClick(action: ControlTab, view: View) {
        onControlClickCallback?.invoke(action.id)
    }

    // id serves both as the button's view id and as the value passed to onControlClickCallback,
    // while textRes and iconRes set the button's label and icon.
    data class ControlTab(val id: Int, @StringRes val textRes: Int, @DrawableRes val iconRes: Int)
}
