package compress

import app.tasks.ResultReplier
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/** One image-compression call from the Dart side, answered once through [ResultReplier]. */
class ImageRequest(
    val call: MethodCall,
    result: MethodChannel.Result?
) : ResultReplier(result)
