/*
 * Runs once per process before any component. It stores the application in AppContext first, then
 * starts billing and the preset notification service.
 */
package org.lansaza.app

import android.app.Application
import org.lansaza.lib.AppContext
import org.lansaza.lib.BillingInitializer
import org.lansaza.lib.notify.PresetNotifyService

/**
 * The application: sets up, once a process starts, what the rest of the program expects.
 */
class App : Application() {

    override fun onCreate() {
        super.onCreate()
        AppContext.setup(this)
        BillingInitializer.initBilling(this)
        PresetNotifyService.start(this)
    }
}
