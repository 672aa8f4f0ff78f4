/*
 * Holds one user-defined global variable: its settings from JSON or a Builder, its stored value,
 * and the parsers that turn that value or its formulas into a result. Instances come from Builder
 * or fromJson, and initExpressions must then run to create the ParserState and TemplateParsers
 * that resolveValue and updateFlagsFor use. Both methods re-parse a parser only when its source
 * text has changed. resolveValue takes the first source that applies: the parent global, the
 * global formula, the decrypted secret, the switch formulas and timers, and finally the value
 * expression. After construction the value changes only through applyValue, which also drops the
 * cached flags.
 */
package org.lansaza.lib.render

import android.annotation.SuppressLint
import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName
import crypto.DesCrypto
import org.lansaza.lib.FeatureFlags
import org.lansaza.lib.KContext
import org.lansaza.lib.KFile
import org.lansaza.lib.UpdateFlags
import org.lansaza.lib.crypto.SeedHelper
import org.lansaza.lib.extensions.titleFromKey
import org.lansaza.lib.extensions.toTextOrNull
import org.lansaza.lib.options.GlobalSwitchMode
import org.lansaza.lib.options.GlobalType
import org.lansaza.lib.parser.ParserState
import org.lansaza.lib.parser.TemplateParser
import org.lansaza.lib.utils.getEnum
import org.lansaza.lib.utils.getInteger
import org.lansaza.lib.utils.getString
import org.lansaza.lib.utils.parseOrNull
import org.lansaza.lib.utils.putValue

/**
 * The constructor is private, so instances come only from Builder.build(), which fromJson,
 * fromString and createFolder all call in the end.
 */
class GlobalVar private constructor(builder: Builder) {

    /**
     * Get the global value title
     */
    @SerializedName(KEY_TITLE)
    val title: String

    /**
     * Get the global value description, may be null
     */
    @SerializedName(KEY_DESCRIPTION)
    val description: String?

    /**
     * Get the global value list index
     */
    @SerializedName(KEY_INDEX)
    val index: Int

    /**
     * Get the global value type
     */
    @SerializedName(KEY_TYPE)
    val type: GlobalType

    /**
     * Get the global value minimum value that can be set
     */
    @SerializedName(KEY_MIN)
    val min: Int

    /**
     * Get the global value maximum value that can be set
     */
    @SerializedName(KEY_MAX)
    val max: Int

    /**
     * Get the global value entries (if type is LIST), delimited by ,
     */
    @SerializedName(KEY_ENTRIES)
    val entries: String

    /**
     * Get the global value toggles
     */
    @SerializedName(KEY_TOGGLES)
    val toggles: Int

    /**
     * Get the global value global identifier
     */
    @SerializedName(KEY_GLOBAL)
    val global: String

    /**
     * Get the global value value formula
     */
    @SerializedName(KEY_GLOBAL_FORMULA)
    val globalFormula: String

    /**
     * Chooses how the switch turns on. A timer applies when hasTimer() is true, and a formula
     * applies when expressionSupported() is true. toJson writes it only when it is not MANUAL.
     */
    @SerializedName(KEY_ON_MODE)
    val onMode: GlobalSwitchMode

    /**
     * Seconds a SWITCH global must stay off before resolveValue turns it on. Only values above 0
     * are used.
     */
    @SerializedName(KEY_ON_TIMER)
    val onTimer: Int

    /**
     * Formula evaluated while the switch is off. A truthy result stores "1".
     */
    @SerializedName(KEY_ON_FORMULA)
    val onFormula: String?

    @SerializedName(KEY_OFF_MODE)
    val offMode: GlobalSwitchMode
    /**
     * Seconds a SWITCH global must stay on before resolveValue turns it off. Only values above 0
     * are used.
     */
    @SerializedName(KEY_OFF_TIMER)
    var offTimer: Int
    /**
     * Formula evaluated while the switch is on. A truthy result stores "0".
     */
    @SerializedName(KEY_OFF_FORMULA)
    var offFormula: String?

    /**
     * Get the global value key
     */
    val key: String

    /**
     * The raw value, or its encrypted form for SECRET globals. Only init and applyValue assign it.
     */
    @SerializedName(KEY_VALUE)
    private var value: Any?

    @Transient
    private val flags = UpdateFlags()

    /**
     * Passed to the ParserState that initExpressions creates, and never read by this class.
     */
    @Transient
    val featureFlags = FeatureFlags()

    /**
     * Built once from entries by parseEntries. It maps each entry key to its title.
     */
    @Transient
    val entryMap: Map<String, String>

    /**
     * Set by applyValue when a SWITCH value changes. The timers measure from it. While it is still
     * 0, the elapsed time counts from the epoch, so any positive timer has already passed.
     */
    @Transient
    private var lastSwitchTime: Long = 0

    /**
     * Created by initExpressions. While it is null, updateFlags reports no flags and
     * resolveValue(kContext) runs without a parser state.
     */
    @Transient
    private var parserState: ParserState? = null

    @Transient
    private var valueExpression: TemplateParser? = null

    @Transient
    private var onExpression: TemplateParser? = null

    @Transient
    private var offExpression: TemplateParser? = null

    @Transient
    private var globalExpression: TemplateParser? = null

    /**
     * Result of updateFlagsFor for globals with toggle 10. notifyGlobalChanged clears it, and it
     * is rebuilt on the next call.
     */
    @Transient
    private var flagCache: UpdateFlags? = null

    /**
     * Uses the global's own ParserState, so it is FLAG_UPDATE_NONE until initExpressions has run.
     */
    val updateFlags: UpdateFlags
        get()  = parserState?.let { updateFlagsFor(it) } ?: UpdateFlags.FLAG_UPDATE_NONE

    init {
        type = builder.type
        title = builder.title
        description = builder.description
        index = builder.index
        // SECRET values are encrypted with the global seed plus the key. Builder(global) and
        // fromJson decrypt with the same pair, so a copy rebuilt through the Builder is encrypted
        // again here.
        value = if (type == GlobalType.SECRET) DesCrypto.encrypt(SeedHelper.getGlobalDESSeed() + builder.key, builder.value?.toString()) else builder.value
        key = builder.key ?: ""
        min = builder.minValue
        max = builder.maxValue
        toggles = builder.toggles
        entries = builder.entries ?: ""
        global = builder.globalGlobal ?: ""
        globalFormula = builder.globalFormula ?: ""
        onMode = builder.onMode
        onTimer = builder.onTimer
        onFormula = builder.onFormula
        offMode = builder.offMode
        offTimer = builder.offTimer
        offFormula = builder.offFormula
        // Parses builder.entries, which may be null. A null value gives an empty map, while the
        // entries field falls back to "".
        entryMap = parseEntries(builder.entries)
    }

    /**
     * Returns the [UpdateFlags] from this global, using the state for handling formulas
     *
     * When the global formula toggle is set, [flagCache] keeps the result once computed
     */
    fun updateFlagsFor(eContext: ParserState): UpdateFlags {
        // Toggle 10: value computed by the global formula
        if (hasToggle(10)) {
            // The cache is filled only once. Later calls return it until applyValue or a refused
            // enter clears it through notifyGlobalChanged.
            if (flagCache == null) {
                flagCache = UpdateFlags()
                if (hasGlobalFormula() && !eContext.isActive(key)) {
                    // The parser is brought up to date only while this key is not already active
                    // in the context. This avoids re-parsing a formula from inside its own
                    // evaluation.
                    updateExpression(globalExpression, globalFormula, flags, key, parserState, eContext)
                }
                flagCache!!.merge(eContext.updateFlags)
            }
            return flagCache!!
        }

        // Outside toggle 10 a new result is built on every call. It holds the timer flags plus
        // whatever the context collected while parsing.
        val result = UpdateFlags()
        if (type.expressionSupported() && valueExpression != null && !eContext.isActive(key)) {
            updateExpression(valueExpression, value, flags, key, parserState, eContext)
        }

        if (type == GlobalType.SWITCH) {
            if (onMode.hasTimer() && onTimer > 0) {
                // The timer flag depends only on the seconds value. For example, onTimer = 120
                // gives 16 because 120 % 60 == 0, and onTimer = 45 gives 8.
                result.add(timerDuration(onTimer))
            }
            if (onMode.expressionSupported() && onExpression != null && !eContext.isActive(key)) {
                updateExpression(onExpression, onFormula, flags, key, parserState, eContext)
            }
            if (offMode.hasTimer() && offTimer > 0) {
                result.add(timerDuration(offTimer))
            }
            if (offMode.expressionSupported() && offExpression != null && !eContext.isActive(key)) {
                updateExpression(offExpression, offFormula, flags, key, parserState, eContext)
            }
        }

        result.merge(eContext.updateFlags)
        return result
    }

    /**
     * Resolves this global value
     */
    fun resolveValue(kContext: KContext): Any? {
        // Clears the state left by an earlier evaluation before this one starts.
        parserState?.reset()
        return resolveValue(kContext, parserState)
    }

    /**
     * Resolves this global value
     */
    fun resolveValue(kContext: KContext, eContext: ParserState?): Any? {
        // Toggle 100: value taken from the parent global with the same identifier
        if (hasToggle(100)) {
            // With toggle 100 and a non-empty global identifier, the parent's value is returned
            // and every other source is skipped. If there is no parent, resolution falls through
            // to the steps below.
            val parent = kContext.globals?.parentGlobals
            if (parent != null && global.isNotEmpty()) {
                return parent.getGlobalValue(global)
            }
        }

        // Toggle 10: value computed by the global formula
        if (hasToggle(10)) {
            if (hasGlobalFormula()) {
                // enter(key) guards against recursion. When it refuses, the cached flags are
                // dropped and "" is returned in place of a value.
                if (eContext!!.enter(key)) {
                    val expr = updateExpression(globalExpression, globalFormula, flags, key, parserState, eContext)
                    val result = expr!!.evaluate(eContext)
                    eContext.exit(key)
                    return result
                } else {
                    notifyGlobalChanged(this)
                    return ""
                }
            }
            // A toggle-10 global with an empty formula resolves to "" and never falls back to its
            // stored value.
            return ""
        }

        if (type == GlobalType.SECRET) {
            return DesCrypto.decrypt(SeedHelper.getGlobalDESSeed() + key, value?.toString())
        }

        // Without a parser state, the stored value is returned as it is, with no switch logic and
        // no expression evaluation.
        if (eContext == null) {
            return value
        }

        if (type == GlobalType.SWITCH) {
            // If the switch is off and an ON formula is set, evaluate it here
            if (onMode.expressionSupported() && !onFormula.isNullOrEmpty() && !isTruthy(value)) {
                if (eContext.enter(key)) {
                    val expr = updateExpression(onExpression, onFormula, flags, key, parserState, eContext)
                    // The formula result is stored through applyValue, so a change updates
                    // lastSwitchTime. For example, if the formula yields "1", the switch stores
                    // "1" and reads as on.
                    applyValue(if (isTruthy(expr!!.evaluate(eContext))) "1" else "0")
                    eContext.exit(key)
                    return value
                }

                notifyGlobalChanged(this)
                return ""
            }

            // If the switch is on and an OFF formula is set, evaluate it here
            if (offMode.expressionSupported() && !offFormula.isNullOrEmpty() && isTruthy(value)) {
                if (eContext.enter(key)) {
                    val expr = updateExpression(offExpression, offFormula, flags, key, parserState, eContext)
                    // The result is inverted here. A truthy OFF formula stores "0" and turns the
                    // switch off, while a falsy one keeps "1".
                    applyValue(if (!isTruthy(expr!!.evaluate(eContext))) "1" else "0")
                    eContext.exit(key)
                    return value
                }

                notifyGlobalChanged(this)
                return ""
            }

            if (onMode.hasTimer()) {
                // For example, with onTimer = 5 the switch turns on once more than 5000 ms have
                // passed since lastSwitchTime. The new value is 1 as an Int.
                if (!isTruthy(value) && onTimer > 0 && System.currentTimeMillis() - lastSwitchTime > onTimer * 1000) {
                    applyValue(1)
                    return value
                }
            }

            if (offMode.hasTimer()) {
                if (isTruthy(value) && offTimer > 0 && System.currentTimeMillis() - lastSwitchTime > offTimer * 1000) {
                    applyValue(0)
                    return value
                }
            }

        }
        // Reached for non-switch types, and for switches that none of the formula or timer steps
        // above changed.
        return if (valueExpression != null && type.expressionSupported()) {
            evaluateValue(value, eContext)
        } else {
            value
        }
    }

    /**
     * Returns true if the global has a valid global formula, false otherwise
     */
    fun hasGlobalFormula(): Boolean {
        return globalFormula.isNotEmpty()
    }

    /**
     * Returns true if a given toggle mode is checked, false otherwise
     */
    fun hasToggle(toggle: Int): Boolean {
        // Treats toggle as a bit mask, so every bit of toggle must be set. For example, toggles =
        // 14 (binary 1110) gives hasToggle(10) true, because 14 and 10 = 10.
        return (toggles and toggle) == toggle
    }

    /**
     * Returns true if this global it valid, false otherwise
     */
    fun isValid(): Boolean {
        // fromJson discards globals that fail this check, meaning those with an empty key or an
        // empty title.
        return key.isNotEmpty() && title.isNotEmpty()
    }

    /**
     * Prepares the evaluation of this global variable
     */
    fun initExpressions(kContext: KContext) {
        // Shares the global's own flags and featureFlags with the new state. updateExpression
        // clears flags only when it is handed this same state object.
        parserState = ParserState(kContext, flags, featureFlags, null)

        if (globalFormula.isNotEmpty()) {
            globalExpression = TemplateParser(kContext)
        }
        // A value parser is created only when a value exists. Otherwise updateValue creates it
        // later, once a non-null value arrives.
        if (type.expressionSupported() && value != null) {
            valueExpression = TemplateParser(kContext)
        }
        if (onMode.expressionSupported() && onFormula != null && onFormula!!.isNotEmpty()) {
            onExpression = TemplateParser(kContext)
        }
        if (offMode.expressionSupported() && offFormula != null && offFormula!!.isNotEmpty()) {
            offExpression = TemplateParser(kContext)
        }
    }

    /**
     * Evaluates the given text through the value expression against the given [ParserState]
     */
    fun evaluate(key: String?, eContext: ParserState): Any? {
        // Runs any text given here through this global's value parser, under this global's key. It
        // returns the text unchanged when there is no value parser.
        return evaluateValue(key, eContext)
    }

    /**
     * Update the value of this global
     *
     * @param kContext the current context
     * @param newValue the new value
     * @return true if the global did really change, false otherwise
     */
    fun updateValue(kContext: KContext?, newValue: Any?): Boolean {
        // applyValue compares the new value with the old one and encrypts SECRET values. This
        // method then rebuilds the value parser around the new value.
        val state = applyValue(newValue)
        if (type.expressionSupported() && value != null) {
            valueExpression = TemplateParser(kContext)
        }
        return state
    }

    /**
     * Resolve the value of this global for display purposes only, does not include
     * expression
     */
    fun resolveDisplayValue(kContext: KContext): Any? {
        // Toggle 100: value taken from the parent global with the same identifier
        if (hasToggle(100)) {
            // Same parent lookup as resolveValue, so linked globals show the parent's value.
            val parent = kContext.globals?.parentGlobals
            if (parent != null && global.isNotEmpty()) {
                return parent.getGlobalValue(global)
            }
        }
        // Non-secret values come back raw, without evaluation. SECRET values go through
        // resolveValue(kContext), which decrypts them.
        return if (type != GlobalType.SECRET) {
            value
        } else resolveValue(kContext)

    }

    /**
     * Adds the font or bitmap file referenced by this global to the given list
     */
    fun collectResources(resources: MutableList<KFile>) {
        if (value == null) {
            return
        }

        if (type != GlobalType.FONT && type != GlobalType.BITMAP) {
            return
        }

        // Only FONT and BITMAP globals with a non-null value reach this point. The value's text
        // must pass KFile.isValidPath to be added.
        val path = value.toString()
        if (!KFile.isValidPath(path)) {
            return
        }

        resources.add(KFile.Builder(path).build())
    }

    /**
     * Returns true if this global is considered as "TRUE"
     */
    fun isTrue(kContext: KContext): Boolean {
        // Resolves the value fully first, so formulas, timers and the parent link all affect the
        // answer.
        return isTruthy(resolveValue(kContext))
    }

    override fun toString(): String {
        return "$type $key->$value [$title]"
    }

    /**
     * Drops what this global has cached from its last evaluation (the flags of its global
     * formula), so that the next reading computes them again; called when [global] changed value
     * or when its evaluation found itself in a loop.
     */
    private fun notifyGlobalChanged(global: GlobalVar) {
        // Clears the flag cache of the global passed in. Every caller here passes this.
        global.flagCache = null
    }

    /**
     * Evaluates the given value through the value expression using the given parser state
     */
    private fun evaluateValue(value: Any?, eContext: ParserState): Any? {
        // With no value parser or a null value, the value is returned as it is.
        if (valueExpression != null && value != null) {
            if (eContext.enter(key)) {
                // Parses the value as formula text, then evaluates it within enter/exit for this
                // key. The exit happens only after evaluate returns.
                val expr = updateExpression(valueExpression, value, flags, key, parserState, eContext)
                val result = expr!!.evaluate(eContext)
                eContext.exit(key)
                return result
            } else {
                notifyGlobalChanged(this)
                return ""
            }
        }
        return value
    }

    /**
     * Set the value and notify change, it returns true if the value did really change,
     * false otherwise
     */
    private fun applyValue(newValue: Any?): Boolean {
        // If either the old or the new value is null, the change counts as real. For example,
        // replacing null with null still returns true.
        var changed = true

        var value = newValue
        if (value != null && type == GlobalType.SECRET) {
            value = DesCrypto.encrypt(SeedHelper.getGlobalDESSeed() + key, value.toString())
        }
        if (value != null && this.value != null) {
            // Values are compared by their text. For example, replacing Int 1 with "1" is not a
            // change, so lastSwitchTime and the flag cache stay as they are.
            changed = value.toString() != this.value.toString()
        }
        this.value = value
        if (changed && type == GlobalType.SWITCH) {
            lastSwitchTime = System.currentTimeMillis()
        }
        if (changed) {
            notifyGlobalChanged(this)
        }

        return changed
    }

    /**
     * Uses the index argument rather than the index field. Optional keys are written only when
     * they carry meaning: min and max for NUMBER, entries for LIST, and global only with toggle
     * 100. The value is written as stored, so SECRET values stay encrypted, and fromJson decrypts
     * them.
     */
    fun toJson(index: Int): JsonObject {
        val json = JsonObject()
        json.addProperty(KEY_INDEX, index)
        json.addProperty(KEY_TYPE, type.toString())
        json.addProperty(KEY_TITLE, title)
        description?.let {
            val description = it.toTextOrNull()
            if (description != null) {
                json.addProperty(KEY_DESCRIPTION, description)
            }
        }
        globalFormula.toTextOrNull()?.let {
            json.addProperty(KEY_GLOBAL_FORMULA, it)
        }
        json.putValue(KEY_VALUE, value)

        if (type == GlobalType.NUMBER) {
            json.addProperty(KEY_MIN, min)
            json.addProperty(KEY_MAX, max)
        } else if (type == GlobalType.LIST) {
            json.addProperty(KEY_ENTRIES, entries)
        }
        if (toggles != 0) {
            json.addProperty(KEY_TOGGLES, toggles)
            if (hasToggle(100) && global.isNotEmpty()) {
                json.addProperty(KEY_GLOBAL, global)
            }
        }
        if (onMode !== GlobalSwitchMode.MANUAL) {
            json.addProperty(KEY_ON_MODE, onMode.toString())
            if (onMode.hasTimer() && onTimer > 0) {
                json.addProperty(KEY_ON_TIMER, onTimer)
            }
            if (onMode.expressionSupported() && !onFormula.isNullOrEmpty()) {
                json.addProperty(KEY_ON_FORMULA, onFormula!!)
            }
        }
        if (offMode !== GlobalSwitchMode.MANUAL) {
            json.addProperty(KEY_OFF_MODE, offMode.toString())
            if (offMode.hasTimer() && offTimer > 0) {
                json.addProperty(KEY_OFF_TIMER, offTimer)
            }
            if (offMode.expressionSupported() && !offFormula.isNullOrEmpty()) {
                json.addProperty(KEY_OFF_FORMULA, offFormula!!)
            }
        }
        return json
    }

    /**
     * Mutable holder for the constructor's inputs. title defaults to titleFromKey() of the key
     * given as the first argument, because that default is evaluated at construction.
     */
    @SuppressLint("DefaultLocale")
    data class Builder(
        var key: String? = null,
        var title: String = key?.titleFromKey() ?: "",
        var type: GlobalType = GlobalType.COLOR,
        var description: String? = null,
        var value: Any? = null,
        var index: Int = 0,
        var minValue: Int = 0,
        var maxValue: Int = 720,
        var toggles: Int = 0,
        var entries: String? = null,
        var globalFormula: String? = null,
        var globalGlobal: String? = null,
        var onMode: GlobalSwitchMode = GlobalSwitchMode.MANUAL,
        var onTimer: Int = 0,
        var onFormula: String? = null,
        var offMode: GlobalSwitchMode = GlobalSwitchMode.MANUAL,
        var offTimer: Int = 0,
        var offFormula: String? = null
    ) {

        /**
         * Copies an existing global. A SECRET value is decrypted here so that build() encrypts it
         * again, rather than encrypting it twice.
         */
        constructor(global: GlobalVar) : this(
            key = global.key,
            type = global.type,
            title = global.title,
            entries = global.entries,
            minValue = global.min,
            value = if (global.type == GlobalType.SECRET) DesCrypto.decrypt(SeedHelper.getGlobalDESSeed() + global.key, global.value?.toString()) else global.value,
            description = global.description,
            index = global.index,
            maxValue = global.max,
            toggles = global.toggles,
            globalGlobal = global.global,
            globalFormula = global.globalFormula,
            onMode = global.onMode,
            onTimer = global.onTimer,
            onFormula = global.onFormula,
            offMode = global.offMode,
            offTimer = global.offTimer,
            offFormula = global.offFormula)

        /**
         * Add/remove the given toggle (according to the checked)
         */
        fun withToggle(toggle: Int, checked: Boolean): Builder {
            // Flips the bits only when their present state differs from checked. For example,
            // toggles = 0 with withToggle(100, true) gives 100, and calling it again with true
            // leaves 100.
            if (((toggles and toggle) == toggle) != checked) {
                toggles = toggles xor toggle
            }
            return this
        }

        fun build() = GlobalVar(this)
    }

    companion object {

        const val KEY_TYPE = "type"
        const val KEY_TITLE = "title"
        const val KEY_INDEX = "index"
        const val KEY_DESCRIPTION = "description"
        const val KEY_VALUE = "value"
        const val KEY_MIN = "min"
        const val KEY_MAX = "max"
        const val KEY_ENTRIES = "entries"
        const val KEY_TOGGLES = "toggles"
        const val KEY_GLOBAL = "global"
        const val KEY_GLOBAL_FORMULA = "global_formula"
        const val KEY_ON_MODE = "on_mode"
        const val KEY_ON_TIMER = "on_timer"
        const val KEY_ON_FORMULA = "on_formula"
        const val KEY_OFF_MODE = "off_mode"
        const val KEY_OFF_TIMER = "off_timer"
        const val KEY_OFF_FORMULA = "off_formula"

        /**
         * Updates the given [TemplateParser] setting the evaluation [String]
         */
        private fun updateExpression(expression: TemplateParser?, currentValue: Any?, flags: UpdateFlags, key: String, currentContext: ParserState?, formulaContext: ParserState?): TemplateParser? {
            // Re-parses only when the text differs from the parser's rawText. A null value or a
            // null parser leaves everything as it is, and the same parser is returned.
            if (expression != null && currentValue != null && currentValue.toString() != expression.rawText) {
                // Identity check. Only the global's own state clears the shared flags; a formula
                // context from outside keeps them.
                if (formulaContext === currentContext) {
                    flags.clear()
                }
                // Parsing runs with the key marked active, so isActive(key) is true during
                // setText.
                formulaContext?.enter(key)
                expression.setText(currentValue.toString(), formulaContext)
                formulaContext?.exit(key)
            }
            return expression
        }

        private fun timerDuration(time: Int): Long {
            return if (time % 60 == 0) 16 else 8
        }

        private fun isTruthy(value: Any?): Boolean {
            if (value == null) {
                return false
            }
            // Trims before testing. For example, null, "", " 0 ", "false" and "FALSE_X" are all
            // false, while "1", "yes" and "00" are true.
            val valueStr = value.toString().trim()
            return !valueStr.isBlank()
                    && valueStr != "0"
                    && !valueStr.startsWith("false", true)
        }

        /**
         * Parse `entries` into a map key->title
         */
        private fun parseEntries(entries: String?): Map<String, String> {
            val result = mutableMapOf<String, String>()
            if(entries.isNullOrEmpty()) {
                return result
            }

            var key = ""
            var title = ""

            var openStringChar = false
            var openExpressionChar = false
            var openTitleChar = 0

            for (ch in entries) {
                when {
                    // A comma ends an entry only outside quotes and outside a $...$ expression. An
                    // entry with a blank key is dropped, and an entry with an empty title uses its
                    // key as the title.
                    !openStringChar && !openExpressionChar && ch == ',' -> {
                        // Store current entry and continue
                        val keyTrimmed = key.trim { it <= ' ' }
                        val titleTrimmed = title.trim { it <= ' ' }
                        if (keyTrimmed.isNotBlank()) {
                            result[keyTrimmed] = if (titleTrimmed.isEmpty()) keyTrimmed else titleTrimmed
                        }
                        key = ""
                        title = ""
                        openTitleChar = 0
                    }
                    // Quote characters toggle the quoted state and are never stored. This applies
                    // inside titles too.
                    ch == '"' -> {
                        openStringChar = !openStringChar
                    }
                    // A dollar sign opens or closes an expression only before any '#'. It is kept
                    // in the key, so "$x,y$" stays a single key.
                    ch == '$' && openTitleChar == 0 -> {
                        openExpressionChar = !openExpressionChar
                        key += ch
                    }
                    // The '#' characters themselves are dropped. Only text after the second '#'
                    // goes to the title. For example, "1##One,2" gives 1->One and 2->2, while
                    // "a#b" gives the key "ab".
                    ch == '#' -> {
                        openTitleChar += 1
                    }
                    openTitleChar > 1 -> {
                        title += ch
                    }
                    else -> {
                        key += ch
                    }
                }
            }

            // Stores the last entry, which no comma follows, with the same trimming and title
            // fallback as above.
            val keyTrimmed = key.trim { it <= ' ' }
            val titleTrimmed = title.trim { it <= ' ' }
            if (keyTrimmed.isNotBlank()) {
               result[keyTrimmed] = if (titleTrimmed.isEmpty()) keyTrimmed else titleTrimmed
            }
            return result
        }

        /**
         * Create a [GlobalVar] from its key and JSON
         */
        @JvmStatic
        fun fromJson(key: String, json: JsonObject?): GlobalVar? {
            // The title starts from titleFromKey(key), and a JSON title replaces it. A null json
            // leaves every other field at its Builder default.
            val builder = Builder(key)

            // The type must be read before the value, because the SECRET check on the value uses
            // builder.type.
            json?.getEnum(KEY_TYPE, GlobalType::class)?.let { builder.type = it }
            json?.getString(KEY_TITLE)?.let { builder.title = it }
            json?.getInteger(KEY_INDEX)?.let { builder.index = it.toInt() }
            json?.getString(KEY_DESCRIPTION)?.let { builder.description = it }
            // Decrypts with the seed plus key. The constructor then encrypts the plain text again.
            json?.getString(KEY_VALUE)?.let { builder.value = if (builder.type == GlobalType.SECRET) DesCrypto.decrypt(SeedHelper.getGlobalDESSeed() + key, it) else it }
            json?.getInteger(KEY_MIN)?.let { builder.minValue = it.toInt() }
            json?.getInteger(KEY_MAX)?.let { builder.maxValue = it.toInt() }
            json?.getString(KEY_ENTRIES)?.let { builder.entries = it }
            json?.getInteger(KEY_TOGGLES)?.let { builder.toggles = it.toInt() }
            json?.getString(KEY_GLOBAL)?.let { builder.globalGlobal = it }
            json?.getString(KEY_GLOBAL_FORMULA)?.let { builder.globalFormula = it }
            json?.getEnum(KEY_ON_MODE, GlobalSwitchMode::class)?.let { builder.onMode = it }
            json?.getInteger(KEY_ON_TIMER)?.let { builder.onTimer = it.toInt() }
            json?.getString(KEY_ON_FORMULA)?.let { builder.onFormula = it }
            json?.getEnum(KEY_OFF_MODE, GlobalSwitchMode::class)?.let { builder.offMode = it }
            json?.getInteger(KEY_OFF_TIMER)?.let { builder.offTimer = it.toInt() }
            json?.getString(KEY_OFF_FORMULA)?.let { builder.offFormula = it }

            return builder.build().takeIf { it.isValid() }
        }

        /**
         * Create a [GlobalVar] from its key and string
         */
        @JvmStatic
        fun fromString(key: String, json: String): GlobalVar? {
            // The parsed object, which may be null, goes to fromJson, which handles a null json.
            return fromJson(key, json.parseOrNull(JsonObject::class.java))
        }

        /**
         * Create a "folder structure"
         */
        @JvmStatic
        @Deprecated("required only because GlobalRListPrefFragment is not Kotlin")
        fun createFolder(path: String): GlobalVar {
            // Builds a FOLDER global whose key and title are both "..". It passes isValid because
            // neither is empty.
            return Builder("..", "..", GlobalType.FOLDER).build()
        }
    }
}
