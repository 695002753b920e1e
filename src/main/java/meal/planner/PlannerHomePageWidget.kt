/*
 * On each update, gives every listed home-screen widget a fresh RemoteViews from the
 * planner_home_page_widget layout; an empty id array updates nothing.
 */
package meal.planner

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.widget.RemoteViews

class PlannerHomePageWidget : AppWidgetProvider() {
    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        for (appWidgetId in appWidgetIds) {
            appWidgetManager.updateAppWidget(appWidgetId, RemoteViews(context.packageName, R.layout.planner_home_page_widget))
        }
    }
}
