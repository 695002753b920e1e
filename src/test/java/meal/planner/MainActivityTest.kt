/*
 * Starts MainActivity under Robolectric, creates two planner widgets and sends method calls
 * straight through the engine's messenger, collecting what the handler answers.
 */
package meal.planner

import android.appwidget.AppWidgetManager
import android.os.Looper
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Starts the app and sends its widget channel the calls that Dart sends. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val replies = ArrayList<Any?>()
    /**
     * Records each success value, and notImplemented as that string, in call order.
     */
    private val result = object : MethodChannel.Result {
        override fun success(result: Any?) {
            replies.add(result)
        }

        override fun notImplemented() {
            replies.add("notImplemented")
        }
    }

    @Test
    fun answersTheWidgetChannel() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val widgets = shadowOf(AppWidgetManager.getInstance(activity))
        // Makes each update replace the stored views, so a changed view object proves the update
        // ran.
        widgets.setAlwaysRecreateViewsDuringUpdate(true)
        val ids = widgets.createWidgets(PlannerHomePageWidget::class.java, R.layout.planner_home_page_widget, 2)
        val views = ids.map { widgets.getViewFor(it) }
        val messenger = activity.flutterEngine.dartExecutor.binaryMessenger

        messenger.send("meal.planner/widget", MethodCall("updateWidget", null), result)
        // Runs queued main-looper work so the update broadcast and the widget refresh finish
        // before the checks.
        shadowOf(Looper.getMainLooper()).idle()
        // updateWidget sends ACTION_APPWIDGET_UPDATE carrying exactly the ids of the created
        // widgets.
        val broadcast = shadowOf(activity.application).broadcastIntents.last()
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_UPDATE, broadcast.action)
        assertArrayEquals(ids, broadcast.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS))
        // Each widget's views were rebuilt, as PlannerHomePageWidget.onUpdate gives new
        // RemoteViews.
        ids.forEachIndexed { i, id -> assertNotSame(views[i], widgets.getViewFor(id)) }

        messenger.send("meal.planner/widget", MethodCall("clearData", null), result)
        messenger.send("meal.planner/widget", MethodCall("planWeek", null), result)
        // clearData answers true and an unknown method answers notImplemented; the first true is
        // updateWidget's reply.
        assertEquals(listOf(true, true, "notImplemented"), replies)
    }
}
