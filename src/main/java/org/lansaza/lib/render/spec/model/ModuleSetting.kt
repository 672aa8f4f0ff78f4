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
        require((nameRes == 0) == type.isInternal) { "$key: if name a is provided type cannot be INTERNAL and viceversa" }
        require(defaultValue !is JsonObject || defaultValue.size() == 0) { "$key: if default is a json object it must be empty" }
        require(defaultValue !is JsonArray || defaultValue.size() == 0) { "$key: if default is a json array it must be empty" }
        require((iconRes == null) == type.isInternal) { "$key: if icon is provided type cannot be INTERNAL and viceversa" }
        // NUMBER settings must carry an increment, and every other type must leave it null.
        require((type == ModuleSettingType.NUMBER) == (increment != null)) { "$key: with number an increment must be provided, with other options is not in use" }
        // OPTION_SET settings must list their entries, and other types must not.
        require((type == ModuleSettingType.OPTION_SET) == (optionEntries != null)) { "$key: with option set entries must be specified" }
    }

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
        }
    }
}
