/*
 * Holds a RectF region paired with a string id as a data class value.
 */
package com.oblenix.lib_facepass.model

import android.graphics.RectF

data class FeedFrameModel(val rect: RectF, val id:String) {
}
