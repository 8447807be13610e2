package com.oblenix.lib_facepass.camera

import android.content.Context
import android.view.SurfaceView

/**
 * The view the camera preview shows in; CameraManager.setPreviewDisplay attaches it to the camera.
 */
class CameraPreview(context: Context) : SurfaceView(context)
