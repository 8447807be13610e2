// Stand-in for com.drake.net.request.BodyRequest of the Net HTTP library (not served): a POST
// with a JSON body, or form params, or a multipart body when files are added.
package com.drake.net.request

import java.io.File
import java.net.URLConnection
import okhttp3.FormBody
import okhttp3.HttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody

class BodyRequest : BaseRequest() {
    private var json: String? = null
    private val files = mutableListOf<Pair<String, File>>()

    fun param(name: String, value: File?) {
        if (value != null) files.add(name to value)
    }

    fun json(body: String?) {
        json = body
    }

    override fun build(url: HttpUrl, builder: Request.Builder) {
        val jsonBody = json
        val body = when {
            jsonBody != null -> jsonBody.toRequestBody("application/json; charset=utf-8".toMediaType())
            files.isNotEmpty() -> MultipartBody.Builder().setType(MultipartBody.FORM).apply {
                params.forEach { addFormDataPart(it.first, it.second) }
                files.forEach { (name, file) ->
                    val type = URLConnection.guessContentTypeFromName(file.name) ?: "application/octet-stream"
                    addFormDataPart(name, file.name, file.asRequestBody(type.toMediaType()))
                }
            }.build()
            else -> FormBody.Builder().apply { params.forEach { add(it.first, it.second) } }.build()
        }
        builder.url(url).post(body)
    }
}
