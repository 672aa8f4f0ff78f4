/*
 * Returns a fixed list of two 32-character hexadecimal strings, built anew on each call.
 */
package org.lansaza.config

object KnownHashes {
    @JvmStatic
    @Suppress("SpellCheckingInspection")
    fun hashes(): List<String> {
        return listOf(
            "CA6757B33BBEBE3BC858CA0DA693FD6B",
            "0785EAE37B08A8FD8734B188472FCC03"
        )
    }
}
