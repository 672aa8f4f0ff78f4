/*
 * Lazily builds and caches a config from the supplied builder block, rebuilding it whenever the
 * helper's last update time moves past the time of the cached build.
 */
package org.lansaza.lib.remoteconfig

public class LazyRemoteConfig(private val builder: KeyRotator.Builder.() -> Unit) {
    private var cachedConfig: RemoteConfigData? = null
    private var cachedAt: Long = 0L

    public val config: RemoteConfigData
        @Synchronized get() {
            val now = RemoteConfigHelper.getLastUpdateTime()
            if (cachedConfig == null || now > cachedAt) {
                val rotatorBuilder = KeyRotator.Builder()
                rotatorBuilder.builder()
                cachedConfig = rotatorBuilder.build()
                cachedAt = now
            }
            return cachedConfig!!
        }
}
