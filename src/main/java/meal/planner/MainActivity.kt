/*
 * Registers a DispatchingCallback as handler of the "meal.planner/widget" method channel once the
 * Flutter engine is configured, so Dart's calls on that channel go to it.
 */
package meal.planner

import app.transport.cct.DispatchingCallback
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel

class MainActivity : FlutterActivity() {
    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        MethodChannel(flutterEngine.dartExecutor.binaryMessenger, "meal.planner/widget")
            .setMethodCallHandler(DispatchingCallback(this, 0))
    }
}
