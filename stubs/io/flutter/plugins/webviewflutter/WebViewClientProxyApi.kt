// Stand-in for webview_flutter's WebViewClientProxyApi.WebViewClientImpl, whose R8-named members `e`
// and `s` no served build has: each keeps the request it is handed.
package io.flutter.plugins.webviewflutter

import android.webkit.ClientCertRequest
import android.webkit.WebResourceRequest
import android.webkit.WebView

class WebViewClientProxyApi {
    class WebViewClientImpl {
        val requests = ArrayList<Any?>()

        companion object {
            @JvmStatic
            fun e(client: WebViewClientImpl?, view: WebView?, request: WebResourceRequest?) {
                client?.requests?.add(request)
            }

            @JvmStatic
            fun s(client: WebViewClientImpl?, view: WebView?, request: ClientCertRequest?) {
                client?.requests?.add(request)
            }
        }
    }
}
