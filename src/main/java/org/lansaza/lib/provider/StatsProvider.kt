/*
 * Content provider over a battery stats table. Matcher codes choose which single row a query
 * returns, and inserts append a row and then cap the table at its newest 5000 rows. Update and
 * delete never change data. Every method dereferences the matcher and database helper that
 * onCreate creates, so onCreate must run first.
 */
package org.lansaza.lib.provider

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import org.lansaza.lib.AppLog
import org.lansaza.lib.provider.StatsContract.BatteryContract

public class StatsProvider : ContentProvider() {
    private var uriMatcher: StatsUriMatcher? = null
    private var dbHelper: StatsDatabaseHelper? = null

    /**
     * Keeps only the newest entries rows by _id: the subquery skips that many rows in descending
     * order and, with LIMIT -1, selects all the rest for deletion. With ids 1 to 5003 and entries
     * 5000, ids 1 to 3 are deleted. Failures are logged, not thrown.
     */
    private fun truncateTable(
        table: String,
        entries: Int,
    ) {
        require(entries >= 0)
        try {
            dbHelper!!.writableDatabase.delete(
                table,
                "_id IN ( SELECT _id FROM " + table + " ORDER BY _id DESC " +
                    " LIMIT -1 OFFSET " + entries + ")",
                null,
            )
        } catch (ex: Exception) {
            AppLog.warnWithCause(TAG, "Unable to truncate DB", ex)
        }
    }

    override fun delete(
        uri: Uri,
        selection: String?,
        selectionArgs: Array<String>?,
    ): Int = 0

    /**
     * Only codes 10 and 11 report a MIME type; every other code yields null.
     */
    override fun getType(uri: Uri): String? =
        when (uriMatcher!!.match(uri)) {
            // latest entry, entry before a given id
            10,
            11,
            -> {
                "vnd.android.cursor.item/vnd.kustom.stats.battery"
            }

            else -> {
                null
            }
        }

    override fun insert(
        uri: Uri,
        values: ContentValues?,
    ): Uri? {
        val db = dbHelper!!.writableDatabase
        when (uriMatcher!!.match(uri)) {
            10 -> {
                // insertOrThrow passes database errors on to the caller, so the table is trimmed
                // only after a successful insert.
                db.insertOrThrow("battery", null, values)
                truncateTable("battery", 5000)
                return BatteryContract.getBatteryUri(context!!, null)
            }

            else -> {
                throw IllegalArgumentException("Operation not supported")
            }
        }
    }

    override fun onCreate(): Boolean {
        uriMatcher = StatsUriMatcher(context!!)
        dbHelper = StatsDatabaseHelper(context!!)
        return true
    }

    override fun query(
        uri: Uri,
        projection: Array<String>?,
        selection: String?,
        selectionArgs: Array<String>?,
        sortOrder: String?,
    ): Cursor? {
        // Each branch returns at most one row and leaves the returned cursor for the caller to
        // close; unmatched codes yield null.
        val db = dbHelper!!.readableDatabase
        when (uriMatcher!!.match(uri)) {
            // latest entry
            10 -> {
                return db.query("battery", null, null, null, null, null, "_id DESC", "1")
            }

            // entry right before the id in the path
            11 -> {
                // The id comes from the second path segment: with ids 5, 6 and 7 and a segment of
                // 7, row 6 is returned, or an empty cursor if nothing is older.
                return db.query(
                    "battery",
                    null,
                    "_id<?",
                    arrayOf(uri.pathSegments[1]),
                    null,
                    null,
                    "_id DESC",
                    "1",
                )
            }

            // entry right after the id in the path
            12 -> {
                // Mirror of code 11: with ids 5, 6 and 7 and a segment of 5, row 6 comes back.
                return db.query(
                    "battery",
                    null,
                    "_id>?",
                    arrayOf(uri.pathSegments[1]),
                    null,
                    null,
                    "_id ASC",
                    "1",
                )
            }

            // last entry whose plugged state differs from the latest one
            13 -> {
                // This cursor only supplies the latest plugged value and is closed by use.
                db.query("battery", null, null, null, null, null, "_id DESC", "1").use { c ->
                    if (c.moveToFirst()) {
                        var pluggedWhere: String
                        val plugged =
                            c.getInt(
                                c.getColumnIndex("battery_plugged"),
                            )
                        // A latest value of 0 searches for the newest row with any positive value;
                        // any nonzero latest value, for example 2, searches for the newest row
                        // equal to 0.
                        pluggedWhere = "battery_plugged " + (if (plugged == 0) "> 0" else "= 0")
                        return db.query(
                            "battery",
                            null,
                            pluggedWhere,
                            null,
                            null,
                            null,
                            "_id DESC",
                            "1",
                        )
                    }
                }
                // An empty table gives null.
                return null
            }

            else -> {
                return null
            }
        }
    }

    override fun update(
        uri: Uri,
        contentValues: ContentValues?,
        selection: String?,
        selectionArgs: Array<String>?,
    ): Int {
        throw IllegalArgumentException("Operation not supported")
    }

    public companion object {
        private val TAG: String = AppLog.tagFor(StatsProvider::class.java)
    }
}
