/*
 * Contract for grouped config values that can be peeked, consumed or reset.
 */
package org.lansaza.lib.remoteconfig

public interface RemoteConfigData {
    public val groupId: String

    public fun peekValue(): String?

    public fun consumeValue(removePrevious: Boolean): String?

    public fun reset()
}
