package com.oblenix.lib_facepass.camera

import android.hardware.Camera

/**
 * Receives every preview frame (NV21, width by height) of the camera that CameraManager opened.
 */
fun interface CameraListener {
    fun onPictureTaken(data: ByteArray, camera: Camera, width: Int, height: Int)
}
