package transport

import java.io.Reader
import org.json.JSONArray
import org.json.JSONObject

/** One upload's batch of log requests. */
class BatchedRequest(@JvmField val logRequests: JSONArray)

/** The server's answer to an upload. */
class UploadResponse(@JvmField val waitMillis: Long) {
    companion object {
        /** Reads `nextRequestWaitMillis`, given as a number or a numeric string. */
        @JvmStatic
        fun fromJson(reader: Reader) = UploadResponse(JSONObject(reader.readText()).optLong("nextRequestWaitMillis"))
    }
}

/** Schedules metrics uploads from [metricsStore]. */
class UploadScheduler(@JvmField val metricsStore: Any)
