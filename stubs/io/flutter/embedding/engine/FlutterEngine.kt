// Stand-in for the Flutter engine (the host is not rebuilt): it runs no Dart, it only carries the
// messenger on which an app registers its method channels.
package io.flutter.embedding.engine

import io.flutter.embedding.engine.dart.DartExecutor

class FlutterEngine {
    val dartExecutor = DartExecutor()
}
