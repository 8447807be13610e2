package com.oblenix.faceclass.ui

import android.graphics.Bitmap
import android.graphics.ColorSpace
import android.util.DisplayMetrics
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.GraphicsShadowPicker
import org.robolectric.shadows.ShadowLegacyBitmap
import org.robolectric.shadows.ShadowNativeBitmap

/**
 * Robolectric's LEGACY graphics mode leaves Bitmap.createBitmap(DisplayMetrics, ..., ColorSpace) unshadowed, so it
 * returns no bitmap and Compose's vector icons throw when the screen is drawn; this hands it to the shadowed
 * overload without the DisplayMetrics. NATIVE mode keeps Robolectric's own shadow. Registered in robolectric.properties.
 */
@Implements(value = Bitmap::class, shadowPicker = LegacyColorSpaceBitmap.Picker::class, isInAndroidSdk = false)
class LegacyColorSpaceBitmap : ShadowLegacyBitmap() {
    class Picker : GraphicsShadowPicker<Any>(LegacyColorSpaceBitmap::class.java, ShadowNativeBitmap::class.java)

    companion object {
        @JvmStatic
        @Implementation
        fun createBitmap(
            display: DisplayMetrics?, width: Int, height: Int, config: Bitmap.Config, hasAlpha: Boolean, colorSpace: ColorSpace
        ): Bitmap = Bitmap.createBitmap(width, height, config, hasAlpha, colorSpace)
    }
}
