// Stand-in for com.drake.net.convert.NetConverter of the Net HTTP library (not served): turns a
// successful response into the requested type; the default one knows only String.
package com.drake.net.convert

import java.lang.reflect.Type
import okhttp3.Response

interface NetConverter {
    fun <R> onConvert(succeed: Type, response: Response): R?

    companion object {
        val DEFAULT = object : NetConverter {
            override fun <R> onConvert(succeed: Type, response: Response): R? {
                if (succeed != String::class.java) throw IllegalStateException("no converter for $succeed")
                @Suppress("UNCHECKED_CAST")
                return response.body!!.string() as R
            }
        }
    }
}
