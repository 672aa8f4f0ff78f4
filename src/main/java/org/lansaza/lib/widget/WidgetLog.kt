package org.lansaza.lib.widget

import org.lansaza.lib.AppLog

/**
 * Holds the logging tag used by the widget classes.
 */
object WidgetLog {
    /**
     * The tag is built from BaseRemoteWidget so widget logs share one tag.
     */
    val logTag = AppLog.tagFor(BaseRemoteWidget::class.java)
}
