/*
 * Downloads the web font catalogue as JSON and maps each item to a family with its category. Each
 * listed variant name becomes one variant, whose URI is looked up under that same name in the
 * item's files object.
 */
package org.lansaza.lib.fontpicker.data.source

import android.content.Context
import com.google.gson.JsonObject
import org.lansaza.http.ApiClient
import org.lansaza.lib.fontpicker.model.FontGroup
import org.lansaza.lib.fontpicker.model.FontGroupSource
import org.lansaza.lib.fontpicker.model.FontGroupVariant
import org.lansaza.lib.utils.getArray

internal class GoogleFontSource() : FontSource {

    /**
     * The first non-null result is kept for the life of this instance, so later calls skip the
     * network. A null response is not cached and gives an empty list.
     */
    private var cachedFonts: List<FontGroup>? = null

    companion object {
        private const val WEBFONTS_URL =
            "https://www.googleapis.com/webfonts/v1/webfonts?key=YOUR_API_KEY"
    }

    override suspend fun fetchFonts(context: Context): List<FontGroup> {
        cachedFonts?.let { return it }

        val response: JsonObject? = ApiClient
            .newClient(context, WEBFONTS_URL)
            .fetchJson()

        response?.getArray("items")?.asIterable()?.map {
            it as JsonObject
        }?.map {
            FontGroup(
                family = it["family"].asString,
                category = it["category"].asString,
                source = FontGroupSource.GOOGLE,
                variants = it.getAsJsonArray("variants").asIterable().map {
                    it.asString
                }.map { variant ->
                    FontGroupVariant(
                        name = variant,
                        uri = it.getAsJsonObject("files").get(variant).asString,
                    )
                },
            )
        }?.also {
            cachedFonts = it
            return it
        }

        return emptyList()
    }
}
