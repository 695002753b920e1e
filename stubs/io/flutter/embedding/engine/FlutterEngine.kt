// Stand-in for Flutter's engine (Flutter's storage is not served here): it holds the messenger
// that carries channel calls from Dart.
package io.flutter.embedding.engine

import io.flutter.plugin.common.BinaryMessenger

class FlutterEngine {
    val dartExecutor = DartExecutor()
}

class DartExecutor {
    val binaryMessenger = BinaryMessenger()
}
