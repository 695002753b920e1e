/*
 * Drives DispatchingCallback, which pairs a target with an integer type, through each interface
 * method it exposes: reflective construction, completer attachment, camera transforms, task
 * continuations, deferred providers, Flutter results and Sentry callbacks. Each check builds a
 * fresh DispatchingCallback and asserts on the returned value or the target's state.
 */
package app.transport.cct

import androidx.camera.video.internal.audio.AudioSource
import androidx.concurrent.futures.CallbackToFutureAdapter.Completer
import callbacks.ValueCallback
import camera.ProviderInitializer
import com.google.firebase.crashlytics.internal.CrashlyticsNativeComponentDeferredProxy
import com.google.firebase.crashlytics.internal.CrashlyticsRemoteConfigListener
import com.google.firebase.crashlytics.internal.common.SessionReportingCoordinator
import components.Lookup
import components.Service
import io.flutter.embedding.android.KeyboardManager.Responder.OnKeyEventHandledCallback
import io.flutter.plugins.firebase.core.GeneratedAndroidFirebaseCore.Result
import io.flutter.plugins.firebase.core.GeneratedAndroidFirebaseCore.VoidResult
import io.sentry.Hint
import io.sentry.Scope
import io.sentry.SentryOptions
import io.sentry.SentryReplayEvent
import io.sentry.android.core.internal.gestures.SentryGestureListener
import io.sentry.android.replay.capture.BufferCaptureStrategy
import io.sentry.android.replay.capture.SessionCaptureStrategy
import io.sentry.protocol.SentryId
import java.io.IOException
import java.util.concurrent.CancellationException
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutionException
import jobs.AwaitableValue
import jobs.StateHolder
import kotlin.jvm.internal.Ref
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tasks.TaskSource

@RunWith(RobolectricTestRunner::class)
class ForwardingTest {
    class Plain

    class Failing {
        init {
            throw IllegalStateException()
        }
    }

    /**
     * Lacks a no-argument constructor and initializes rows to 5, so reading 0 shows that
     * construction skipped the initializer.
     */
    class NoDefault(val size: Int) {
        val rows = 5
    }

    @Test
    fun constructMakesInstances() {
        assertTrue(DispatchingCallback(Plain::class.java.getConstructor(), 1).construct() is Plain)
        // A throwing constructor surfaces as a RuntimeException whose message names the
        // constructor and whose cause is the thrown exception.
        val failed = assertThrows(RuntimeException::class.java) { DispatchingCallback(Failing::class.java.getConstructor(), 1).construct() }
        assertEquals("Failed to invoke constructor '${Failing::class.java.name}()' with no args", failed.message)
        assertTrue(failed.cause is IllegalStateException)
        // Given a class with no usable constructor, construct still returns an instance, with rows
        // left at 0.
        assertEquals(0, (DispatchingCallback(NoDefault::class.java, 0).construct() as NoDefault).rows)
        // An interface cannot be allocated, so construct throws with a message that starts with
        // the interface's class.
        val hint = assertThrows(RuntimeException::class.java) { DispatchingCallback(Runnable::class.java, 0).construct() }
        assertTrue(hint.message!!.startsWith("Unable to create instance of interface java.lang.Runnable."))
        val service = object : Service {}
        assertSame(service, DispatchingCallback(service, 0).provide(object : Lookup {}))
    }

    /**
     * Attaches a new completer through a DispatchingCallback on target and returns it for the
     * checks.
     */
    private fun attach(target: Any?, type: Int = 0) = Completer<Any?>().also { DispatchingCallback(target, type).attachCompleter(it) }

    @Test
    fun futuresFollowTheirSources() {
        val job = AwaitableValue()
        val completer = Completer<Any?>()
        // Attaching to an AwaitableValue returns a descriptive tag; the completer takes the job's
        // value once the job completes.
        assertEquals("Deferred.asListenableFuture", DispatchingCallback(job, 0).attachCompleter(completer))
        job.complete("meal")
        assertEquals("meal", completer.get())
        val failing = AwaitableValue()
        val failed = attach(failing)
        val cause = IOException()
        failing.fail(cause)
        // The job's own failure comes out as the cause of get's ExecutionException.
        assertSame(cause, assertThrows(ExecutionException::class.java) { failed.get() }.cause)
        // The job has already ended, so its completion action runs during attach and cancels the
        // future at once.
        assertTrue(attach(AwaitableValue().apply { fail(CancellationException()) }).isCancelled)
        assertEquals("on", attach(AudioSource("on"), 10).get())

        val initializer = ProviderInitializer()
        // apply stores the input in cameraX and returns a future already completed with it.
        assertEquals("camera", DispatchingCallback(initializer, 0).apply("camera").get())
        assertEquals("camera", initializer.cameraX)
        // Type 7 returns the initializer unchanged; a StateHolder instead receives the input in
        // state and is itself returned.
        assertSame(initializer, DispatchingCallback(initializer, 7).transform("x"))
        val holder = StateHolder()
        assertSame(holder, DispatchingCallback(holder, 0).transform("x"))
        assertEquals("x", holder.state)
    }

    @Test
    fun callbacksReachTheirTargets() {
        // One successful task with result "r", reused for every continuation below.
        val done = TaskSource<Any?>().apply { setResult("r") }.task
        val coordinator = SessionReportingCoordinator()
        // The coordinator counts a sent report only for a successful task and answers whether the
        // task succeeded.
        assertEquals(true, DispatchingCallback(coordinator, 16).then(done))
        assertEquals(1, coordinator.sentReports)
        val latch = CountDownLatch(1)
        DispatchingCallback(latch, 17).then(done)
        assertEquals(0, latch.count)
        val source = TaskSource<Any?>()
        DispatchingCallback(source, 0).then(done)
        assertEquals("r", source.task.result)
        val proxy = CrashlyticsNativeComponentDeferredProxy()
        DispatchingCallback(proxy, 14).handle { "native" }

        // Every later forward appends here, so one assertion checks both the values and their call
        // order.
        val answers = arrayListOf<Any?>(proxy.component)
        DispatchingCallback(Runnable { answers.add("ran") }, 18).then(done)
        DispatchingCallback(CrashlyticsRemoteConfigListener { answers.add(it) }, 0).handle { "config" }
        DispatchingCallback(object : VoidResult {
            override fun success() { answers.add("void") }
            override fun error(error: Throwable?) {}
        }, 23).onComplete(done)
        DispatchingCallback(object : Result<Any?> {
            override fun success(result: Any?) { answers.add(result) }
            override fun error(error: Throwable?) {}
        }, 0).onComplete(done)
        DispatchingCallback(ValueCallback { answers.add(it) }, 11).onSuccess("value")
        DispatchingCallback(OnKeyEventHandledCallback { answers.add(it) }, 0).onFrameworkResponse(true)
        assertEquals(listOf("native", "ran", "config", "void", "r", "value", true), answers)
    }

    @Test
    fun sentryCallbacksFillTheScopeAndEvent() {
        val scope = Scope(SentryOptions())
        // Type 25 sets the scope's screen to the value the listener was built with.
        DispatchingCallback(SentryGestureListener("plan"), 25).run(scope)
        assertEquals("plan", scope.screen)
        val buffered = SentryId()
        DispatchingCallback(BufferCaptureStrategy(buffered), 26).run(scope)
        assertEquals(buffered, scope.replayId)
        val session = SentryId()
        // Buffer and session strategies both write their replay id, so the session id, set last,
        // is what remains.
        DispatchingCallback(SessionCaptureStrategy(session), 27).run(scope)
        assertEquals(session, scope.replayId)
        val ref = Ref.ObjectRef<Any?>()
        // A Ref target receives the scope's current replay id.
        DispatchingCallback(ref, 0).run(scope)
        assertEquals(session, ref.element)
        val event = SentryReplayEvent()
        // A map target tags the replay event with its entry and returns that same event.
        assertSame(event, DispatchingCallback(mapOf("screen" to "plan"), 0).execute(event, Hint()))
        assertEquals("plan", event.getTag("screen"))
    }
}
