package org.lansaza.lib.brokers

import android.graphics.Bitmap
import android.graphics.drawable.Icon
import java.util.concurrent.ConcurrentHashMap
import org.lansaza.lib.UpdateFlags

/**
 * Watch face complication data by complication id, as stored by the watch face service; empty
 * until that service hands data in.
 */
class ComplicationBroker(kServiceManager: BrokerManager?) : Broker(kServiceManager) {

    /** A ranged value of a complication. */
    data class Range(val min: Float, val max: Float, val value: Float)

    /** What a complication provider sent for one slot. */
    data class Data(
        val title: String? = null,
        val valueText: String? = null,
        val description: String? = null,
        val range: Range? = null,
        val smallBitmap: Bitmap? = null,
        val largeBitmap: Bitmap? = null,
        val icon: Icon? = null,
    )

    private val data = ConcurrentHashMap<Int, Data>()

    /** Stores the data of complication [id] (null clears it) and redraws complication users. */
    fun setData(id: Int, value: Data?) {
        if (value == null) data.remove(id) else data[id] = value
        invalidate(UpdateFlags.FLAG_UPDATE_COMPLICATION)
    }

    fun getTitle(id: Int): String? = data[id]?.title

    /** Returns the short text of the complication. */
    fun getValueText(id: Int): String? = data[id]?.valueText

    /** Returns the long text of the complication. */
    fun getDescription(id: Int): String? = data[id]?.description

    fun getRange(id: Int): Range? = data[id]?.range

    fun getSmallBitmap(id: Int): Bitmap? = data[id]?.smallBitmap

    fun getLargeBitmap(id: Int): Bitmap? = data[id]?.largeBitmap

    fun getIcon(id: Int): Icon? = data[id]?.icon
}
