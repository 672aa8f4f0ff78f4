/*
 * Holds the state for one ongoing notification whose content is drawn from a preset. loadPreset
 * reads the preset stream and font archive, then sizes the screen state to the notify style.
 * updateNotification merges incoming UpdateFlags into pendingFlags and, once a preset exists,
 * calls renderNotification. That redraws the bitmap, RemoteViews and small icon only when the size
 * changed or a pending flag matches the preset's flags, and the Notification is then rebuilt from
 * them. Until a preset is loaded, the courtesy notification built in init is what callers get, and
 * the BaseRemoteWidget overrides give render modules their screen state, time, fonts, brokers and
 * click intents.
 */
package org.lansaza.lib.notify

import android.app.Notification
import android.app.NotificationChannel
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Icon
import android.net.Uri
import android.os.Build
import android.widget.RemoteViews

import androidx.annotation.WorkerThread

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

import kg.R

import org.joda.time.DateTime
import org.lansaza.config.AppSettings
import org.lansaza.config.BuildEnv
import org.lansaza.lib.AppContext
import org.lansaza.lib.AppLog
import org.lansaza.lib.ContentLoader
import org.lansaza.lib.KContext
import org.lansaza.lib.KFile
import org.lansaza.lib.FontManager
import org.lansaza.lib.UpdateFlags
import org.lansaza.lib.brokers.Broker
import org.lansaza.lib.brokers.BrokerManager
import org.lansaza.lib.brokers.BrokerType
import org.lansaza.lib.brokers.LocationBroker
import org.lansaza.lib.caching.KFileCache
import org.lansaza.lib.extensions.dpToPx
import org.lansaza.lib.extensions.logTag
import org.lansaza.lib.extensions.isFontName
import org.lansaza.lib.extensions.isSameSize
import org.lansaza.lib.extensions.parseColor
import org.lansaza.lib.extensions.setActions
import org.lansaza.lib.extensions.setCompat
import org.lansaza.lib.extensions.setCustomContent
import org.lansaza.lib.extensions.toPendingIntent
import org.lansaza.lib.location.LocationData
import org.lansaza.lib.options.NotifyIcon
import org.lansaza.lib.options.NotifyStyle
import org.lansaza.lib.render.GlobalsContext
import org.lansaza.lib.render.Preset
import org.lansaza.lib.render.PresetStyle
import org.lansaza.lib.render.RenderModule
import org.lansaza.lib.render.RootLayerModule
import org.lansaza.lib.utils.DebugInfoCollector
import org.lansaza.lib.utils.ScreenMetrics
import org.lansaza.lib.widget.BaseRemoteWidget

/**
 * Responsible to contain all the data required to update/display
 * a single notification
 */
class PresetNotification(
    c: Context,
    private val notificationId: Int,
    private val channel: NotificationChannel?,
    smallIconSizeDp: Int = 24
) : BaseRemoteWidget(c.applicationContext) {

    /**
     * Edge length of the small icon in pixels, used for both the width and the height of
     * iconBitmap.
     */
    private val iconSizePx = smallIconSizeDp.dpToPx().toInt()
    private val appContext = c.applicationContext

    /**
     * Starts with every flag set, so the first render after a preset loads updates all modules;
     * renderNotification later clears only the flags it actually drew.
     */
    private val pendingFlags = UpdateFlags().merge(UpdateFlags.ALL)
    /**
     * updateTime is the clock that getNow reports to modules and is renewed on each
     * updateNotification call; lastRequest is passed to refresh but never reassigned in this
     * class.
     */
    private var updateTime = DateTime()
    private var lastRequest = DateTime()

    /**
     * The variant is the notification id; width and height are filled in by loadPreset and read
     * back by the size check and createEmptyBitmap.
     */
    private val kContext = KContext.ScreenState().apply {
        variantIdValue = notificationId
    }
    private val iconBuilder = NotifyIconBuilder(this)
    private var archive: FontManager? = null
    private var preset: Preset? = null

    private var enabled: Boolean = false
    private var icon: Icon? = null
    private var previewBitmap: Bitmap? = null
    private var iconBitmap: Bitmap? = null
    private var remoteViews: RemoteViews? = null
    var notification: Notification
        private set
    /**
     * From O onward the builder needs a channel id, so a null channel there throws during
     * construction. One builder serves both the courtesy and the rendered notification, which is
     * why each path clears what the other sets (setStyle, setCustomContent).
     */
    private val builder: Notification.Builder = if (AppContext.isAtLeast(Build.VERSION_CODES.O)) {
        Notification.Builder(androidContext, channel!!.id)
    } else {
        @Suppress("DEPRECATION")
        Notification.Builder(androidContext)
    }

    /**
     * Placed after builder on purpose, since property initialisers run in order and
     * buildCourtesyNotification uses builder; the non-null notification must also be set before
     * the constructor ends.
     */
    init {
        @Suppress("LeakingThis")
        notification = buildCourtesyNotification()
    }

    /**
     * True only when ContentLoader reports a positive last-update time for this widget.
     */
    fun hasNewData(): Boolean {
        return ContentLoader.getInstance(androidContext).lastUpdated(this) > 0
    }

    val isEnabled: Boolean
        get() = enabled

    val hasPreset: Boolean
        get() = preset != null

    /**
     * Falls back to FLAG_UPDATE_NONE while no preset is loaded.
     */
    val updateFlags: UpdateFlags
        get() = preset?.updateFlags ?: UpdateFlags.FLAG_UPDATE_NONE

    /**
     * Opens the preset stream and may preload archive files, so it does I/O and belongs off the
     * main thread.
     */
    @WorkerThread
    fun loadPreset(archive: String?) {
        AppLog.info(logTag(), "Loading preset: $archive")
        val archiveManager = FontManager.RendererBuilder(androidContext, kContext.variant)
            .withArchive(archive)
            .build()

        var inputStream: InputStream? = null
        inputStream = ContentLoader.getInstance(androidContext).openStream(this)
        logTag()

        // Preloading is skipped without a file or with an empty archive name; an IOException is
        // only logged and loading goes on without the cache.
        val file = archiveManager.file
        if (file != null && file.archive.isNotEmpty()) {
            try {
                KFileCache[androidContext].preload(androidContext, file)
            } catch (e: IOException) {
                AppLog.warnWithCause(logTag(), "Unable to preload archive: $file", e)
            }
        }

        this.archive = archiveManager
        // The root module is switched to notification style so later reads of notify_style and the
        // icon keys come from this preset.
        preset = Preset(this, inputStream).apply {
            rootModule?.apply {
                presetStyle = PresetStyle.NOTIFICATION
            }
        }

        // Runs after preset is assigned so notifyStyle reads the new root module; width comes from
        // screen width and style, height from style alone.
        val screenSize = ScreenMetrics.loadScreenSize(androidContext, true)
        kContext.widthValue = notifyStyle.getWidth(screenSize.x)
        kContext.heightValue = notifyStyle.getHeight()
        rebuildTouchCache(rootModule)
        pendingFlags.timestamp = Long.MIN_VALUE
    }

    /**
     * Only a real change merges ENABLED, so repeating the same value adds no pending flag.
     */
    fun setNotificationEnabled(value: Boolean) {
        if (enabled != value) {
            AppLog.info(
                logTag(),
                "Notification $notificationId enabled -> $enabled"
            )
            enabled = value
            pendingFlags.merge(UpdateFlags.ENABLED)
        }
    }

    @WorkerThread
    fun updateNotification(updatedFlags: UpdateFlags): Notification? {
        updateTime = DateTime()
        pendingFlags.merge(updatedFlags)
        if (hasPreset) {
            return if (renderNotification()) {
                // setStyle(null) clears the BigTextStyle the courtesy notification left on the
                // shared builder.
                notification = builder.setVisibility(Notification.VISIBILITY_SECRET)
                    .setContentTitle(System.currentTimeMillis().toString())
                    .setContentText(System.currentTimeMillis().toString())
                    .setColor(Color.TRANSPARENT)
                    .setCompat(false).setSmallIcon(icon!!)
                    .setLargeIcon(getLargeIcon())
                    .setCustomContent(getContentViews())
                    .setCategory(Notification.CATEGORY_SERVICE)
                    .setStyle(null)
                    .build()
                notification
            } else {
                null
            }
        }
        return notification
    }



    /**
     * These getters read the current root module on every access; without a preset they fall back
     * to FULL_NORMAL, KUSTOM_ICON, zero or an empty string.
     */
    private val notifyStyle: NotifyStyle
        get() = rootModule?.getEnum(NotifyStyle::class.java, "notify_style") ?: NotifyStyle.FULL_NORMAL

    private val notifyIcon: NotifyIcon
        get() = rootModule?.getEnum(NotifyIcon::class.java, "notify_icon") ?: NotifyIcon.KUSTOM_ICON

    /**
     * Icons without a custom expression use their built-in one; only custom icons read
     * notify_icon_text.
     */
    private val iconText: String
        get() = if (!notifyIcon.hasCustomExpression) {
            notifyIcon.expression
        } else {
            rootModule?.getString("notify_icon_text") ?: ""
        }

    private val iconLineSpacing: Float
        get() = rootModule?.getFloat("notify_icon_line_spacing") ?: 0f

    private val iconPadding: Float
        get() = rootModule?.getFloat("notify_icon_pad") ?: 0f

    /**
     * A custom font is used only when the stored name passes isFontName and the archive host
     * resolves it; every other case gives Typeface.DEFAULT.
     */
    private val typeface: Typeface
        get() = if (!notifyIcon.hasCustomTypeface) {
            notifyIcon.getTypeface(androidContext)
        } else {
            (rootModule?.getString("notify_icon_font") ?: "").let {
                if (it.isFontName) {
                    getVisualizerHost()?.getTypeface(KFile.Builder(it).build()) ?: Typeface.DEFAULT
                } else {
                    Typeface.DEFAULT
                }
            }
        }

    private val backgroundColor: Int
        get() = (rootModule?.getString("background_color") ?: "").parseColor()


    private val rootModule: RootLayerModule?
        get() = preset?.rootModule


    /**
     * Renders the notification image, returns true if it was redrawn
     */
    private fun renderNotification(): Boolean {
        // Reached only with a preset loaded: updateNotification checks hasPreset and
        // getPreviewFile checks preset first.
        val currPreset = preset!!
        pendingFlags.refresh(androidContext, currPreset.updateFlags, updateTime, lastRequest)
        // After loadPreset changes the width, for example, the old bitmap no longer matches and a
        // new one is allocated instead of reused.
        var mustDraw = !previewBitmap.isSameSize(kContext.getWidthValue(), kContext.getHeightValue())
        // Also redraws when nothing has been built yet or any flag the preset listens to is
        // pending; otherwise the cached views stay and false is returned.
        if (remoteViews == null || icon == null || mustDraw || currPreset.updateFlags.intersects(pendingFlags)) {
            val tsStart = System.currentTimeMillis()
            val bitmap = if (mustDraw) {
                createEmptyBitmap()
            } else {
                previewBitmap!!
            }
            val rootModule = currPreset.rootModule
            // The copy is handed to the modules, and then exactly those flags are cleared from
            // pendingFlags; the copy is kept for the icon drawing below.
            val drawFlags = UpdateFlags().merge(pendingFlags)
            rootModule.update(drawFlags)
            pendingFlags.reset(drawFlags)
            // Clears a reused bitmap, which still holds the previous frame, before the root view
            // is drawn over it.
            bitmap.eraseColor(backgroundColor)
            rootModule.drawRootView(Canvas(bitmap))
            val remoteViews = createRemoteViews(bitmap, moduleFlags)
            // Touch areas are bound again because a new RemoteViews replaces the previous one.
            setupTouchAreas(rootModule, remoteViews)
            updateSmallIcon(drawFlags)
            previewBitmap = bitmap
            this.remoteViews = remoteViews
            val time = System.currentTimeMillis() - tsStart
            logTag()
            return true
        }
        return false
    }

    /**
     * Both sides are clamped to at least 1 because createBitmap rejects zero or negative sizes, as
     * before loadPreset sets a width.
     */
    private fun createEmptyBitmap(): Bitmap {
        return Bitmap.createBitmap(
            kContext.getWidthValue().coerceAtLeast(1),
            kContext.getHeightValue().coerceAtLeast(1),
            Bitmap.Config.ARGB_8888
        )
    }

    /**
     * Non-watch builds open the notification editor on tap; watch builds show the remove text and
     * open settings. Custom content is cleared because the builder is shared with rendered
     * notifications.
     */
    private fun buildCourtesyNotification(): Notification {
        val notifyText = androidContext.getString(if (BuildEnv.isNotWatchVariant())
            R.string.notification_courtesy_description
        else
            R.string.notification_courtesy_remove)

        val pendingEditor = if (BuildEnv.isNotWatchVariant()) {
            createEditorIntent().toPendingIntent(androidContext)
        } else {
            createSettingsIntent().toPendingIntent(androidContext)
        }

        return builder
            .setVisibility(Notification.VISIBILITY_SECRET)
            .setContentTitle(androidContext.getString(R.string.notification_courtesy_title))
            .setContentText(notifyText)
            .setContentIntent(pendingEditor)
            .setStyle(Notification.BigTextStyle().bigText(notifyText))
            .setSmallIcon(Icon.createWithResource(androidContext, R.drawable.ic_logo))
            .setCategory(Notification.CATEGORY_SERVICE)
            .setCustomContent(null)
            .setActions(createActions())
            .build()
    }

    /**
     * The bitmap is reused while it keeps iconSizePx on both sides; icon is replaced only when the
     * builder reports a draw, otherwise the previous Icon stays.
     */
    private fun updateSmallIcon(flags: UpdateFlags) {
        if (!iconBitmap.isSameSize(iconSizePx, iconSizePx)) {
            iconBitmap = Bitmap.createBitmap(iconSizePx, iconSizePx, Bitmap.Config.ARGB_8888)
        }

        val drawn = iconBuilder
            .setIcon(notifyIcon)
            .setFlags(flags)
            .setTypeface(typeface)
            .setText(iconText)
            .setPadding(iconPadding)
            .setLineSpacing(iconLineSpacing)
            .draw(iconBitmap!!)
        if (drawn) {
            icon = Icon.createWithBitmap(iconBitmap)
        }
    }

    private val moduleFlags: Int
        get() = rootModule?.backgroundColor ?: 0

    /**
     * Renders first when a preset exists so the PNG shows current state; a render failure is
     * reported and gives null. Without a usable preview, the app logo is written instead.
     */
    fun getPreviewFile(): File? {
        // %10d right-aligns the id in ten characters, so id 7 gives the prefix, nine spaces and 7;
        // each id maps to one cache file that is overwritten on every call.
        val path = File(appContext.cacheDir, String.format("preview_kntf_%10d", notificationId))
        if (preset != null) {
            try {
                renderNotification()
            } catch (e: Exception) {
                AppLog.warn(logTag(), "Unable to draw notification")
                DebugInfoCollector.report(appContext, e)
                return null
            }

        }
        val previewImage = if (previewBitmap == null || previewBitmap!!.isRecycled) {
            BitmapFactory.decodeResource(androidContext.resources, R.drawable.ic_logo)
        } else {
            previewBitmap
        }

        try {
            // PNG is lossless, so the quality value 70 does not change the output.
            FileOutputStream(path).use { output -> previewImage!!.compress(Bitmap.CompressFormat.PNG, 70, output) }
        } catch (e: Exception) {
            AppLog.warn(logTag(), "Unable to compress bitmap")
            return null
        }

        return path
    }


    override fun getBroker(type: BrokerType?): Broker {
        return BrokerManager.getInstance(androidContext).getBroker(type)
    }


    /**
     * Styles with a content view get these RemoteViews and no large icon; getLargeIcon gives the
     * preview bitmap to the other styles, so each style uses exactly one of the two.
     */
    private fun getContentViews(): RemoteViews? {
        return if (notifyStyle.hasContentView) {
            return remoteViews
        } else {
            null
        }
    }


    private fun getLargeIcon(): Bitmap? {
        return if (notifyStyle.hasContentView) {
            null
        } else {
            previewBitmap
        }
    }


    /**
     * Remove and info actions are always added and customize only on non-watch builds, giving two
     * or three actions that share the launcher icon.
     */
    private fun createActions(): Array<Notification.Action> {
        val intents = ArrayList<Notification.Action>()

        val imageRes = R.drawable.ic_launcher

        intents.add(Notification.Action.Builder(
            Icon.createWithResource(androidContext, imageRes),
            androidContext.getString(R.string.action_setup_remove),
            createSettingsIntent().toPendingIntent(androidContext)
        ).build())

        if (BuildEnv.isNotWatchVariant()) {
            intents.add(Notification.Action.Builder(
                Icon.createWithResource(androidContext, imageRes),
                androidContext.getString(R.string.action_setup_customize),
                createEditorIntent().toPendingIntent(androidContext)
            ).build())
        }

        intents.add(Notification.Action.Builder(
            Icon.createWithResource(androidContext, imageRes),
            androidContext.getString(R.string.action_setup_info),
            createInfoIntent().toPendingIntent(androidContext)
        ).build())
        return intents.toTypedArray()
    }


    /**
     * NEW_TASK is set because the activity starts from a notification, outside any existing task;
     * the module and notification ids travel as extras.
     */
    override fun createClickIntent(moduleId: String, root: Boolean): Intent {
        val intent = Intent(androidContext, NotifyClickActivity::class.java)
            .putExtra("org.lansaza.notify.extra.module_id", moduleId)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            .putExtra("org.lansaza.extra.notificationId", notificationId)
        return intent
    }

    /**
     * setPackage keeps the editor and settings actions inside this app's own package.
     */
    private fun createEditorIntent(): Intent {
        return Intent("org.lansaza.NOTIFICATION_EDITOR")
            .setPackage(androidContext.packageName)
            .putExtra("org.lansaza.extra.notificationId", notificationId)
    }

    private fun createSettingsIntent(): Intent {
        return Intent("org.lansaza.APP_SETTINGS")
            .putExtra("org.lansaza.extra.settings.NOTIFICATION", true)
            .setPackage(androidContext.packageName)
    }

    /**
     * Uses QUICK_VIEW from N onward and plain VIEW on older releases, both on a fixed web page.
     */
    private fun createInfoIntent(): Intent {
        return Intent(
            if (AppContext.isAtLeast(Build.VERSION_CODES.N)) Intent.ACTION_QUICK_VIEW else Intent.ACTION_VIEW
        ).apply {
            data = Uri.parse("https://app.example/notification")
        }
    }

    /**
     * Example: value 10 with a multiplier of 1.5 and a scale of 2 gives 30 pixels.
     */
    override fun toPixels(value: Double): Double {
        return value * AppSettings[androidContext].getKpiMultiplier() * kContext.getScaleValue()
    }

    /**
     * A null id means the root itself; any other id is searched from the root, and both give null
     * with no preset.
     */
    override fun getRenderModule(moduleId: String?): RenderModule? {
        return if (moduleId == null) {
            rootModule
        } else {
            rootModule?.findModuleById(moduleId)
        }
    }

    override fun invalidate() {
        rootModule?.invalidate()
    }

    override fun getScreenState(): KContext.ScreenState {
        return kContext
    }

    override fun isPreview(): Boolean {
        return false
    }

    override fun getVisualizerHost(): FontManager? {
        return archive
    }

    override fun getNow(): DateTime {
        return updateTime
    }

    override fun getGlobals(): GlobalsContext? {
        return null
    }

    override val density: Float
        get() = 1.0f

    /**
     * Casts the LOCATION broker to LocationBroker and reads the location entry at index 0.
     */
    override fun getLocation(): LocationData {
        val locationBroker = getBroker(BrokerType.LOCATION) as LocationBroker
        return locationBroker.getLocationData(0)
    }
}
