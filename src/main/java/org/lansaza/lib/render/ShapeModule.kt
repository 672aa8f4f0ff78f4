/*
 * Draws a configurable shape through a ShapeView, turning settings keys that start with "shape_"
 * into view properties. The view is built in onCreateView, and most later hooks dereference it
 * with !!, so they must run only after creation. For the PATH shape, the SVG path is a template
 * evaluated by a lazily built TemplateParser. Its variables feed the used flags, and changes to
 * them or to globals re-run the "shape_path" handler through invalidate. upgrade rewrites settings
 * saved by older releases.
 */
package org.lansaza.lib.render

import android.view.View
import cf.R
import com.google.gson.JsonObject
import com.mikepenz.community_material_typeface_library.CommunityMaterial
import com.mikepenz.iconics.typeface.IIcon
import org.lansaza.lib.AppContext
import org.lansaza.lib.KContext
import org.lansaza.lib.KEnvType
import org.lansaza.lib.UpdateFlags
import org.lansaza.lib.FeatureFlags
import org.lansaza.lib.options.Gradient
import org.lansaza.lib.options.PaintStyle
import org.lansaza.lib.options.PathScaleMode
import org.lansaza.lib.options.Rotate
import org.lansaza.lib.options.Shape
import org.lansaza.lib.parser.TemplateParser
import org.lansaza.lib.render.view.RotatableView
import org.lansaza.lib.render.view.ShapeView
import org.lansaza.lib.utils.JsonUtils

class ShapeModule(kContext: KContext?, parent: RenderModule?, settings: JsonObject?) :
    PaintModule(kContext, parent, settings) {
    private var shapeView: ShapeView? = null
    /**
     * Lazy, so the parser is built on first use with the KContext returned at that moment.
     */
    private val pathExpression = lazy { TemplateParser(getKContext()) }

    private fun getPathExpression(): TemplateParser {
        return pathExpression.value
    }

    override fun getDefaultTitle(): String {
        return getStringResource(R.string.module_shape_title)
    }

    override fun getDescription(): String {
        return getStringResource(R.string.module_shape_description)
    }

    @Deprecated("Use {@link #getIconRes()} instead", ReplaceWith("getIconRes()"))
    override fun getIcon(): IIcon {
        return CommunityMaterial.Icon.cmd_shape_plus
    }

    override fun getIconRes(): Int {
        return R.drawable.ic_shape
    }

    override fun getSummary(): String {
        val shape = getEnum(Shape::class.java, "shape_type")
        return shape.label(getContext())
    }

    /**
     * True only for filled shapes with no gradient and no flip rotation. Within that, a circle
     * always qualifies, a rect or square only with zero corners, and an oval only without
     * rotation. Every other shape, PATH included, returns false; for example, a RECT with corners
     * of 4 gives false.
     */
    override fun hasNativeGLSupport(): Boolean {
        val shape = shapeView!!.shapeType
        if (shapeView!!.gradient !== Gradient.NONE) {
            return false
        }
        if (shapeView!!.paintStyle !== PaintStyle.FILL || shapeView!!.rotationMode.isFlip) {
            return false
        }
        if (shape === Shape.CIRCLE) {
            return true
        }
        if (shape === Shape.RECT || shape === Shape.SQUARE) {
            return shapeView!!.shapeCorners == 0f
        }
        return shapeView!!.rotationMode === Rotate.NONE && shape === Shape.OVAL
    }

    override fun onCreateView() {
        shapeView = ShapeView(getKContext(), onRoot())
    }

    override fun onDataChanged(preference: String): Boolean {
        // Any "shape_" key returns true, including keys no branch handles, so such keys never
        // reach the superclass.
        if (preference.startsWith("shape_")) {
            var pathSvg: String?
            when (preference) {
                "shape_height" -> {
                    shapeView!!.shapeHeight = getSize(preference)
                    // Width and height change the module's content size, so content is invalidated
                    // as well as the view updated.
                    invalidateContentRequest()
                }

                "shape_corners" -> shapeView!!.shapeCorners = getSize(preference)
                "shape_rotate_offset" -> shapeView!!.rotateOffset = getFloat(preference)
                "shape_rotate_radius" -> shapeView!!.rotateRadius = getSize(preference)
                "shape_rotate_mode" -> shapeView!!.rotateMode =
                    getEnum<Rotate>(Rotate::class.java, preference)

                "shape_path" -> {
                    pathSvg = getString(preference)
                    // Before the module is created, path changes are ignored.
                    if (isModuleCreated()) {
                        // Used flags are marked dirty only when the text actually changes, so
                        // onFillUsedFlags collects variables from the new expression. setText must
                        // come before evaluate so the new text is what gets evaluated.
                        if (pathSvg != null && pathSvg != getPathExpression().rawText) {
                            markUsedFlagsAsDirty()
                        }
                        getPathExpression().setText(pathSvg)
                        shapeView?.setShapeSvgPath(getPathExpression().evaluate())
                    }
                }

                "shape_type" -> shapeView?.setShapeType(getEnum(Shape::class.java, preference))
                "shape_angle" -> shapeView!!.shapeAngle = getFloat(preference)
                "shape_width" -> {
                    shapeView?.setShapeWidth(getSize(preference))
                    invalidateContentRequest()
                }

                "shape_path_scale" -> if (isModuleCreated()) {
                    // Ignored until the module is created, like shape_path.
                    shapeView?.setPathScaleMode(getEnum(PathScaleMode::class.java, preference))
                }
            }
            return true
        }
        return super.onDataChanged(preference)
    }

    override fun onFillUsedFlags(updateFlags: UpdateFlags, featureFlags: FeatureFlags, globals: MutableSet<String>) {
        super.onFillUsedFlags(updateFlags, featureFlags, globals)
        // Only the PATH shape adds the path expression's variables, functions and global names.
        // For other shapes, just the superclass flags are filled.
        if (shapeView?.getShapeType() === Shape.PATH) {
            updateFlags.add(getPathExpression().getVariables())
            featureFlags.merge(getPathExpression().getFunctionRegistry())
            val globalNames = getPathExpression().getVariableNames()
            globals.addAll(globalNames)
        }
    }

    override fun onGetView(): View {
        return shapeView!!
    }

    override fun onGlobalChanged(name: String) {
        // A global referenced by the path expression re-runs the shape_path handler, which reloads
        // the text and evaluates it again.
        if (shapeView?.getShapeType() === Shape.PATH && getPathExpression().hasVariable(name)) {
            invalidate("shape_path")
        }
        super.onGlobalChanged(name)
    }

    override fun onScalingChanged() {
        super.onScalingChanged()
        // These values are sizes that depend on scaling, so they are read again after the scale
        // changes; the angle and offset are not.
        shapeView!!.shapeWidth = getSize("shape_width")
        shapeView!!.shapeHeight = getSize("shape_height")
        shapeView!!.shapeCorners = getSize("shape_corners")
        shapeView!!.rotateRadius = getSize("shape_rotate_radius")
    }

    override fun onUpdate(updatedFlags: UpdateFlags): Boolean {
        val result = super.onUpdate(updatedFlags)
        // The path check runs first. When it matches, the rotation check is skipped and true is
        // returned. The cast assumes the module's view is a RotatableView.
        if (shapeView?.getShapeType() === Shape.PATH && updatedFlags.containsAny(getPathExpression().getVariables())) {
            invalidate("shape_path")
            return true
        } else if ((getView() as RotatableView).getRotationHelper().needsUpdate(updatedFlags)) {
            invalidate("shape_rotate_mode")
            return true
        }
        return result
    }

    override fun upgrade(fromRelease: Int) {
        super.upgrade(fromRelease)
        // Releases before 2 stored rotation as an integer under "shape_rotate". A positive value
        // becomes MANUAL mode with that offset, while 0 or a missing key leaves both settings
        // untouched.
        if (fromRelease < 2) {
            val rotateValue = JsonUtils.getInt(getSettings(), "shape_rotate", 0)
            if (rotateValue > 0) {
                setValue("shape_rotate_mode", Rotate.MANUAL)
                setValue("shape_rotate_offset", rotateValue)
            }
        }
        // Only in the widget environment, below release 10 and outside a komponent, a width or
        // height of exactly 20 becomes 80. For example, 20 becomes 80 while 25 stays 25.
        if (AppContext.getEnvType() === KEnvType.WIDGET && fromRelease < 10 && !inKomponent()) {
            if (getFloat("shape_width") == 20f) {
                setValue("shape_width", 80)
            }
            if (getFloat("shape_height") == 20f) {
                setValue("shape_height", 80)
            }
        }
    }
}
