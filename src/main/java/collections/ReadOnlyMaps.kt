package collections

import java.util.Collections

/**
 * A read-only copy of this map, keeping its iteration order; changes to this map afterwards are not
 * seen in the copy, and the copy cannot be changed.
 */
fun <K, V> Map<K, V>.toReadOnlyMap(): Map<K, V> = Collections.unmodifiableMap(LinkedHashMap(this))
