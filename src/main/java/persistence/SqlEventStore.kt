/*
 * Creates events.db at version 1 with tables for send contexts, queued events, dropped counts per
 * source and reason, and one row holding the last metrics upload time; the clock stamps that row
 * and is read again by callers such as RowMapper.
 */
package persistence

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import mapping.Transform
import metrics.DropReason

/** The SQLite store of events waiting for upload and of the counts of dropped events. */
class SqlEventStore(@JvmField val context: Context, @JvmField val clock: Clock, @JvmField val config: Config) :
    SQLiteOpenHelper(context, "events.db", null, 1) {

    fun interface Clock {
        fun getTime(): Long
    }

    class Config(@JvmField val maxEventAgeMs: Long)

    /**
     * Goes through writableDatabase, which creates the tables on first use and reuses the open
     * connection afterwards.
     */
    fun getDatabase(): SQLiteDatabase = writableDatabase

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE transport_contexts (_id INTEGER PRIMARY KEY, backend_name TEXT NOT NULL, priority INTEGER NOT NULL, extras TEXT)")
        db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, context_id INTEGER NOT NULL, transport_name TEXT NOT NULL, timestamp_ms INTEGER NOT NULL)")
        db.execSQL("CREATE TABLE log_event_dropped (log_source TEXT NOT NULL, reason INTEGER NOT NULL, events_dropped_count INTEGER NOT NULL, PRIMARY KEY (log_source, reason))")
        db.execSQL("CREATE TABLE global_log_event_state (last_metrics_upload_ms INTEGER NOT NULL)")
        // Seeds the one state row with the creation time, so the first metrics window starts
        // there.
        db.execSQL("INSERT INTO global_log_event_state VALUES (?)", arrayOf(clock.getTime()))
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    /**
     * Upserts on (logSource, reason): logging 2 and then 1 for source a leaves 3. The reason is
     * stored by its ordinal.
     */
    fun logDropped(count: Int, reason: DropReason, logSource: String) {
        getDatabase().execSQL(
            "INSERT INTO log_event_dropped VALUES (?, ?, ?) ON CONFLICT (log_source, reason) DO UPDATE SET events_dropped_count = events_dropped_count + excluded.events_dropped_count",
            arrayOf<Any>(logSource, reason.ordinal, count)
        )
    }

    companion object {
        /**
         * Closes the cursor whether transform returns or throws.
         */
        @JvmStatic
        fun <T> tryWithCursor(cursor: Cursor, transform: Transform<Cursor, T>): T = cursor.use { transform.transform(it) }
    }
}
