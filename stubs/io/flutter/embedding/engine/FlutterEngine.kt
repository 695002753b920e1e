// Stand-in for Flutter's engine, which holds the messenger of channel calls from Dart.
package io.flutter.embedding.engine

import io.flutter.plugin.common.BinaryMessenger

/**
 * Needs no Context here; Flutter's FlutterEngine constructors all take one.
 */
class FlutterEngine {
    val dartExecutor = DartExecutor()
}

class DartExecutor {
    val binaryMessenger = BinaryMessenger()
}
