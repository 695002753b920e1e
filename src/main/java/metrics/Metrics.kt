package metrics

/** Why events were dropped; the ordinal is what the store keeps. */
enum class DropReason { MESSAGE_TOO_OLD }

/** The dropped events per log source, as (reason, count) pairs, over a time window. */
data class MetricsReport(
    val logSources: Map<Any?, Any?>,
    val windowStartMs: Long,
    val windowEndMs: Long,
    val appNamespace: String
)
