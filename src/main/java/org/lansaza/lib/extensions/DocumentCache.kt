/*
 * Shared concurrent map from a directory's URI string to its children by name.
 */
package org.lansaza.lib.extensions

import androidx.documentfile.provider.DocumentFile
import java.util.concurrent.ConcurrentHashMap

object DocumentCache {
    val cache: MutableMap<String, Map<String, DocumentFile>> = ConcurrentHashMap()
}
