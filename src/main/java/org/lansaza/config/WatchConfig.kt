/*
 * Keeps watch settings as strings in a local store through CachedLocalConfig, under the keys
 * declared in the companion. Per-node status is held as one JSON document that is decoded on every
 * read and rewritten whole on every update. Sync nodes are a comma-joined "id:name" list that is
 * rebuilt the same way. The refresh interval is computed once and reused until reload clears it.
 * The constructor is private, so instances come only through the companion built on LazyWithArg.
 */
package org.lansaza.config

import android.content.Context
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import org.lansaza.config.provider.CachedLocalConfig
import org.lansaza.lib.extensions.nullIfBlank
import org.lansaza.lib.options.RefreshRate
import org.lansaza.lib.options.WatchSyncMode
import org.lansaza.lib.utils.LazyWithArg

class WatchConfig private constructor(context: Context) : CachedLocalConfig(context, true){

    /**
     * Wraps the node map under the "nodes" JSON key. Missing fields decode to their defaults.
     */
    @Serializable
    private data class NodeInfoMap(@SerialName("nodes") val nodes: Map<String, NodeInfo> = emptyMap())
    @Serializable
    data class NodeInfo(
            @SerialName("id") val id: String,
            @SerialName("network_available") val networkAvailable: Boolean = true,
            @SerialName("last_rsync") val lastRsync: Long = 0L)

    data class WatchSize(val width: Int, val scaling: Float)

    private var cachedRefreshMillis: Long? = null

    /**
     * Falls back to an empty map when the stored string comes back from nullIfBlank as null or
     * decoding throws, so a damaged value reads as "no nodes".
     */
    private val nodesInfo: NodeInfoMap
        get() {
            val jsonString = nullIfBlank(getString(NODES_INFO_KEY))
            jsonString?.let {
                val jsonMap = try {
                    jsonConfig.run {
                        decodeFromString<NodeInfoMap>(jsonString)
                    }
                } catch (e: Exception) {
                    null
                }
                jsonMap?.let {
                    return jsonMap
                }
            }
            return NodeInfoMap()
        }

    fun getSyncDataMode(): WatchSyncMode = getEnum(SYNC_DATA_MODE_KEY, WatchSyncMode::class)

    fun getSyncGlobalsMode(): WatchSyncMode = getEnum(SYNC_GLOBALS_MODE_KEY, WatchSyncMode::class)

    val refreshRate: RefreshRate
        get() = getEnum(REFRESH_RATE_KEY, RefreshRate::class)

    fun getRefreshMillis(): Long {
        // Only the first call, or the first call after reload, reads the stored rate. Later calls
        // return the cached value.
        return cachedRefreshMillis ?: run {
            val value = refreshRate.getWatchInteractiveRefreshMillis()
            cachedRefreshMillis = value
            value
        }
    }

    fun getNodeInfo(nodeId: String): NodeInfo {
        // An unknown node gets a default record: networkAvailable true and lastRsync 0.
        return nodesInfo.nodes[nodeId] ?: NodeInfo(nodeId)
    }

    /**
     * Sync nodes are stored as comma separated "id:name" entries
     */
    val syncNodes: Map<String, String>
        get() {
            // Splits on commas and then at the first colon. For example, "a:Phone, ,b:x:y" gives
            // {a=Phone, b=x:y}. An entry with no colon maps to itself, and a repeated id keeps its
            // last name.
            return nullIfBlank(getString(SYNC_NODES_KEY))
                ?.split(",")
                ?.map { it.trim() }
                ?.mapNotNull { nullIfBlank(it) }
                ?.associate { it.substringBefore(":") to it.substringAfter(":") }
                ?: emptyMap()
        }

    /**
     * Returns true when a space is set as active
     */
    fun hasCurrentSpaceId(): Boolean {
        // A non-numeric value counts as unset. This tells a stored 0 apart from the 0 fallback of
        // currentSpaceId.
        return getString(CURRENT_SPACE_ID_KEY)?.toIntOrNull() != null
    }

    /**
     * Get the active space id
     * @return 0 when no space is set as active
     */
    val currentSpaceId: Int
        get() = getString(CURRENT_SPACE_ID_KEY)?.toIntOrNull() ?: 0

    /**
     * Returns the Key to get the active space for a given sapce
     */
    fun getActiveSpaceKey(spaceId: SpaceId): String {
        return spaceId.variant.formatDataName(spaceId.spaceId, "active.${spaceId.variant.folderName}")
    }

    /**
     * Sets the space id to be the active one
     */
    fun setCurrentSpaceId(value: Int) {
        setString(CURRENT_SPACE_ID_KEY, value.toString())
    }

    /**
     * Updates [nodeInfo] for [nodeId]
     */
    fun setNodeInfo(nodeId: String, nodeInfo: NodeInfo) {
        val jsonConfig = this.jsonConfig
        // Reads the full map, then replaces or adds the entry for nodeId before the whole map is
        // written back.
        val nodeMap = nodesInfo.nodes.toMutableMap().also {
            it[nodeId] = nodeInfo
        }
        val jsonString = NodeInfoMap( nodeMap ).run {
            jsonConfig.encodeToString(this)
        }
        setString(NODES_INFO_KEY, jsonString)
    }


    /**
     * Sets refresh rate to [value]
     */
    fun setRefreshRate(value: RefreshRate) {
        setString(REFRESH_RATE_KEY, value.toString())
    }

    /**
     * Toggles the active status for the sync [nodeId], also storing its [nodeName]
     */
    fun toggleSyncNode(nodeId: String, nodeName: String) {
        val newMap = syncNodes.toMutableMap()
        if (newMap.containsKey(nodeId)) {
            newMap.remove(nodeId)
        } else {
            newMap[nodeId] = nodeName
        }
        // Removing the last node writes an empty string, which syncNodes reads back as an empty
        // map.
        setString(SYNC_NODES_KEY, newMap.map { "${it.key}:${it.value}" }.joinToString(","))
    }


    override fun reload() {
        // Clears only the refresh cache, so the next getRefreshMillis reads the stored rate again.
        cachedRefreshMillis = null
    }


    companion object : LazyWithArg<WatchConfig, Context>(::WatchConfig){
        const val REFRESH_RATE_KEY = "settings_refresh_rate"
        const val SYNC_NODES_KEY = "settings_sync_nodes"
        const val CURRENT_SPACE_ID_KEY = "settings_current_space_id"
        const val NODES_INFO_KEY = "settings_nodes_info"
        const val SYNC_DATA_MODE_KEY = "settings_sync_data_mode"
        const val SYNC_GLOBALS_MODE_KEY = "settings_sync_globals_mode"
        const val PICK_DEVICES_KEY = "settings_pick_devices"

        private val DEFAULT_SIZE = WatchSize(720, 1.0f)
        fun getDefaultSize(): WatchSize = DEFAULT_SIZE
    }

}
