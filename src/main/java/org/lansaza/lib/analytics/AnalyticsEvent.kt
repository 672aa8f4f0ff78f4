package org.lansaza.lib.analytics

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import org.apache.commons.lang3.StringUtils
import org.lansaza.lib.extensions.LogTags

/**
 * Manage analytics events
 *
 * @param context
 * @param event
 */
@SuppressLint("MissingPermission")
class AnalyticsEvent(context: Context, private val event: String) {
    private val firebaseAnalytics: FirebaseAnalytics
    private var itemId = ""
    private var transactionId = ""
    private var groupId = ""
    private var transactionSuccess: Boolean? = null
    private var network: Boolean? = null

    init {
        firebaseAnalytics = FirebaseAnalytics.getInstance(context)
    }

    /**
     * Send the event
     */
    fun send() {
        val extras = Bundle()
        extras.putString("item_id", itemId)
        extras.putString("item_name", itemId)
        // With no group set this still sends a trailing underscore, e.g. "item_".
        extras.putString("group_id", String.format("%s_%s", itemId, groupId))
        // transaction_id and its _ok/_ko suffix are only added in this branch. Otherwise
        // setTransactionSuccess has no effect.
        if (!StringUtils.isEmpty(transactionId)) {
            var tranId = transactionId
            if (transactionSuccess != null) {
                tranId += if (transactionSuccess!!) "_ok" else "_ko"
            }
            extras.putString("transaction_id", tranId)
        }
        network?.let { extras.putBoolean("network", it) }
        LogTags.logTag(this)
        firebaseAnalytics.logEvent(event, extras)
        // The item id also becomes the weather_provider user property, which stays on later
        // events.
        firebaseAnalytics.setUserProperty("weather_provider", itemId)
    }

    /**
     * Set the transaction ID as a reversed part of the API Key (from offset 4), followed by
     * the key name in lowercase.
     *
     * @param apiKey Api key to hash
     * @param keyName The name of the API key
     * @return The AnalyticsEvent instance
     */
    @SuppressLint("DefaultLocale")
    fun setTransactionKey(apiKey: String, keyName: String): AnalyticsEvent {
        // This and setTransactionCoordinates each replace transactionId, so the last one called
        // wins.
        transactionId = StringUtils.reverse(StringUtils.substring(apiKey, 4, 8))
        // Appends to the value just set, e.g. keyName "Foo" adds "_foo". Kotlin's lowercase() uses
        // the root locale.
        transactionId += "_" + keyName.lowercase()
        return this
    }

    /**
     * Sets the group id
     *
     * @param groupId The group ID
     * @return The AnalyticsEvent instance
     */
    fun setGroupId(groupId: String): AnalyticsEvent {
        this.groupId = groupId
        return this
    }

    /**
     * Set the item id
     *
     * @param id The item id
     * @return The AnalyticsEvent instance
     */
    fun setItemId(id: String): AnalyticsEvent {
        this.itemId = id
        return this
    }

    /**
     * Set the coordinates of the transaction. This will be a 4 digit number representing the
     * location where the transaction was performed.
     *
     * @param lat The latitude
     * @param lon The longitude
     * @return The AnalyticsEvent instance
     */
    fun setTransactionCoordinates(lat: Double, lon: Double): AnalyticsEvent {
        // Latitude and longitude are truncated toward zero, then padded to at least two digits
        // each, e.g. 45.7 and 9.2 give "4509". Values of 100 or more widen the result.
        transactionId = String.format(java.util.Locale.US, "%02d%02d", lat.toInt(), lon.toInt())
        return this
    }

    /**
     * Sets the result of the transaction
     *
     * @param success True if the transaction has been successful
     * @return The AnalyticsEvent instance
     */
    fun setTransactionSuccess(success: Boolean): AnalyticsEvent {
        transactionSuccess = success
        return this
    }

    /** Sets the provider that served the request as the item id; returns this. */
    fun setProvider(provider: String): AnalyticsEvent = setItemId(provider)

    /** Sets the source of the request as the group id; returns this. */
    fun setSource(source: String): AnalyticsEvent = setGroupId(source)

    /** Sets the category of the request as the group id; returns this. */
    fun setCategory(category: String): AnalyticsEvent = setGroupId(category)

    /** Sets the group of the API key used as the group id; returns this. */
    fun setGroup(group: String): AnalyticsEvent = setGroupId(group)

    /** Sets [label] as the transaction id; returns this. */
    fun setLabel(label: String): AnalyticsEvent {
        transactionId = label
        return this
    }

    /** Labels the transaction with [apiKey] and its [keyName], as [setTransactionKey]; returns this. */
    fun setLabel(apiKey: String, keyName: String): AnalyticsEvent = setTransactionKey(apiKey, keyName)

    /** Labels the transaction with [apiKey] and the group id set so far; returns this. */
    fun setApiKey(apiKey: String): AnalyticsEvent = setTransactionKey(apiKey, groupId)

    /** Labels the transaction with the place, as [setTransactionCoordinates]; returns this. */
    fun setLocation(lat: Double, lon: Double): AnalyticsEvent = setTransactionCoordinates(lat, lon)

    /** Sets the result of the transaction, as [setTransactionSuccess]; returns this. */
    fun setSuccess(success: Boolean): AnalyticsEvent = setTransactionSuccess(success)

    /** Records whether the network was available, sent as "network"; returns this. */
    fun withNetwork(available: Boolean): AnalyticsEvent {
        network = available
        return this
    }

    /** Sets the action that took place as the item id; returns this. */
    fun withAction(action: String): AnalyticsEvent = setItemId(action)

    /** Same as [setLocation]. */
    fun withLocation(lat: Double, lon: Double): AnalyticsEvent = setLocation(lat, lon)

    /** Same as [setLabel]. */
    fun withLabel(label: String): AnalyticsEvent = setLabel(label)

    /** Same as [setProvider]. */
    fun withProvider(provider: String): AnalyticsEvent = setProvider(provider)

    /** Same as [setSource]. */
    fun withSource(source: String): AnalyticsEvent = setSource(source)

    /** Same as [setSuccess]. */
    fun withSuccess(success: Boolean): AnalyticsEvent = setSuccess(success)

    companion object {
        const val GEOCODE_REVERSE = "geocode_reverse"
        const val PROVIDER_UPDATE = "provider_update"
    }
}
