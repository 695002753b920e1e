/*
 * Routes many unrelated callbacks through one class: each interface method checks `type` to choose
 * a branch, casts `target` to the type that branch expects, and then either calls a static helper
 * or does the work itself. The work done here falls into four groups. The first is upkeep on the
 * SQLite event store: it clears dropped-event counts, reads them into a report, purges old events
 * and schedules contexts that still have events. The others are reflective object creation, a gzip
 * JSON POST that turns failures into status codes, and a Flutter method channel that refreshes
 * home-screen widgets or clears app data. The only state is the two fields set at construction,
 * and a `type`/`target` pair that does not match fails with a `ClassCastException` when the method
 * is called.
 */
package app.transport.cct

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Intent
import android.util.Base64
import android.util.Log

import androidx.camera.core.impl.utils.futures.AsyncFunction
import androidx.camera.lifecycle.LifecycleCameraProvider
import androidx.camera.lifecycle.LifecycleCameraProviderImpl
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.video.internal.audio.AudioSource
import androidx.concurrent.futures.CallbackToFutureAdapter

import bridges.CompleterBridge

import callbacks.ValueCallback

import camera.ProviderInitializer

import com.google.android.datatransport.runtime.logging.Logging
import com.google.firebase.crashlytics.internal.CrashlyticsNativeComponentDeferredProxy
import com.google.firebase.crashlytics.internal.CrashlyticsRemoteConfigListener
import com.google.firebase.crashlytics.internal.RemoteConfigDeferredProxy
import com.google.firebase.crashlytics.internal.common.SessionReportingCoordinator
import com.google.firebase.crashlytics.internal.common.Utils
import com.google.firebase.crashlytics.internal.concurrency.CrashlyticsWorker
import com.google.firebase.encoders.EncodingException
import com.google.firebase.inject.Deferred
import com.google.firebase.inject.Provider

import common.DataBundle

import components.Lookup
import components.Service

import construct.Allocator
import construct.InstanceSupplier

import context.SendContext

import futures.FutureResult

import guard.CriticalBlock

import holders.ValueHolder

import io.flutter.embedding.android.KeyboardManager
import io.flutter.embedding.engine.systemchannels.KeyEventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugins.firebase.core.FlutterFirebaseCorePlugin
import io.flutter.plugins.firebase.core.GeneratedAndroidFirebaseCore
import io.sentry.Hint
import io.sentry.IScope
import io.sentry.ScopeCallback
import io.sentry.SentryOptions
import io.sentry.SentryReplayEvent
import io.sentry.android.core.internal.gestures.SentryGestureListener
import io.sentry.android.replay.capture.BufferCaptureStrategy
import io.sentry.android.replay.capture.SessionCaptureStrategy
import io.sentry.flutter.SentryFlutter
import io.sentry.flutter.SentryFlutterReplayRecorder

import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.IOException
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.lang.reflect.Constructor
import java.lang.reflect.InvocationTargetException
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.URL
import java.net.UnknownHostException
import java.util.concurrent.CountDownLatch
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream

import jobs.AwaitableValue
import jobs.CompletionAction
import jobs.JobHandle
import jobs.StateHolder

import kotlin.jvm.internal.Ref

import mapping.Transform

import meal.planner.MainActivity
import meal.planner.PlannerHomePageWidget
import meal.planner.R

import metrics.DropReason
import metrics.MetricsReport

import persistence.SqlEventStore

import priority.PriorityCodes

import reflection.ConstructorHelper

import registry.InstanceFactory

import rows.RowMapper

import tasks.CompletionListener
import tasks.PendingTask
import tasks.SuccessListener
import tasks.TaskContinuation
import tasks.TaskSource

import transport.BatchedRequest
import transport.UploadResponse
import transport.UploadScheduler

/**
 * One callback object for many call sites: [type] selects the branch, [target] is the captured value
 * that the branch works on.
 */
class DispatchingCallback(@JvmField val target: Any?, @JvmField val type: Int) : InstanceSupplier<Any?>,
    CriticalBlock<Any?>, Transform<Any?, Any?>, AsyncFunction<Any?, Any?>,
    CallbackToFutureAdapter.Resolver<Any?>, TaskContinuation<Any?, Any?>, Deferred.DeferredHandler<Any?>,
    SuccessListener<Any?>, MethodChannel.MethodCallHandler, InstanceFactory,
    KeyEventChannel.EventResponseHandler, CompletionListener<Any?>, ScopeCallback,
    SentryOptions.BeforeSendReplayCallback {

    /**
     * Ignores `lookup` and returns the captured target as a `Service`; a null target comes back as
     * null.
     */
    override fun provide(lookup: Lookup): Any? = target as Service?

    override fun apply(input: Any?): FutureResult<Any?> =
        LifecycleCameraProviderImpl.c(target as ProviderInitializer, input)

    /**
     * Type 10 passes the completer to the `AudioSource` helper; every other type treats the target
     * as an awaitable job.
     */
    override fun attachCompleter(completer: CallbackToFutureAdapter.Completer<Any?>): Any? {
        return when (type) {
            10 -> AudioSource.a(target as AudioSource, completer)
            else -> {
                val job: JobHandle = target as AwaitableValue
                // The bridge links the completer to the job, and registering it as a completion
                // action settles the future when the job finishes; `CallbackToFutureAdapter` uses
                // the returned string only as the future's debug tag.
                val bridge = CompleterBridge(completer, job, 2)
                job.onCompletion(true, CompletionAction(bridge, 1))
                "Deferred.asListenableFuture"
            }
        }
    }

    /**
     * Types 3, 4 and 5 are named; every other value falls through to the `ValueHolder` branch at
     * the end.
     */
    override fun execute(): Any? {
        return when (type) {
            3 -> {
                // The scheduler's metrics store must be the SQLite store, otherwise this cast
                // throws.
                val store = (target as UploadScheduler).metricsStore as SqlEventStore
                val database = store.getDatabase()
                // The delete and the timestamp update share one transaction. If either statement
                // throws, `setTransactionSuccessful` is skipped and `endTransaction` rolls both
                // back, so the counters are never cleared without the upload time also being
                // recorded.
                database.beginTransaction()
                try {
                    database.compileStatement("DELETE FROM log_event_dropped").execute()
                    database.compileStatement(
                        "UPDATE global_log_event_state SET last_metrics_upload_ms=" + store.clock.getTime()
                    ).execute()
                    database.setTransactionSuccessful()
                } finally {
                    database.endTransaction()
                }
                null
            }
            4 -> {
                // The holder starts with an empty list and empty text. The `RowMapper` fills the
                // map and the holder as it reads each dropped-event row, and its result is cast to
                // a `MetricsReport`.
                val store = target as SqlEventStore
                val holder = ValueHolder()
                holder.first = null
                holder.second = ArrayList<Any?>()
                holder.third = null
                holder.text = ""
                val map = HashMap<Any?, Any?>()
                val database = store.getDatabase()
                database.beginTransaction()
                try {
                    val value = SqlEventStore.tryWithCursor(
                        database.rawQuery(
                            "SELECT log_source, reason, events_dropped_count FROM log_event_dropped",
                            arrayOf()
                        ),
                        RowMapper(store, map, holder, 3)
                    ) as MetricsReport
                    database.setTransactionSuccessful()
                    value
                } finally {
                    database.endTransaction()
                }
            }
            5 -> {
                val store = target as SqlEventStore
                // Events older than the configured maximum age are purged. For example, a clock at
                // 100,000,000 ms with a 86,400,000 ms limit gives a cutoff of 13,600,000, and only
                // events with a timestamp strictly below that match.
                val cutoff = store.clock.getTime() - store.config.maxEventAgeMs
                val database = store.getDatabase()
                database.beginTransaction()
                try {
                    val args = arrayOf(cutoff.toString())
                    // Counts are grouped per transport name, so each transport gets one
                    // `MESSAGE_TOO_OLD` drop record carrying its own count.
                    val cursor = database.rawQuery(
                        "SELECT COUNT(*), transport_name FROM events WHERE timestamp_ms < ? GROUP BY transport_name",
                        args
                    )
                    try {
                        while (cursor.moveToNext()) {
                            val count = cursor.getInt(0)
                            val transportName = cursor.getString(1)
                            // Drops are recorded before the delete and in the same transaction, so
                            // the recorded counts and the removed rows commit or roll back
                            // together.
                            store.logDropped(count, DropReason.MESSAGE_TOO_OLD, transportName)
                        }
                    } finally {
                        cursor.close()
                    }
                    // The same cutoff argument selects the same rows that were just counted, and
                    // the number of deleted rows is what this branch returns.
                    val count = database.delete("events", "timestamp_ms < ?", args)
                    database.setTransactionSuccessful()
                    count
                } finally {
                    database.endTransaction()
                }
            }
            else -> {
                // This branch needs `holder.first` to be the store and `holder.second` to be the
                // `DataBundle` used for scheduling.
                val holder = target as ValueHolder
                val database = (holder.first as SqlEventStore).getDatabase()
                database.beginTransaction()
                val contexts = try {
                    // The join with `events` plus `distinct` yields each transport context once,
                    // and only if at least one event still refers to it.
                    val cursor = database.rawQuery(
                        "SELECT distinct t._id, t.backend_name, t.priority, t.extras FROM transport_contexts AS t, events AS e WHERE e.context_id = t._id",
                        arrayOf()
                    )
                    val list = try {
                        val list = ArrayList<SendContext>()
                        while (cursor.moveToNext()) {
                            val builder = SendContext.builder()
                            builder.setName(cursor.getString(1))
                            // The stored integer priority is converted back through
                            // `PriorityCodes.fromInt`.
                            builder.third = PriorityCodes.fromInt(cursor.getInt(2))
                            val extras = cursor.getString(3)
                            // Extras are stored as Base64 text and a null column stays null.
                            // Malformed Base64 makes `decode` throw, which ends the transaction
                            // without marking it successful.
                            builder.second = if (extras == null) null else Base64.decode(extras, Base64.DEFAULT)
                            list.add(builder.build())
                        }
                        list
                    } finally {
                        cursor.close()
                    }
                    database.setTransactionSuccessful()
                    list
                } finally {
                    database.endTransaction()
                }
                // Scheduling runs only after `endTransaction`, outside the transaction, with one
                // call per distinct context.
                for (sendContext in contexts) {
                    (holder.second as DataBundle).schedule(sendContext, 1, false)
                }
                null
            }
        }
    }

    /**
     * Types 16, 17 and 18 go to their own helpers; any other type hands the task to the worker
     * helper with a `TaskSource` target.
     */
    @Suppress("UNCHECKED_CAST")
    override fun then(task: PendingTask<Any?>): Any? {
        return when (type) {
            16 -> SessionReportingCoordinator.b(target as SessionReportingCoordinator, task)
            17 -> Utils.a(target as CountDownLatch, task)
            18 -> CrashlyticsWorker.d(target as Runnable, task)
            else -> CrashlyticsWorker.e(target as TaskSource<Any?>, task)
        }
    }

    /**
     * Type 1 calls a no-argument constructor; every other type allocates the class through
     * `Allocator`.
     */
    override fun construct(): Any? {
        when (type) {
            1 -> {
                val constructor = target as Constructor<*>
                try {
                    return constructor.newInstance()
                } catch (e: InstantiationException) {
                    throw RuntimeException(
                        "Failed to invoke constructor '" + ConstructorHelper.describe(constructor) + "' with no args", e
                    )
                } catch (e: InvocationTargetException) {
                    // The target exception is unwrapped, so the error thrown inside the
                    // constructor becomes the cause instead of the reflection wrapper.
                    throw RuntimeException(
                        "Failed to invoke constructor '" + ConstructorHelper.describe(constructor) + "' with no args",
                        e.cause
                    )
                } catch (e: IllegalAccessException) {
                    throw RuntimeException(
                        "Unexpected IllegalAccessException occurred (Gson 2.13.2). Certain ReflectionAccessFilter features require Java >= 9 to work correctly. If you are not using ReflectionAccessFilter, report this to the Gson maintainers.",
                        e
                    )
                }
            }
            else -> {
                val instanceClass = target as Class<*>
                try {
                    // Any failure from the allocator is rethrown with a message that names the
                    // class.
                    return Allocator.INSTANCE.allocate(instanceClass)
                } catch (e: Exception) {
                    throw RuntimeException(
                        "Unable to create instance of " + instanceClass + ". Registering an InstanceCreator or a TypeAdapter for this type, or adding a no-args constructor may fix this problem.",
                        e
                    )
                }
            }
        }
    }

    /** Posts the gzip-compressed, encoded request body and reads the server's reply. */
    @Throws(IOException::class)
    fun send(request: DataBundle): SendResult {
        // The request bundle is read by position: `first` is the URL, `second` is the batched
        // payload and `third` is an optional API key.
        val backend = target as ReportBackend
        val url = request.first as URL
        val logTag = "TRuntime.CctTransportBackend"
        if (Log.isLoggable(logTag, Log.INFO)) {
            Log.i(logTag, String.format("Making request to: %s", url))
        }
        val connection = url.openConnection() as HttpURLConnection
        // The connect timeout is fixed at 30 seconds, while the read timeout comes from the
        // backend.
        connection.connectTimeout = 30000
        connection.readTimeout = backend.readTimeout
        connection.doOutput = true
        // Redirects are not followed automatically; the codes 301, 302 and 307 are handed back to
        // the caller below.
        connection.instanceFollowRedirects = false
        connection.requestMethod = "POST"
        connection.setRequestProperty("User-Agent", "datatransport/3.3.0 android/")
        connection.setRequestProperty("Content-Encoding", "gzip")
        connection.setRequestProperty("Content-Type", "application/json")
        connection.setRequestProperty("Accept-Encoding", "gzip")
        val apiKey = request.third as String?
        if (apiKey != null) {
            connection.setRequestProperty("X-Goog-Api-Key", apiKey)
        }
        try {
            // The nested `use` blocks close the gzip stream before the connection stream, so the
            // gzip trailer is written before the response is read.
            connection.outputStream.use { connectionStream ->
                GZIPOutputStream(connectionStream).use { gzipStream ->
                    backend.dataEncoder.encode(
                        request.second as BatchedRequest?,
                        BufferedWriter(OutputStreamWriter(gzipStream))
                    )
                }
            }
        } catch (e: ConnectException) {
            Logging.e("CctTransportBackend", "Couldn't open connection, returning with 500", e)
            return SendResult(500, null, 0L)
        } catch (e: UnknownHostException) {
            Logging.e("CctTransportBackend", "Couldn't open connection, returning with 500", e)
            return SendResult(500, null, 0L)
        } catch (e: EncodingException) {
            Logging.e("CctTransportBackend", "Couldn't encode request, returning with 400", e)
            return SendResult(400, null, 0L)
        } catch (e: IOException) {
            Logging.e("CctTransportBackend", "Couldn't encode request, returning with 400", e)
            return SendResult(400, null, 0L)
        }
        // Reading the status code waits for the server's reply. An `IOException` thrown here is
        // not caught and propagates out of `send`.
        val responseCode = connection.responseCode
        if (Log.isLoggable(logTag, Log.INFO)) {
            Log.i(logTag, String.format("Status Code: %d", responseCode))
        }
        Logging.d("CctTransportBackend", "Content-Type: %s", connection.getHeaderField("Content-Type"))
        Logging.d("CctTransportBackend", "Content-Encoding: %s", connection.getHeaderField("Content-Encoding"))
        // Any status other than 200 or a handled redirect returns just the code; for example, 503
        // gives `SendResult(503, null, 0)`.
        if (responseCode != 302 && responseCode != 301 && responseCode != 307) {
            if (responseCode != 200) {
                return SendResult(responseCode, null, 0L)
            }
            connection.inputStream.use { inputStream ->
                val responseStream = if ("gzip" == connection.getHeaderField("Content-Encoding")) {
                    GZIPInputStream(inputStream)
                } else {
                    inputStream
                }
                responseStream.use {
                    // The wait time in a 200 reply is taken from the parsed JSON body.
                    val waitMillis = UploadResponse.fromJson(BufferedReader(InputStreamReader(it))).waitMillis
                    return SendResult(responseCode, null, waitMillis)
                }
            }
        }
        // For 301, 302 and 307, the Location header becomes the result's URL and the wait is zero.
        val location = connection.getHeaderField("Location")
        return SendResult(responseCode, URL(location), 0L)
    }

    /**
     * Passes the replay event, its hint and the captured map to the Flutter helper; under Sentry's
     * before-send contract, a null return drops the event.
     */
    override fun execute(event: SentryReplayEvent, hint: Hint): SentryReplayEvent? =
        SentryFlutter.a(target as Map<*, *>, event, hint)

    /**
     * Type 14 supplies the provider to the native component proxy; every other type gives it to
     * the remote config listener helper.
     */
    override fun handle(provider: Provider<Any?>) {
        when (type) {
            14 -> CrashlyticsNativeComponentDeferredProxy.b(target as CrashlyticsNativeComponentDeferredProxy, provider)
            else -> RemoteConfigDeferredProxy.a(target as CrashlyticsRemoteConfigListener, provider)
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun onComplete(task: PendingTask<Any?>) {
        when (type) {
            23 -> FlutterFirebaseCorePlugin.h(target as GeneratedAndroidFirebaseCore.VoidResult, task)
            else -> FlutterFirebaseCorePlugin.o(target as GeneratedAndroidFirebaseCore.Result<Any?>, task)
        }
    }

    /**
     * Forwards the framework's handled flag unchanged to the keyboard responder callback.
     */
    override fun onFrameworkResponse(isEventHandled: Boolean) {
        (target as KeyboardManager.Responder.OnKeyEventHandledCallback).onKeyEventHandled(isEventHandled)
    }

    /**
     * Only "updateWidget" and "clearData" are handled; every other method gets `notImplemented`.
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        val activity = target as MainActivity
        if (call.method == "updateWidget") {
            val appWidgetManager = AppWidgetManager.getInstance(activity.applicationContext)
            // Looks up the IDs of every placed instance of the planner home-page widget; if there
            // are none, the loop below does nothing but the broadcast is still sent.
            val widgetIds = appWidgetManager.getAppWidgetIds(
                ComponentName(activity.applicationContext, PlannerHomePageWidget::class.java)
            )
            for (widgetId in widgetIds) {
                // Marking the collection view's data as changed makes it reload its items. The
                // `ACTION_APPWIDGET_UPDATE` broadcast that follows, carrying the same IDs, asks
                // the provider to rebuild those widgets.
                appWidgetManager.notifyAppWidgetViewDataChanged(widgetId, R.id.planner_calender_widget)
            }
            val intent = Intent(activity.applicationContext, PlannerHomePageWidget::class.java).apply {
                action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
                putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds)
            }
            activity.sendBroadcast(intent)
            result.success(true)
            return
        }

        if (call.method == "clearData") {
            try {
                // Runs `pm clear` on this app's own package, closes its task's activities and
                // exits the process. If any of these calls throws, the stack trace is printed and
                // success is still reported.
                Runtime.getRuntime().exec("pm clear " + activity.packageName)
                activity.finishAffinity()
                Runtime.getRuntime().exit(0)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            result.success(true)
            return
        }
        result.notImplemented()
    }

    /**
     * Both branches pass the value to the captured `ValueCallback`, so every type behaves the same
     * way here.
     */
    override fun onSuccess(value: Any?) {
        when (type) {
            11 -> (target as ValueCallback).invoke(value)
            else -> (target as ValueCallback).invoke(value)
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun run(scope: IScope) {
        when (type) {
            25 -> SentryGestureListener.c(target as SentryGestureListener, scope)
            26 -> BufferCaptureStrategy.d(target as BufferCaptureStrategy, scope)
            27 -> SessionCaptureStrategy.d(target as SessionCaptureStrategy, scope)
            else -> SentryFlutterReplayRecorder.a(target as Ref.ObjectRef<Any?>, scope)
        }
    }

    /**
     * Type 7 calls the lifecycle camera provider helper with an initializer target; every other
     * type calls the process camera provider helper with a `StateHolder` target.
     */
    override fun transform(input: Any?): Any? {
        return when (type) {
            7 -> LifecycleCameraProvider.Companion.b(target as ProviderInitializer, input)
            else -> ProcessCameraProvider.Companion.a(target as StateHolder, input)
        }
    }
}
