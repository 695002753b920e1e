/*
 * Holds the upload backend's settings and the outcome of one upload; the encoder turns a
 * BatchedRequest into the JSON body that is sent.
 */
package app.transport.cct

import com.google.firebase.encoders.DataEncoder
import java.net.URL
import org.json.JSONObject
import transport.BatchedRequest

/** The upload backend's settings: the read timeout and the encoder of a batch's JSON body. */
class ReportBackend(@JvmField val readTimeout: Int) {
    /**
     * Any value but a BatchedRequest throws ClassCastException; an array [{"event":7}] is written
     * as {"logRequest":[{"event":7}]}.
     */
    @JvmField
    val dataEncoder = DataEncoder { value, writer ->
        writer.write(JSONObject().put("logRequest", (value as BatchedRequest).logRequests).toString())
        writer.flush()
    }
}

/** What an upload got back: the status code, a redirect's URL and how long to wait before the next one. */
data class SendResult(val code: Int, val redirectUrl: URL?, val nextRequestWaitMillis: Long)
