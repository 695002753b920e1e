/*
 * Walks a cursor over (log_source, reason, count) rows, adding each (reason, count) pair to the
 * list for its source in the given map, then appends the map's entries to holder.second and builds
 * a report whose window runs from the stored last upload time to the clock's now.
 */
package rows

import android.database.Cursor
import android.database.DatabaseUtils
import holders.ValueHolder
import mapping.Transform
import metrics.DropReason
import metrics.MetricsReport
import persistence.SqlEventStore

/** Maps the rows of `log_event_dropped` to a [MetricsReport], grouped by log source. */
class RowMapper(
    private val store: SqlEventStore,
    private val map: MutableMap<Any?, Any?>,
    private val holder: ValueHolder,
    type: Int
) : Transform<Cursor, Any?> {
    @Suppress("UNCHECKED_CAST")
    override fun transform(input: Cursor): Any? {
        while (input.moveToNext()) {
            val reasons = map.getOrPut(input.getString(0)) { ArrayList<Pair<DropReason, Long>>() } as MutableList<Pair<DropReason, Long>>
            // The reason column holds a DropReason ordinal; one out of range throws
            // IndexOutOfBoundsException.
            reasons.add(DropReason.entries[input.getInt(1)] to input.getLong(2))
        }
        (holder.second as MutableList<Any?>).addAll(map.entries)
        val windowStart = DatabaseUtils.longForQuery(
            store.getDatabase(), "SELECT last_metrics_upload_ms FROM global_log_event_state", null
        )
        return MetricsReport(map, windowStart, store.clock.getTime(), store.context.packageName)
    }
}
