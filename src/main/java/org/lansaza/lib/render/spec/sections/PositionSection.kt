/*
 * Declares the "position" editor section: an anchor option plus X/Y offset and four padding number
 * settings, each wired to small single-purpose function objects. Objects that take a RenderModule
 * decide whether the section is present, its weight, the anchor default and whether a setting is
 * supported. Objects that take a ModuleAccessor decide visibility and validate input. They work
 * from the module's secondaryModule or from stored values. The four padding settings share one
 * pattern and differ only in key, resources and their side-specific objects.
 */
package org.lansaza.lib.render.spec.sections

import org.lansaza.lib.AppContext
import org.lansaza.lib.options.AnchorMode
import org.lansaza.lib.render.RenderModule
import org.lansaza.lib.render.RootLayerModule
import org.lansaza.lib.render.spec.model.ModuleAccessor
import org.lansaza.lib.render.spec.model.ModuleSection
import org.lansaza.lib.render.spec.model.ModuleSectionWeight
import org.lansaza.lib.render.spec.model.ModuleSetting
import org.lansaza.lib.render.spec.model.ModuleSettingType
import resources.AppResources.DrawableResources
import resources.AppResources.StringResources

/**
 * Common settings for positioning elements within their parent
 */
val positionSection = ModuleSection.Builder.moduleSection("position") {
    // Every setting key below begins with this "position" prefix followed by an underscore.
    prefix = "position"
    nameRes = StringResources.editor_common_position
    fragment = "PositionPrefFragment"
    iconRes = DrawableResources.ic_position
    present = ControlsAvailableFilter
    weight = SectionWeightProvider
    settings = listOf(

        ModuleSetting.Builder.moduleSetting<AnchorMode>("position_anchor") {
            type = ModuleSettingType.OPTION
            nameRes = StringResources.editor_settings_anchor
            iconRes = DrawableResources.ic_position
            defaultResolver = DefaultAnchorProvider
            visible = GravityVisibilityFilter
        },

        ModuleSetting.Builder.moduleSetting<Int>("position_offset_x") {
            type = ModuleSettingType.NUMBER
            nameRes = StringResources.editor_settings_offset_x
            iconRes = DrawableResources.ic_offset_x
            visible = OffsetXVisibilityFilter
            defaultValue = 0
            increment = 20
        },

        ModuleSetting.Builder.moduleSetting<Int>("position_offset_y") {
            type = ModuleSettingType.NUMBER
            nameRes = StringResources.editor_settings_offset_y
            iconRes = DrawableResources.ic_offset_y
            supported = OffsetYVisibilityFilter
            defaultValue = 0
            increment = 20
        },

        ModuleSetting.Builder.moduleSetting<Int>("position_padding_left") {
            type = ModuleSettingType.NUMBER
            nameRes = StringResources.editor_settings_padding_left
            defaultValue = 0
            iconRes = DrawableResources.ic_padding_left
            validator = PaddingLeftValidator
            visible = PaddingLeftVisibilityFilter
            supported = LeftRootPaddingFilter
            increment = 25
        },

        ModuleSetting.Builder.moduleSetting<Int>("position_padding_right") {
            type = ModuleSettingType.NUMBER
            nameRes = StringResources.editor_settings_padding_right
            defaultValue = 0
            iconRes = DrawableResources.ic_padding_right
            validator = PaddingRightValidator
            visible = PaddingRightVisibilityFilter
            supported = RightRootPaddingFilter
            increment = 25
        },

        ModuleSetting.Builder.moduleSetting<Int>("position_padding_top") {
            type = ModuleSettingType.NUMBER
            nameRes = StringResources.editor_settings_padding_top
            defaultValue = 0
            iconRes = DrawableResources.ic_padding_top
            validator = PaddingTopValidator
            visible = PaddingTopVisibilityFilter
            supported = TopRootPaddingFilter
            increment = 25
        },

        ModuleSetting.Builder.moduleSetting<Int>("position_padding_bottom") {
            type = ModuleSettingType.NUMBER
            nameRes = StringResources.editor_settings_padding_bottom
            defaultValue = 0
            iconRes = DrawableResources.ic_padding_bottom
            validator = PaddingBottomValidator
            visible = PaddingBottomVisibilityFilter
            supported = BottomRootPaddingFilter
            increment = 25
        }
    )
}

/**
 * Section always has a low weight
 */
private object SectionWeightProvider : (RenderModule?) -> ModuleSectionWeight {
    /**
     * The argument is never read, so a null module also yields LOW.
     */
    override fun invoke(module: RenderModule?): ModuleSectionWeight {
        return ModuleSectionWeight.LOW
    }
}

/**
 * Module must have position controls for the section to be available
 */
private object ControlsAvailableFilter: (RenderModule) -> Boolean {
    override fun invoke(module: RenderModule): Boolean {
        return module.hasPositionControls()
    }
}

/**
 * Visibility depends on the accessor's secondaryModule, not on any stored setting value.
 */
private object GravityVisibilityFilter : (ModuleAccessor) -> Boolean {
    override fun invoke(accessor: ModuleAccessor): Boolean {
        return accessor.secondaryModule.hasGravity()
    }
}

/**
 * Root modules take the environment's default anchor, others are centered
 */
private object DefaultAnchorProvider : (RenderModule) -> AnchorMode {
    override fun invoke(module: RenderModule): AnchorMode {
        // The environment type is queried on every call, so the root default follows whatever
        // AppContext reports at that moment. Non-root modules get CENTER whatever the environment.
        return if (module.onRoot()) {
            AppContext.getEnvType().defaultAnchor
        } else {
            AnchorMode.CENTER
        }
    }
}

private object OffsetXVisibilityFilter: (ModuleAccessor) -> Boolean {
    override fun invoke(accessor: ModuleAccessor): Boolean {
        // The X offset is visible exactly when secondaryModule.hasOffset() is true.
        return accessor.secondaryModule.hasOffset()
    }

}

/**
 * Unlike the X filter, this object receives the RenderModule directly and checks hasOffset() on
 * it.
 */
private object OffsetYVisibilityFilter: (RenderModule) -> Boolean {
    override fun invoke(module: RenderModule): Boolean {
        return module.hasOffset()
    }
}

/**
 * Padding must not be negative
 */
private object PaddingLeftValidator: (ModuleAccessor, Int) -> Boolean {
    override fun invoke(accessor: ModuleAccessor, value: Int): Boolean {
        // Zero passes, so 0 → true; any negative fails, so -1 → false. The accessor is not
        // consulted.
        return value >= 0
    }
}

/**
 * On root the padding is only shown once it has been set
 */
private object PaddingLeftVisibilityFilter: (ModuleAccessor) -> Boolean {
    override fun invoke(accessor: ModuleAccessor): Boolean {
        // Worked cases: a non-root module → true whatever the stored value; a root module with a
        // stored 0 → false; a root module with a stored 12 → true. The stored value is read as a
        // float and compared with 0f.
        return !accessor.secondaryModule.onRoot() || accessor.readFloat("position_padding_left") != 0f
    }
}

/**
 * Root layer supports padding only where the environment allows it
 */
private object LeftRootPaddingFilter: (RenderModule) -> Boolean {
    override fun invoke(module: RenderModule): Boolean {
        // Any module that is not a RootLayerModule passes outright. A RootLayerModule passes only
        // when the current environment's hasRootPadding() is true.
        return module !is RootLayerModule || AppContext.getEnvType().hasRootPadding()
    }
}

/**
 * Applies the same non-negative rule as the left padding: 0 passes and -1 fails.
 */
private object PaddingRightValidator: (ModuleAccessor, Int) -> Boolean {
    override fun invoke(accessor: ModuleAccessor, value: Int): Boolean {
        return value >= 0
    }
}

/**
 * On root, the right padding stays hidden until position_padding_right holds a non-zero value; off
 * root, it is always visible.
 */
private object PaddingRightVisibilityFilter: (ModuleAccessor) -> Boolean {
    override fun invoke(accessor: ModuleAccessor): Boolean {
        return !accessor.secondaryModule.onRoot() || accessor.readFloat("position_padding_right") != 0f
    }
}

/**
 * Applies the same environment check as the left support filter, here for the right padding
 * setting.
 */
private object RightRootPaddingFilter: (RenderModule) -> Boolean {
    override fun invoke(module: RenderModule): Boolean {
        return module !is RootLayerModule || AppContext.getEnvType().hasRootPadding()
    }
}

/**
 * Applies the same non-negative rule to the top padding.
 */
private object PaddingTopValidator: (ModuleAccessor, Int) -> Boolean {
    override fun invoke(accessor: ModuleAccessor, value: Int): Boolean {
        return value >= 0
    }
}

/**
 * On root, the top padding stays hidden until position_padding_top holds a non-zero value; off
 * root, it is always visible.
 */
private object PaddingTopVisibilityFilter: (ModuleAccessor) -> Boolean {
    override fun invoke(accessor: ModuleAccessor): Boolean {
        return !accessor.secondaryModule.onRoot() || accessor.readFloat("position_padding_top") != 0f
    }
}

/**
 * Restricts top padding on a RootLayerModule to environments that report root padding.
 */
private object TopRootPaddingFilter: (RenderModule) -> Boolean {
    override fun invoke(module: RenderModule): Boolean {
        return module !is RootLayerModule || AppContext.getEnvType().hasRootPadding()
    }
}

/**
 * Applies the same non-negative rule to the bottom padding.
 */
private object PaddingBottomValidator: (ModuleAccessor, Int) -> Boolean {
    override fun invoke(accessor: ModuleAccessor, value: Int): Boolean {
        return value >= 0
    }
}

/**
 * On root, the bottom padding stays hidden until position_padding_bottom holds a non-zero value;
 * off root, it is always visible.
 */
private object PaddingBottomVisibilityFilter: (ModuleAccessor) -> Boolean {
    override fun invoke(accessor: ModuleAccessor): Boolean {
        return !accessor.secondaryModule.onRoot() || accessor.readFloat("position_padding_bottom") != 0f
    }
}

/**
 * Restricts bottom padding on a RootLayerModule to environments that report root padding; any
 * other module type always passes.
 */
private object BottomRootPaddingFilter: (RenderModule) -> Boolean {
    override fun invoke(module: RenderModule): Boolean {
        return module !is RootLayerModule || AppContext.getEnvType().hasRootPadding()
    }
}
