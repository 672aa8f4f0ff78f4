/*
 * Builds and drives a dialog that gathers a global variable's title, description, type and
 * type-specific settings, then hands a built GlobalVar to the caller's Callback. The init block
 * inflates the layout and registers this object as the title text watcher and the type spinner
 * listener. Choosing a type shows only that type's panel: min/max for NUMBER, entries for LIST,
 * and the two auto switches for SWITCH. A caller may call loadVar to prefill an existing variable
 * before show, which locks title and type. Pressing OK runs submit, which reads the current field
 * values through the computed properties.
 */
package org.lansaza.lib.editor.dialogs

import android.annotation.SuppressLint
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.Spinner
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import org.lansaza.lib.R
import org.lansaza.lib.options.GlobalType
import org.lansaza.lib.render.GlobalVar
import org.lansaza.lib.utils.EnumLabels
import java.util.Locale

/**
 * Controller for global variable adding dialog
 */
class GlobalVarDialog
/**
 * Initializes a GlobalVarDialog
 *
 * @param context  a context
 * @param callback callback called when user press ok
 */
constructor(context: Context?, private val callback: Callback) : TextWatcher, AdapterView.OnItemSelectedListener {

    private val dialog: MaterialDialog
    private val titleEdit: EditText
    private val descriptionEdit: EditText
    private val minEdit: EditText
    private val maxEdit: EditText
    private val typeSpinner: Spinner
    private val entriesEdit: EditText
    private val view: View
    private val autoOnSwitch: GlobalVarSwitchModeView
    private val autoOffSwitch: GlobalVarSwitchModeView

    // Whether OK starts enabled: false for a new variable, true after loadVar, and reapplied by
    // show.
    private var canSave: Boolean = false
    private var editedVar: GlobalVar? = null

    private val entries: String
        get() = entriesEdit.editableText.toString()

    // Empty or non-numeric input falls back to 720.
    private val maxValue: Int
        get() = maxEdit.editableText.toString().toIntOrNull() ?: 720

    // Clamped below maxValue: with max empty (720) and min "800" the result is 719; empty or
    // non-numeric min gives 0.
    private val minValue: Int
        get() = minEdit.editableText.toString().toIntOrNull()?.coerceAtMost(maxValue - 1) ?: 0

    private val title: String
        get() = titleEdit.editableText.toString()

    // Lowercased with the device locale, so "Speed" and "SPEED" give the same key.
    private val titleKey: String
        get() = titleEdit.editableText.toString().lowercase(Locale.getDefault())

    // Maps the spinner position back to a GlobalType through EnumLabels; loadVar selects the
    // position equal to the type's ordinal.
    private val selectedType: GlobalType
        get() = EnumLabels.getValue(GlobalType::class.java.name, typeSpinner.selectedItemPosition) as GlobalType

    interface Callback {
        fun onVarCreated(globalVar: GlobalVar)
    }

    init {
        // Inflate dialog
        val builder = MaterialDialog.Builder(context!!)
        view = View.inflate(context, R.layout.kw_dialog_global_add, null)
        titleEdit = view.requireViewById(R.id.edit_title)
        descriptionEdit = view.requireViewById(R.id.edit_description)
        minEdit = view.requireViewById(R.id.edit_min)
        maxEdit = view.requireViewById(R.id.edit_max)
        entriesEdit = view.requireViewById(R.id.edit_entries)
        autoOnSwitch = view.requireViewById(R.id.switch_auto_on)
        autoOffSwitch = view.requireViewById(R.id.switch_auto_off)
        typeSpinner = view.requireViewById(R.id.edit_type)

        // The first label also becomes the spinner prompt below.
        val typesTitleArray = EnumLabels.getLabels(context, GlobalType::class.java.name)

        titleEdit.addTextChangedListener(this)
        typeSpinner.adapter = ArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item, typesTitleArray)
        typeSpinner.prompt = typesTitleArray[0]
        typeSpinner.onItemSelectedListener = this

        // Both panels start hidden until a type selection reveals one.
        view.requireViewById<View>(R.id.min_max).visibility = View.GONE
        view.requireViewById<View>(R.id.entries).visibility = View.GONE

        builder.customView(view, false)
            .title(R.string.global_add_dialog_title)
            .cancelable(true)
            .negativeText(android.R.string.cancel)
            .positiveText(android.R.string.ok)
            .onPositive { _: MaterialDialog?, _: DialogAction? ->
                submit()
            }

        // OK stays disabled for a new variable until the title watcher sees text.
        dialog = builder.build()
        dialog.getActionButton(DialogAction.POSITIVE).isEnabled = canSave
    }

    /**
     * Submit dialog, creates an GlobalVar and call callback
     */
    private fun submit() {
        // Read once so the base fields and the branch below use the same type; types other than
        // NUMBER, LIST and SWITCH get only the base fields.
        val type = selectedType

        // Generate base object
        val builder = GlobalVar
            .Builder(titleKey, title, type, descriptionEdit.text.toString())

        // Set different fields for var depending on type
        when (type) {
            GlobalType.NUMBER -> {
                builder.minValue = minValue
                builder.maxValue = maxValue
            }

            GlobalType.LIST -> builder.entries = entries
            // Each switch view supplies its own mode, timer and formula for the on and off
            // directions.
            GlobalType.SWITCH -> {
                builder.onMode = autoOnSwitch.mode
                builder.onTimer = autoOnSwitch.timer
                builder.onFormula = autoOnSwitch.formula

                builder.offMode = autoOffSwitch.mode
                builder.offTimer = autoOffSwitch.timer
                builder.offFormula = autoOffSwitch.formula
            }

            else -> {}
        }
        val `var` = builder.build()

        callback.onVarCreated(`var`)
    }

    override fun afterTextChanged(editable: Editable) {}
    override fun beforeTextChanged(charSequence: CharSequence, i: Int, i2: Int, i3: Int) {}

    // Prefills the dialog from an existing variable and returns this so show can be chained; OK is
    // enabled at once.
    @SuppressLint("SetTextI18n")
    fun loadVar(gv: GlobalVar): GlobalVarDialog {
        editedVar = gv
        canSave = true
        dialog.getActionButton(DialogAction.POSITIVE).isEnabled = canSave
        // Detach the watcher before setText so filling the title cannot toggle OK, and lock title
        // and type so the key and type stay those of the loaded variable.
        titleEdit.removeTextChangedListener(this)
        titleEdit.isEnabled = false
        titleEdit.setText(gv.title)
        descriptionEdit.setText(gv.description)
        typeSpinner.isEnabled = false
        typeSpinner.setSelection(gv.type.ordinal)
        // Called directly so the panels match the loaded type at once rather than waiting on the
        // spinner callback.
        onItemSelected(null, null, gv.type.ordinal, 0)
        if (gv.type == GlobalType.LIST) {
            entriesEdit.setText(gv.entries)
        } else if (gv.type == GlobalType.NUMBER) {
            minEdit.setText(gv.min.toString())
            maxEdit.setText(gv.max.toString())
        }
        if (gv.type == GlobalType.SWITCH) {
            autoOnSwitch.setSwitchState(gv.onMode, gv.onTimer, gv.onFormula)
            autoOffSwitch.setSwitchState(gv.offMode, gv.offTimer, gv.offFormula)
        }

        return this
    }

    fun show() {
        // Resets OK to canSave, overriding whatever the title watcher set before the dialog is
        // shown.
        dialog.getActionButton(DialogAction.POSITIVE).isEnabled = canSave
        dialog.show()
    }

    // Ignores its arguments and rereads the spinner, which lets loadVar call it with nulls.
    override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, i: Int, l: Long) {
        val type = selectedType

        this.view.requireViewById<View>(R.id.min_max).visibility = when (type) {
            GlobalType.NUMBER -> View.VISIBLE
            else -> View.GONE
        }

        this.view.requireViewById<View>(R.id.entries).visibility = when (type) {
            GlobalType.LIST -> View.VISIBLE
            else -> View.GONE
        }

        autoOnSwitch.visibility = when (type) {
            GlobalType.SWITCH -> View.VISIBLE
            else -> View.GONE
        }

        autoOffSwitch.visibility = when (type) {
            GlobalType.SWITCH -> View.VISIBLE
            else -> View.GONE
        }
    }

    override fun onNothingSelected(adapterView: AdapterView<*>?) {}

    override fun onTextChanged(charSequence: CharSequence, i: Int, i2: Int, i3: Int) {
        // OK is enabled exactly while the title is non-empty; for a loaded variable this watcher
        // is removed.
        dialog.getActionButton(DialogAction.POSITIVE).isEnabled = charSequence.isNotEmpty()
    }
}
