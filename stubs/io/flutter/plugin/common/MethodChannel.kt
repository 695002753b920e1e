// Stand-in for Flutter's method channels: the messenger hands each channel's calls to its handler.
package io.flutter.plugin.common

class MethodCall(@JvmField val method: String, @JvmField val arguments: Any?)

class BinaryMessenger {
    val handlers = HashMap<String, MethodChannel.MethodCallHandler>()

    /**
     * Calls the channel's handler directly and throws NoSuchElementException for an unregistered
     * channel; Flutter's BinaryMessenger is an interface whose send takes an encoded ByteBuffer,
     * not a MethodCall.
     */
    fun send(channel: String, call: MethodCall, result: MethodChannel.Result) =
        handlers.getValue(channel).onMethodCall(call, result)
}

class MethodChannel(private val messenger: BinaryMessenger, private val name: String) {
    fun setMethodCallHandler(handler: MethodCallHandler) {
        messenger.handlers[name] = handler
    }

    fun interface MethodCallHandler {
        fun onMethodCall(call: MethodCall, result: Result)
    }

    /**
     * Lacks the error method of Flutter's MethodChannel.Result.
     */
    interface Result {
        fun success(result: Any?)

        fun notImplemented()
    }
}
