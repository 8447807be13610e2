// Stand-in for com.drake.net.convert.JSONConvert of the Net HTTP library (not served): String
// is returned raw, anything else is parsed by the subclass's parseBody.
package com.drake.net.convert

import java.lang.reflect.Type
import okhttp3.Response

abstract class JSONConvert : NetConverter {
    override fun <R> onConvert(succeed: Type, response: Response): R? {
        val body = response.body!!.string()
        @Suppress("UNCHECKED_CAST")
        return if (succeed == String::class.java) body as R else body.parseBody(succeed)
    }

    abstract fun <R> String.parseBody(succeed: Type): R?
}
