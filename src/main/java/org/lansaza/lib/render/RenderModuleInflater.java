/*
 * Builds a render module by reflection from settings a caller gathers with chained setters, all of
 * which must run before inflate. An explicit class name wins; otherwise the type is read from the
 * settings JSON, and a simple name is resolved in this package. RootLayerModule is built with its
 * own four-argument constructor and a preset info. Every other class needs a public constructor
 * taking context, parent and settings. Every failure is logged and turned into a null result,
 * never thrown to the caller.
 */
package org.lansaza.lib.render;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonObject;

import java.lang.reflect.Constructor;

import org.lansaza.api.preset.PresetInfo;
import org.lansaza.lib.AppLog;
import org.lansaza.lib.KContext;
import org.lansaza.lib.utils.JsonUtils;

/**
 * Builds a module from its settings JSON, whose {@link RenderModule#PREF_TYPE} names the module
 * class (a class of this package, such as "TextModule"), or from a class name alone.
 */
public class RenderModuleInflater {

    /**
     * Log tag shared by every warning this inflater writes.
     */
    private static final String TAG = AppLog.tagFor(RenderModuleInflater.class);

    /**
     * Fields are not cleared by inflate, so an inflater used twice keeps the parent, data, class
     * name and preset info set before.
     */
    private final KContext context;
    @Nullable
    private RenderModule parent;
    @Nullable
    private JsonObject data;
    @Nullable
    private String className;
    @Nullable
    private PresetInfo presetInfo;

    public RenderModuleInflater(@NonNull KContext context) {
        this.context = context;
    }

    /**
     * @param parent the parent module, null for a root layer
     */
    public RenderModuleInflater setParent(@Nullable RenderModule parent) {
        this.parent = parent;
        return this;
    }

    /**
     * Same as {@link #setParent(RenderModule)}.
     */
    public RenderModuleInflater withParent(@Nullable RenderModule parent) {
        return setParent(parent);
    }

    /**
     * @param data the module settings; the module class is read from it when no class name is set
     */
    public RenderModuleInflater setData(@Nullable JsonObject data) {
        this.data = data;
        return this;
    }

    /**
     * @param className the simple name of the module class
     */
    public RenderModuleInflater withClassName(@Nullable String className) {
        this.className = className;
        return this;
    }

    /**
     * @param presetInfo the preset info given to a root layer
     */
    public RenderModuleInflater setPresetInfo(@Nullable PresetInfo presetInfo) {
        this.presetInfo = presetInfo;
        return this;
    }

    /**
     * Same as {@link #inflate()}.
     */
    @Nullable
    public RenderModule create() {
        return inflate();
    }

    /**
     * @return the module, or null when the class is unknown or cannot be built
     */
    @Nullable
    public RenderModule inflate() {
        // The class name wins over the data: withClassName("TextModule") builds a TextModule even
        // when the data names another type.
        String name = className;
        if (name == null && data != null) {
            name = JsonUtils.getString(data, RenderModule.PREF_TYPE);
        }
        // An empty type is handled like a missing one, and nothing is loaded.
        if (name == null || name.isEmpty()) {
            AppLog.warn(TAG, "No module type given");
            return null;
        }
        // A full class name is kept; a simple one is taken from this package.
        String fullName = name.contains(".") ? name : RenderModule.class.getPackage().getName() + "." + name;
        try {
            Class<?> clazz = Class.forName(fullName);
            // A loadable class outside the module hierarchy, such as java.lang.String, returns
            // null here rather than failing on the cast below.
            if (!RenderModule.class.isAssignableFrom(clazz)) {
                AppLog.warn(TAG, "Not a module class: " + fullName);
                return null;
            }
            // The match is exact, so a subclass of RootLayerModule goes through the reflective
            // path instead.
            if (RootLayerModule.class.equals(clazz)) {
                // Without a preset info, a root layer gets an empty one built with default values
                // rather than null.
                PresetInfo info = presetInfo != null ? presetInfo : new PresetInfo.Builder().build();
                return new RootLayerModule(context, parent, data, info);
            }
            // getConstructor finds only a public constructor with exactly these parameter types; a
            // missing one throws NoSuchMethodException, which the generic catch handles.
            Constructor<?> constructor = clazz.getConstructor(KContext.class, RenderModule.class, JsonObject.class);
            return (RenderModule) constructor.newInstance(context, parent, data);
        } catch (ClassNotFoundException e) {
            // An unknown class name is logged without a stack trace, since the name alone explains
            // it.
            AppLog.warn(TAG, "Unknown module type: " + name);
        } catch (Exception e) {
            // Any other failure, including an exception thrown inside the module constructor, is
            // logged with its cause.
            AppLog.warnWithCause(TAG, "Unable to create module: " + name, e);
        }
        return null;
    }
}
