package org.lansaza.lib.render.spec.model

import android.content.Context
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.util.EnumSet
import kotlin.BuilderInference
import kotlin.experimental.ExperimentalTypeInference
import org.lansaza.lib.render.RenderModule

data class ModuleSetting<T : Any?> private constructor(
    val key: String,
    val type: ModuleSettingType,
    /** The default value, if specified */
    private val defaultValue: T? = null,
    /** The resolver of default value received a [RenderModule], if specified */
    private val defaultResolver: ((renderModule: RenderModule) -> T)? = null,
    /** True if the setting is supported on the specified module */
    private val supported: ((renderModule: RenderModule) -> Boolean)? = null,
    /** True if the setting is visible according to the given value reader */
    private val visible: ((valueReader: ModuleValueAccessor) -> Boolean)? = null,
    /** True if the given value is valid according to the given value reader */
    private val validator: ((ModuleValueAccessor, T) -> Boolean)? = null,
    /** Resource name id */
    @StringRes val nameRes: Int = 0,
    /** Resource icon id */
    @DrawableRes val iconRes: Int? = null,
    /** Increment, required for number settings */
    val increment: T? = null,
    /** List options that are disabled, resolved from the value reader */
    private val disabledEntries: ((valueReader: ModuleValueAccessor) -> List<T>)? = null,
    /** This setting can be formula driven */
    val canBeFormula: Boolean = true,
    /** This setting can be global */
    val canBeGlobal: Boolean = true,
    /** Option entries */
    var optionEntries: EnumSet<*>? = null,
    /** Extra Editor options */
    var editorOptions: TextEditorOptions? = null,
    /** This setting can be serialized even if is equals to default */
    val serializeDefault: Boolean = false
) {

    init {
        // Exactly one of defaultValue or defaultResolver must be set. Together with the next
        // check, this is what lets resolveValue use !! on the resolver when defaultValue is null.
        require(defaultValue != null || defaultResolver != null) { "$key: either default value or default value resolver must be provided" }
        require(defaultValue == null || defaultResolver == null) { "$key: either default value or default value resolver must be null" }
        // Display metadata must track the type. A non-zero nameRes and a non-null iconRes are
        // required exactly when the type isn't internal, and forbidden otherwise.
        require((nameRes == 0) == type.isInternal()) { "$key: if name a is provided type cannot be INTERNAL and viceversa" }
        require(defaultValue !is JsonObject || defaultValue.size() == 0) { "$key: if default is a json object it must be empty" }
        require(defaultValue !is JsonArray || defaultValue.size() == 0) { "$key: if default is a json array it must be empty" }
        require((iconRes == null) == type.isInternal()) { "$key: if icon is provided type cannot be INTERNAL and viceversa" }
        // NUMBER settings must carry an increment, and every other type must leave it null.
        require((type == ModuleSettingType.NUMBER) == (increment != null)) { "$key: with number an increment must be provided, with other options is not in use" }
        // OPTION_SET settings must list their entries, and other types must not.
        require((type == ModuleSettingType.OPTION_SET) == (optionEntries != null)) { "$key: with option set entries must be specified" }
    }

    /** The key of this setting ([key]). */
    val keyValue: String get() = key

    /** The option entries of an OPTION_SET setting ([optionEntries]). */
    val options: EnumSet<*>? get() = optionEntries

    /** The icon resource ([iconRes]). */
    val icon: Int? get() = iconRes

    /** True when the value may be a formula ([canBeFormula]). */
    val formulaAllowed: Boolean get() = canBeFormula

    /** True when the value may be bound to a global ([canBeGlobal]). */
    val globalAllowed: Boolean get() = canBeGlobal

    /**
     * The default value of this setting on [renderModule]: the fixed default, or the one its
     * resolver computes from the module.
     */
    @Suppress("UNCHECKED_CAST")
    fun <V> getDefaultValue(renderModule: RenderModule): V? = resolveValue(renderModule) as V?

    /** The text shown under the setting in the editor: its display name. */
    fun getSummary(context: Context): String = getDisplayName(context)

    @Suppress("UNCHECKED_CAST")
    fun getEmptyValue(renderModule: RenderModule): T {
        // Collection defaults come back as fresh empty instances instead of the shared default, so
        // a caller can fill the result without touching the setting's own default. The init rules
        // already force such defaults to be empty.
        return when (val value = resolveValue(renderModule)) {
            is JsonArray -> JsonArray() as T
            is JsonObject -> JsonObject() as T
            else -> value
        }
    }

    private fun resolveValue(renderModule: RenderModule): T {
        // Never fails on !!, because init guarantees a resolver whenever defaultValue is null. A
        // resolver may therefore derive the default from the specific module.
        return defaultValue ?: defaultResolver!!(renderModule)
    }

    /**
     * Internal settings have nameRes 0, so they get an empty name instead of a resource lookup.
     */
    fun getDisplayName(context: Context): String = if (nameRes != 0) {
        context.getString(nameRes)
    } else ""

    fun isSupported(renderModule: RenderModule): Boolean {
        // With no predicate the setting is supported on every module.
        return supported == null || supported.invoke(renderModule)
    }

    @Suppress("UNCHECKED_CAST")
    fun isValid(valueReader: ModuleValueAccessor, value: Any): Boolean {
        // With no validator every value is accepted. The cast to T is unchecked, so a value of the
        // wrong type surfaces inside the validator instead of here.
        return !(validator != null && !validator.invoke(valueReader, value as T))
    }

    fun isVisible(valueReader: ModuleValueAccessor): Boolean {
        // INTERNAL_HIDDEN and INTERNAL_PROPERTY stay hidden even when the visible predicate
        // returns true.
        return (visible == null || visible.invoke(valueReader)) && type != ModuleSettingType.INTERNAL_HIDDEN && type != ModuleSettingType.INTERNAL_PROPERTY
    }

    /**
     * Compares against the resolved default. Numeric branches return false when the element can't
     * be read as that number, but the Enum and String branches let a conversion failure on
     * currentValue propagate. Example: an Int default 5 matches JSON 5 or "5", but an object makes
     * it false.
     */
    fun matchesValue(renderModule: RenderModule, currentValue: JsonElement) = when (val expectedValue = resolveValue(renderModule)) {
        is JsonElement -> expectedValue == currentValue
        is Enum<*> -> expectedValue.toString() == currentValue.asString
        is Int -> expectedValue == try {
            currentValue.asInt
        } catch (e: Exception) {
            null
        }
        is Float -> expectedValue == try {
            currentValue.asFloat
        } catch (e: Exception) {
            null
        }
        is String -> expectedValue == currentValue.asString
        else -> expectedValue == currentValue
    }

    /**
     * Helper class to easily allow new [ModuleSetting] definition
     */
    class Builder<T : Any?> private constructor(
        val key: String,
        var type: ModuleSettingType = ModuleSettingType.INTERNAL_PROPERTY,
        var defaultValue: T? = null,
        var defaultResolver: ((renderModule: RenderModule) -> T)? = null,
        /** True if the setting is supported on the specified module */
        var supported: ((renderModule: RenderModule) -> Boolean)? = null,
        /** True if the setting is visible according to the given value reader */
        var visible: ((valueReader: ModuleValueAccessor) -> Boolean)? = null,
        var validator: ((ModuleValueAccessor, T) -> Boolean)? = null,
        @StringRes var nameRes: Int = 0,
        @DrawableRes var iconRes: Int? = null,
        var increment: T? = null,
        var disabledEntries: ((valueReader: ModuleValueAccessor) -> List<T>)? = null,
        var canBeFormula: Boolean = true,
        var canBeGlobal: Boolean = true,
        var optionEntries: EnumSet<*>? = null,
        var editorOptions: (TextEditorOptions.Builder.() -> Unit)? = null,
        var serializeDefault: Boolean = false

    ) {

        // The same fields under the other spellings the setting definitions use.

        /** Sets the editor type ([type]). */
        @JvmName("typeOf") fun setType(type: ModuleSettingType) { this.type = type }
        fun type(type: ModuleSettingType) = setType(type)
        fun TYPE(type: ModuleSettingType) = setType(type)

        /** Sets the title resource ([nameRes]). */
        @JvmName("nameResOf") fun setNameRes(@StringRes nameRes: Int) { this.nameRes = nameRes }
        fun setTitle(@StringRes nameRes: Int) = setNameRes(nameRes)
        fun name(@StringRes nameRes: Int) = setNameRes(nameRes)
        fun NAME(@StringRes nameRes: Int) = setNameRes(nameRes)
        fun title(@StringRes nameRes: Int) = setNameRes(nameRes)
        fun titleRes(@StringRes nameRes: Int) = setNameRes(nameRes)

        /** Sets the icon resource ([iconRes]). */
        @JvmName("iconResOf") fun setIconRes(@DrawableRes iconRes: Int?) { this.iconRes = iconRes }
        fun setIcon(@DrawableRes iconRes: Int?) = setIconRes(iconRes)
        fun icon(@DrawableRes iconRes: Int?) = setIconRes(iconRes)
        fun ICON(@DrawableRes iconRes: Int?) = setIconRes(iconRes)
        fun iconRes(@DrawableRes iconRes: Int?) = setIconRes(iconRes)

        /** Sets a fixed default value ([defaultValue]). */
        @JvmName("defaultValueOf") fun setDefaultValue(value: T?) { this.defaultValue = value }
        fun setDefault(value: T?) = setDefaultValue(value)
        fun defaultValue(value: T?) = setDefaultValue(value)
        fun default(value: T?) = setDefaultValue(value)
        fun DEFAULT(value: T?) = setDefaultValue(value)

        /** Sets the default as computed from the module ([defaultResolver]). */
        @JvmName("defaultResolverOf") fun setDefaultResolver(resolver: ((renderModule: RenderModule) -> T)?) { this.defaultResolver = resolver }
        fun defaultResolver(resolver: ((renderModule: RenderModule) -> T)?) = setDefaultResolver(resolver)
        fun presetDefault(resolver: ((renderModule: RenderModule) -> T)?) = setDefaultResolver(resolver)
        fun dynamicDefault(resolver: ((renderModule: RenderModule) -> T)?) = setDefaultResolver(resolver)

        /** Sets which modules support the setting ([supported]). */
        @JvmName("supportedOf") fun setSupported(supported: ((renderModule: RenderModule) -> Boolean)?) { this.supported = supported }
        fun supported(supported: ((renderModule: RenderModule) -> Boolean)?) = setSupported(supported)

        /** Sets when the setting is shown ([visible]). */
        @JvmName("visibleOf") fun setVisible(visible: ((valueReader: ModuleValueAccessor) -> Boolean)?) { this.visible = visible }
        fun setEnabledWhen(visible: ((valueReader: ModuleValueAccessor) -> Boolean)?) = setVisible(visible)
        fun visible(visible: ((valueReader: ModuleValueAccessor) -> Boolean)?) = setVisible(visible)
        fun VISIBLE(visible: ((valueReader: ModuleValueAccessor) -> Boolean)?) = setVisible(visible)
        fun visibleIf(visible: ((valueReader: ModuleValueAccessor) -> Boolean)?) = setVisible(visible)
        fun visibleWhen(visible: ((valueReader: ModuleValueAccessor) -> Boolean)?) = setVisible(visible)

        /** Sets the check of new values ([validator]). */
        @JvmName("validatorOf") fun setValidator(validator: ((ModuleValueAccessor, T) -> Boolean)?) { this.validator = validator }
        fun setRange(validator: ((ModuleValueAccessor, T) -> Boolean)?) = setValidator(validator)
        fun validator(validator: ((ModuleValueAccessor, T) -> Boolean)?) = setValidator(validator)
        fun validate(validator: ((ModuleValueAccessor, T) -> Boolean)?) = setValidator(validator)
        fun VALIDATE(validator: ((ModuleValueAccessor, T) -> Boolean)?) = setValidator(validator)
        fun valid(validator: ((ModuleValueAccessor, T) -> Boolean)?) = setValidator(validator)

        /** Sets the step of a number setting ([increment]). */
        @JvmName("incrementOf") fun setIncrement(increment: T?) { this.increment = increment }
        fun increment(increment: T?) = setIncrement(increment)
        fun INCREMENT(increment: T?) = setIncrement(increment)
        fun step(increment: T?) = setIncrement(increment)

        /** Sets the option entries shown disabled ([disabledEntries]). */
        @JvmName("disabledEntriesOf") fun setDisabledEntries(entries: ((valueReader: ModuleValueAccessor) -> List<T>)?) { this.disabledEntries = entries }
        fun setOptionsProvider(entries: ((valueReader: ModuleValueAccessor) -> List<T>)?) = setDisabledEntries(entries)
        fun disabledEntries(entries: ((valueReader: ModuleValueAccessor) -> List<T>)?) = setDisabledEntries(entries)

        /** Sets whether the value may be a formula ([canBeFormula]). */
        @JvmName("canBeFormulaOf") fun setCanBeFormula(canBeFormula: Boolean) { this.canBeFormula = canBeFormula }

        /** Sets whether the value may be bound to a global ([canBeGlobal]). */
        @JvmName("canBeGlobalOf") fun setCanBeGlobal(canBeGlobal: Boolean) { this.canBeGlobal = canBeGlobal }

        /** Sets the entries of an OPTION_SET setting ([optionEntries]). */
        @JvmName("optionEntriesOf") fun setOptionEntries(entries: EnumSet<*>?) { this.optionEntries = entries }

        /** Sets the text editor options ([editorOptions]). */
        @JvmName("editorOptionsOf") fun setEditorOptions(init: (TextEditorOptions.Builder.() -> Unit)?) { this.editorOptions = init }
        fun editorOptions(init: (TextEditorOptions.Builder.() -> Unit)?) = setEditorOptions(init)

        /** Sets whether the value is saved even when it equals the default ([serializeDefault]). */
        @JvmName("serializeDefaultOf") fun setSerializeDefault(serializeDefault: Boolean) { this.serializeDefault = serializeDefault }
        fun serializeDefault(serializeDefault: Boolean) = setSerializeDefault(serializeDefault)

        /**
         * Every ModuleSetting is created through this method, so the init checks run on each built
         * setting and an invalid configuration throws IllegalArgumentException.
         */
        fun build(): ModuleSetting<T> {
            return ModuleSetting(
                key = key,
                type = type,
                defaultValue = defaultValue,
                defaultResolver = defaultResolver,
                supported = supported,
                visible = visible,
                validator = validator,
                nameRes = nameRes,
                iconRes = iconRes,
                increment = increment,
                disabledEntries = disabledEntries,
                canBeFormula = canBeFormula,
                canBeGlobal = canBeGlobal,
                optionEntries = optionEntries,
                editorOptions = editorOptions?.let { TextEditorOptions.Builder.FACTORY.create(it) },
                serializeDefault = serializeDefault
            )
        }

        companion object {
            /**
             * BuilderInference lets T be inferred from the assignments made inside init, so
             * callers don't have to name T explicitly.
             */
            @OptIn(ExperimentalTypeInference::class)
            fun <T : Any?> create(key: String, @BuilderInference init: Builder<T>.() -> Unit): ModuleSetting<T> {
                val builder = Builder<T>(key)
                builder.init()
                return builder.build()
            }

            /** The same as [create]. */
            @OptIn(ExperimentalTypeInference::class)
            fun <T : Any?> moduleSetting(key: String, @BuilderInference init: Builder<T>.() -> Unit): ModuleSetting<T> = create(key, init)

            /** This companion, for the `Builder.factory.create(...)` spelling. */
            val factory: Companion get() = this
        }
    }
}
