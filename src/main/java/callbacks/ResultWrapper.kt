package callbacks

import io.flutter.plugin.common.MethodChannel

/** A Flutter result handed on to be answered later. */
class ResultWrapper(val result: MethodChannel.Result)
