/*
 * Declares static native getters for four seed strings, backed by the local-config-lib native
 * library, so Java callers can call them as static methods.
 */
package org.lansaza.lib.crypto

import kotlin.jvm.JvmStatic

/**
 * Helper to get the local-config seeds from the native code.
 */

object SeedHelper {

    private lateinit var globalDESSeed:String
    private lateinit var presetUnlockSeed:String
    private lateinit var komponentUnlockSeed:String
    private lateinit var serviceDESSeed:String
    @JvmStatic
    external fun getGlobalDESSeed():String
    @JvmStatic
    external fun getPresetUnlockSeed():String
    @JvmStatic
    external fun getKomponentUnlockSeed():String
    @JvmStatic
    external fun getServiceDESSeed():String

    /**
     * Runs on first access to the object, so the library is loaded before any external getter is
     * called; a missing library makes that first access throw UnsatisfiedLinkError.
     */
    init {
        System.loadLibrary("local-config-lib")
    }

    @JvmStatic
    fun initGlobalSeeds(){
    }

    @JvmStatic
    fun initPresetSeeds(){
    }

    @JvmStatic
    fun initKomponentSeeds(){
    }

    @JvmStatic
    fun initServiceSeeds(){
    }
}
