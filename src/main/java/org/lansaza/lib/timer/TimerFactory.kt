/*
 * Derives values that hold for one time period and change at the next by turning the wall clock
 * into a period index. A range is either stepped through with that index or drawn from a
 * java.util.Random seeded with it. A file pick draws in the same way from the folder's matching
 * files. So callers with the same inputs agree within a period.
 */
package org.lansaza.lib.timer

import android.content.Context
import java.io.File
import java.util.Random

/**
 * Values that change on a timer (the `tu` function): each holds still for one period and moves
 * on at the next, the same for every caller in the same period.
 */
object TimerFactory {

    private val IMAGE_EXTENSIONS = setOf("jpg", "jpeg", "png", "webp", "gif", "bmp")

    /**
     * Index of the current period of [seconds] length since the epoch (0 for a period of 0).
     */
    private fun periodIndex(seconds: Long): Long {
        if (seconds <= 0) return 0
        // Integer division counts whole periods since the epoch; with seconds 60 and a clock of
        // 600000 ms the index is 10.
        return System.currentTimeMillis() / (seconds * 1000)
    }

    /**
     * Returns the numbers from [from] to [to] one per period, starting again after [to].
     */
    @JvmStatic
    fun sequentialNumber(seconds: Long, from: Int, to: Int): Int {
        val low = minOf(from, to)
        val count = Math.abs(to - from) + 1
        // From 3 to 5 the count is 3, so index 10 yields 3 + 10 % 3 = 4; a period of 0 or less
        // always gives the low end, and reversed bounds give the same range.
        return low + (periodIndex(seconds) % count).toInt()
    }

    /**
     * Returns a random number between [from] and [to] (both included), the same within a period.
     */
    @JvmStatic
    fun randomNumber(seconds: Long, from: Int, to: Int): Int {
        val low = minOf(from, to)
        val count = Math.abs(to - from) + 1
        return low + Random(periodIndex(seconds)).nextInt(count)
    }

    /**
     * Returns the path of a random image of the folder [path] whose name matches [regex] (any
     * name when empty), the same within a period; "" when there is none.
     */
    @JvmStatic
    fun randomImage(context: Context, seconds: Long, path: String, regex: String): String =
        randomFile(context, seconds, path, regex) { it.extension.lowercase() in IMAGE_EXTENSIONS }

    /**
     * Returns the path of a random file of the folder [path] whose name matches [regex] (any
     * name when empty), the same within a period; "" when there is none.
     */
    @JvmStatic
    fun randomFile(context: Context, seconds: Long, path: String, regex: String): String =
        randomFile(context, seconds, path, regex) { true }

    private fun randomFile(
        context: Context,
        seconds: Long,
        path: String,
        regex: String,
        accept: (File) -> Boolean
    ): String {
        // An empty pattern accepts every name; otherwise containsMatchIn matches anywhere in the
        // name, and an invalid pattern throws here.
        val pattern = if (regex.isEmpty()) null else Regex(regex)
        // listFiles gives null for a missing or unreadable folder, which becomes an empty list;
        // sorting by name fixes the order the seeded draw indexes into, since the listing order is
        // not defined.
        val files = File(path).listFiles()
            ?.filter { it.isFile && accept(it) && (pattern == null || pattern.containsMatchIn(it.name)) }
            ?.sortedBy { it.name }
            .orEmpty()
        if (files.isEmpty()) return ""
        return files[Random(periodIndex(seconds)).nextInt(files.size)].absolutePath
    }
}
