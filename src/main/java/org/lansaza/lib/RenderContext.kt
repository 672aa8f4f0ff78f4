/*
 * Provides a preview-only KContext for rendering a preset outside a live space.
 * RenderContextBuilder gathers the Android context, screen state and preset JSON. The constructor
 * reads them once into fixed fields, then parses the preset, whose root module answers module
 * lookups. Location is mocked, globals are absent, invalidate does nothing and the time is taken
 * fresh on each call.
 */
package org.lansaza.lib

import android.content.Context
import org.joda.time.DateTime
import org.lansaza.config.AppSettings
import org.lansaza.config.BuildEnv
import org.lansaza.config.SpaceId
import org.lansaza.lib.brokers.Broker
import org.lansaza.lib.brokers.BrokerManager
import org.lansaza.lib.brokers.BrokerType
import org.lansaza.lib.brokers.CalendarBroker
import org.lansaza.lib.location.LocationData
import org.lansaza.lib.location.MockLocationData
import org.lansaza.lib.render.GlobalsContext
import org.lansaza.lib.render.Preset
import org.lansaza.lib.render.RenderModule
import org.lansaza.lib.render.RootLayerModule
import org.lansaza.lib.utils.ScreenMetrics

/**
 * A KContext specialization used specifically for rendering only
 */
class RenderContext private constructor(
    builder: RenderContextBuilder
) : KContext {

    /**
     * resolveContext and getRenderInfo are each called once here, so changing the builder later
     * has no effect on this instance.
     */
    private val androidContext: Context = builder.resolveContext()
    private val renderInfo: KContext.ScreenState = builder.getRenderInfo()
    private val location: LocationData = MockLocationData()
    private val fontManager = FontManager.RendererBuilder(androidContext, SpaceId(BuildEnv.defaultVariant, 1)).build()

    private val rootLayer: RootLayerModule?
    private val preset: Preset?

    init {
        // Properties initialize in declaration order, so Preset receives this with the Android
        // context, screen state, location and font manager already set. rootLayer is still null
        // while Preset is being constructed. A null presetJson leaves both preset and rootLayer
        // null.
        this.preset = builder.presetJson?.let { Preset(this, it) }
        this.rootLayer = preset?.rootModule
    }

    override fun getPresetInfo(): org.lansaza.api.preset.PresetInfo? = preset?.presetInfo

    override fun getAndroidContext(): Context = androidContext

    override fun getLocation(): LocationData = location

    override fun getBroker(type: BrokerType): Broker {
        val brokerManager = BrokerManager.getInstance(androidContext)
        // Calendar requests get a new CalendarBroker on every call, built with null as its second
        // argument; every other type comes from the shared manager.
        return if (type == BrokerType.CALENDAR) {
            CalendarBroker(brokerManager, null)
        } else {
            BrokerManager.getInstance(androidContext).getBroker(type)
        }
    }

    override fun getScreenState(): KContext.ScreenState = renderInfo

    override fun toPixels(kpi: Double): Double {
        // Example: a multiplier of 1.0, a kpi of 10 and a scaleValue of 2 give 20 pixels.
        return AppSettings.getInstance(androidContext).getKpiMultiplier() * kpi * renderInfo.scaleValue
    }

    override fun getNow(): DateTime = DateTime()

    override fun getGlobals(): GlobalsContext? = null

    override fun isPreview(): Boolean = true

    override fun invalidate() {}

    override fun getRenderModule(id: String?): RenderModule? {
        // A null id returns the root layer itself, and any other id is searched below it. Without
        // a preset, both cases return null.
        return if (id == null) {
            rootLayer
        } else rootLayer?.findModuleById(id)
    }

    override fun getVisualizerHost(): FontManager {
        return fontManager
    }

    class RenderContextBuilder(private val context: Context) {
        private var createConfigurationContext = true
        private var cachedRenderInfo: KContext.ScreenState? = null
        var presetJson: String?

        init {
            // Defaults to the preset_empty string resource, so a builder left untouched still
            // yields a parsed preset.
            presetJson = context.getString(cf.R.string.preset_empty)
        }

        fun withCreateConfigurationContext(createConfigurationContext: Boolean): RenderContextBuilder {
            this.createConfigurationContext = createConfigurationContext

            return this
        }

        fun withPresetJson(presetJson: String?): RenderContextBuilder {
            this.presetJson = presetJson
            return this
        }

        fun withRenderInfo(renderInfo: KContext.ScreenState): RenderContextBuilder {
            this.cachedRenderInfo = renderInfo
            return this
        }

        fun build(): RenderContext {
            return RenderContext(this)
        }

        fun resolveContext(): Context {
            // When true, the context is wrapped through KContext.wrapContext; when false, the raw
            // context given to the builder is used.
            return if (this.createConfigurationContext)
                KContext.wrapContext(
                    context
                )
            else
                context
        }

        fun getRenderInfo(): KContext.ScreenState {
            var result = cachedRenderInfo
            // Without a given state, each call builds a new ScreenState sized from
            // ScreenMetrics.loadScreenSize and does not store it in cachedRenderInfo.
            if (result == null) {
                result = KContext.ScreenState()
                val size = ScreenMetrics.loadScreenSize(context, true)
                result.setSize(size.x, size.y)
            }
            return result
        }
    }
}
