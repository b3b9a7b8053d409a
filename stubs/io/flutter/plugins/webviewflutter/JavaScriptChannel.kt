// Stand-in for webview_flutter's JavaScriptChannel, whose R8-named member `a` no served build has:
// `a` keeps the message posted to the channel.
package io.flutter.plugins.webviewflutter

class JavaScriptChannel {
    val messages = ArrayList<String>()

    companion object {
        @JvmStatic
        fun a(channel: JavaScriptChannel, message: String) = channel.messages.add(message)
    }
}
