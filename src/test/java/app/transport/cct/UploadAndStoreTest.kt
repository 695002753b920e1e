/*
 * Exercises DispatchingCallback against a local HTTP server and a Robolectric SQLite store:
 * posting a gzipped batch and reading each kind of reply, deleting and counting events past the
 * maximum age, reporting and then clearing those counts, and scheduling each send context that has
 * queued events.
 */
package app.transport.cct

import com.sun.net.httpserver.HttpServer
import common.DataBundle
import context.SendContext
import holders.ValueHolder
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.URL
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream
import metrics.DropReason.MESSAGE_TOO_OLD
import metrics.MetricsReport
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import persistence.SqlEventStore
import priority.PriorityCodes
import transport.BatchedRequest
import transport.UploadScheduler

@RunWith(RobolectricTestRunner::class)
class UploadAndStoreTest {
    /**
     * The store's clock reads this field, so assigning it moves time.
     */
    private var now = 1_000_000L
    private val store = SqlEventStore(RuntimeEnvironment.getApplication(), { now }, SqlEventStore.Config(600_000))
    private val db = store.getDatabase()

    private fun sql(statement: String, vararg args: Any?) = db.execSQL(statement, args)

    @Test
    fun sendPostsTheGzippedBatchAndReadsTheReply() {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        val requests = ArrayList<Pair<String, String>>()
        var status = 200
        server.createContext("/") { exchange ->
            val headers = exchange.requestHeaders
            // Records the method, encoding, content type and API key, then the unzipped body.
            requests.add(
                listOf(exchange.requestMethod, headers.getFirst("Content-Encoding"), headers.getFirst("Content-Type"), headers.getFirst("X-Goog-Api-Key"))
                    .joinToString() to GZIPInputStream(exchange.requestBody).reader().readText()
            )
            exchange.responseHeaders.add("Location", "http://127.0.0.1/moved")
            if (status == 200) {
                exchange.responseHeaders.add("Content-Encoding", "gzip")
                exchange.sendResponseHeaders(200, 0)
                // The gzipped reply gives the wait as a quoted string, which must still parse to
                // 1234.
                GZIPOutputStream(exchange.responseBody).use { it.write("{\"nextRequestWaitMillis\":\"1234\"}".toByteArray()) }
            } else {
                exchange.sendResponseHeaders(status, -1)
            }
            exchange.close()
        }
        server.start()
        var url = URL("http://127.0.0.1:${server.address.port}/upload")
        val events = JSONArray().put(JSONObject().put("event", 7))
        val send = { DispatchingCallback(ReportBackend(5000), 0).send(DataBundle(url, BatchedRequest(events), "key")) }
        // Takes the number of a port whose socket is already closed, used for the last send.
        val closedPort = ServerSocket(0).use { it.localPort }

        assertEquals(SendResult(200, null, 1234), send())
        assertEquals("POST, gzip, application/json, key", requests[0].first)
        assertEquals("""{"logRequest":[{"event":7}]}""", requests[0].second)
        status = 302
        // Only a redirect returns the Location URL, though every reply carries the header.
        assertEquals(SendResult(302, URL("http://127.0.0.1/moved"), 0), send())
        status = 503
        assertEquals(SendResult(503, null, 0), send())
        server.stop(0)
        url = URL("http://127.0.0.1:$closedPort/upload")
        // A failed connection comes back as code 500 instead of an exception.
        assertEquals(SendResult(500, null, 0), send())
    }

    @Test
    fun cleanUpCountsDroppedEventsThatMetricsReportAndReschedulingClears() {
        // With now at 1_000_000 and max age 600_000 the cutoff is 400_000: the events at 100,
        // 399_999 and 10 are older and go, while the one at 400_000 stays.
        for ((name, time) in listOf("a" to 100, "a" to 399_999, "b" to 10, "b" to 400_000)) {
            sql("INSERT INTO events (context_id, transport_name, timestamp_ms) VALUES (1, ?, ?)", name, time)
        }
        // Returns how many events were deleted and counts them per source as MESSAGE_TOO_OLD: 2
        // for a, 1 for b.
        assertEquals(3, DispatchingCallback(store, 5).execute())
        assertEquals(listOf(400_000L), db.rawQuery("SELECT timestamp_ms FROM events", null).use { it.moveToNext(); listOf(it.getLong(0)) })
        assertEquals(0, DispatchingCallback(store, 5).execute())

        val dropped = mapOf<Any?, Any?>("a" to listOf(MESSAGE_TOO_OLD to 2L), "b" to listOf(MESSAGE_TOO_OLD to 1L))
        // The window starts at the time stored when the database was created and ends now, both
        // 1_000_000; the namespace is the app's package name.
        assertEquals(MetricsReport(dropped, 1_000_000, 1_000_000, "meal.planner"), DispatchingCallback(store, 4).execute())

        now = 2_000_000
        // At 2_000_000 the scheduler clears the dropped counts and moves the stored window start
        // to the new time.
        DispatchingCallback(UploadScheduler(store), 3).execute()
        assertEquals(MetricsReport(emptyMap(), 2_000_000, 2_000_000, "meal.planner"), DispatchingCallback(store, 4).execute())
    }

    @Test
    fun reschedulingRecordsEachContextThatHasEvents() {
        // Context 1 has priority 2 and two events, context 2 has no events, and context 3 has one
        // event and NULL extras.
        sql("INSERT INTO transport_contexts VALUES (1, 'with events', 2, 'AQI=')")
        sql("INSERT INTO transport_contexts VALUES (2, 'without', 0, 'AQI=')")
        sql("INSERT INTO transport_contexts VALUES (3, 'no extras', 0, NULL)")
        sql("INSERT INTO events (context_id, transport_name, timestamp_ms) VALUES (1, 'a', 1), (1, 'a', 2), (3, 'a', 3)")
        val attempts = HashMap<Any?, Any?>()
        val holder = ValueHolder().apply { first = store; second = DataBundle(attempts, null, null) }

        // Each context with events is scheduled once with attempt 1, however many events it has;
        // context 2 is skipped.
        DispatchingCallback(holder, 0).execute()
        val contexts = attempts.keys.map { it as SendContext }.sortedBy { it.name }
        assertEquals(listOf("no extras", "with events"), contexts.map { it.name })
        assertEquals(listOf(1, 1), attempts.values.toList())
        assertEquals(PriorityCodes.HIGHEST, contexts[1].priority)
        assertArrayEquals(byteArrayOf(1, 2), contexts[1].extras)
        assertNull(contexts[0].extras)

        sql("UPDATE transport_contexts SET priority = 7 WHERE _id = 3")
        // Priority 7 has no PriorityCodes entry, so the whole pass throws.
        assertThrows(IllegalArgumentException::class.java) { DispatchingCallback(holder, 0).execute() }
    }
}
