/*
 * Wraps a batch's JSON array of log requests, an upload reply's wait time, and the store the
 * upload scheduler works on.
 */
package transport

import java.io.Reader
import org.json.JSONArray
import org.json.JSONObject

class BatchedRequest(@JvmField val logRequests: JSONArray)

class UploadResponse(@JvmField val waitMillis: Long) {
    companion object {
        /** Reads `nextRequestWaitMillis`, given as a number or a numeric string. */
        @JvmStatic
        fun fromJson(reader: Reader) = UploadResponse(JSONObject(reader.readText()).optLong("nextRequestWaitMillis"))
    }
}

class UploadScheduler(@JvmField val metricsStore: Any)
