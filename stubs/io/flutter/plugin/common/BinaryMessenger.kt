// Stand-in for the Flutter engine's BinaryMessenger: the channels' handlers by name, the way the
// Dart side's stand-in delivers a call to one of them, and the calls that the app sent to Dart.
package io.flutter.plugin.common

class BinaryMessenger {
    val handlers = HashMap<String, MethodChannel.MethodCallHandler?>()
    val sentToDart = ArrayList<Pair<String, MethodCall>>()

    /** Delivers a call from the Dart side; a channel with no handler answers notImplemented, as in Flutter. */
    fun send(channel: String, call: MethodCall, result: MethodChannel.Result) {
        handlers[channel]?.onMethodCall(call, result) ?: result.notImplemented()
    }
}
