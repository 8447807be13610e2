package com.oblenix.lib_facepass.camera

import android.graphics.ImageFormat
import android.hardware.Camera
import android.view.SurfaceHolder
import timber.log.Timber

/**
 * One camera through android.hardware.Camera. Every NV21 preview frame goes to the listener (the
 * face engine) and to the take-pic listener (the frame kept for the attendance photo).
 */
@Suppress("DEPRECATION")
class CameraManager {

    fun interface TakePicCameraListener {
        fun onPictureTaken(data: ByteArray)
    }

    /** The open camera, null when none (a Robolectric run hands frames in through its shadow). */
    var camera: Camera? = null
        private set
    private var preview: CameraPreview? = null
    private var listener: CameraListener? = null
    private var takePicListener: TakePicCameraListener? = null

    private val surfaceCallback = object : SurfaceHolder.Callback {
        override fun surfaceCreated(holder: SurfaceHolder) = showPreview(holder)
        override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}
        override fun surfaceDestroyed(holder: SurfaceHolder) {}
    }

    /**
     * Opens the front-facing camera when front is true (camera id when there is none), else camera
     * id, and starts its preview at width by height, shown turned by rotation degrees. Does nothing
     * while a camera is open.
     */
    fun open(front: Boolean, width: Int, height: Int, id: Int, rotation: Int) {
        if (camera != null) return
        try {
            val c = Camera.open(if (front) frontCameraId() ?: id else id)
            camera = c
            val params = c.parameters
            params.setPreviewSize(width, height)
            params.previewFormat = ImageFormat.NV21
            c.parameters = params
            c.setDisplayOrientation(rotation)
            c.setPreviewCallback { data, cam ->
                listener?.onPictureTaken(data, cam, width, height)
                takePicListener?.onPictureTaken(data)
            }
            preview?.holder?.let { if (it.surface?.isValid == true) c.setPreviewDisplay(it) }
            c.startPreview()
        } catch (e: Exception) {
            Timber.e("打开相机失败 ${e.localizedMessage}")
            release()
        }
    }

    /**
     * Shows the preview in view, once its surface exists.
     */
    fun setPreviewDisplay(view: CameraPreview) {
        preview?.holder?.removeCallback(surfaceCallback)
        preview = view
        view.holder.addCallback(surfaceCallback)
        if (view.holder.surface?.isValid == true) showPreview(view.holder)
    }

    fun setListener(listener: CameraListener?) {
        this.listener = listener
    }

    fun setTakePicListener(listener: TakePicCameraListener?) {
        takePicListener = listener
    }

    fun release() {
        val c = camera ?: return
        camera = null
        c.setPreviewCallback(null)
        c.stopPreview()
        c.release()
    }

    private fun showPreview(holder: SurfaceHolder) {
        try {
            camera?.setPreviewDisplay(holder)
        } catch (e: Exception) {
            Timber.e("相机预览失败 ${e.localizedMessage}")
        }
    }

    private fun frontCameraId(): Int? {
        val info = Camera.CameraInfo()
        return (0 until Camera.getNumberOfCameras()).firstOrNull {
            Camera.getCameraInfo(it, info)
            info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
        }
    }
}
