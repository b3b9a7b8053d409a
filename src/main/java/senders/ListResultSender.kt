package senders

import io.flutter.plugin.common.MethodChannel

/** A Flutter result that is answered with a list. */
class ListResultSender(val result: MethodChannel.Result)
