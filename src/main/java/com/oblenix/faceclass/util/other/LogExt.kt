/*
 * Helpers that log a message to both TLogService and Timber, and turn an Int ratio into a
 * percentage floored to one decimal place.
 */
package com.oblenix.faceclass.util.other

import com.alibaba.ha.adapter.service.tlog.TLogService
import java.math.RoundingMode
import java.text.DecimalFormat
import timber.log.Timber

fun aliLog(
    model: String = "默认模块",
    tag: String = "默认TAG",
    msg: String
) {
    TLogService.logi(model, tag, msg)
    Timber.e("hxg===$model===$tag===$msg")
}


/**
 * For example, 1.divideToPercent(3) gives 33.333, which is floored to "33.3" and returned as
 * 33.3f.
 */
fun Int.divideToPercent(divideTo: Int): Float {
    if (divideTo == 0) {
        return 0f
    }

    val df = DecimalFormat("#.#")
    df.roundingMode = RoundingMode.FLOOR
    val result = df.format(this / divideTo.toFloat() * 100)


    return result.toFloat()
}
