// Stand-in for com.drake.net.request.UrlRequest of the Net HTTP library (not served): a GET
// whose params go into the query string.
package com.drake.net.request

import okhttp3.HttpUrl
import okhttp3.Request

class UrlRequest : BaseRequest() {
    override fun build(url: HttpUrl, builder: Request.Builder) {
        val withQuery = url.newBuilder().apply {
            params.forEach { addQueryParameter(it.first, it.second) }
        }.build()
        builder.url(withQuery).get()
    }
}
