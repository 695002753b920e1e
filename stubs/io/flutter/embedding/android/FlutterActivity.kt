// Stand-in for Flutter's embedding: an Activity that makes an engine for the app to configure.
package io.flutter.embedding.android

import android.app.Activity
import android.os.Bundle
import io.flutter.embedding.engine.FlutterEngine

open class FlutterActivity : Activity() {
    lateinit var flutterEngine: FlutterEngine

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Builds a bare engine with no Context and runs no Dart code, unlike Flutter's activity,
        // which creates its engine through a delegate.
        flutterEngine = FlutterEngine()
        configureFlutterEngine(flutterEngine)
    }

    /**
     * Empty in this stub, while Flutter's FlutterActivity.configureFlutterEngine registers the
     * app's generated plugins.
     */
    open fun configureFlutterEngine(flutterEngine: FlutterEngine) {}
}

class KeyboardManager {
    interface Responder {
        fun interface OnKeyEventHandledCallback {
            fun onKeyEventHandled(isEventHandled: Boolean)
        }
    }
}
