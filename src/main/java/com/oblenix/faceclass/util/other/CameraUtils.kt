/*
 * Turns a raw NV21 camera frame into a JPEG, rotates it and hands it back as a Compose
 * ImageBitmap. The frame is first compressed to a JPEG at fileName and then decoded from that
 * file. The decoded bitmap goes through ImageUtil.getRotateBitmap with
 * FacePassManager.cameraRotation before res receives it. If saving is on, the same file is then
 * overwritten with the rotated bitmap. Empty data returns before res is called, and any exception
 * is logged and swallowed.
 */
package com.oblenix.faceclass.util.other

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageFormat
import android.graphics.Rect
import android.graphics.YuvImage
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import com.oblenix.faceclass.util.face.FacePassManager
import com.oblenix.lib_facepass.camera.ImageUtil
import java.io.File
import java.io.FileOutputStream
import timber.log.Timber

object CameraUtils {

    /**
     * 保存拍照后的照片
     * @param data 照片的字节数组
     * @param fileName 保存的文件名
     */
    fun saveTakePic(
        data: ByteArray,
        fileName: String,
        saveFileFlag: Boolean = true,
        res: (ImageBitmap) -> Unit
    ) {
        Timber.e("开始拍照= $fileName ,相片大小 ${data.size} ")

        if (data.isEmpty()) {
            return
        }
        var start = System.currentTimeMillis()

        // The size is fixed at 640x480, so data must be an NV21 buffer of exactly that frame size.
        val image = YuvImage(data, ImageFormat.NV21, 640, 480, null)

        val photo = File(fileName)
        try {
            val stream = FileOutputStream(photo)
            // Quality 50 on the 0 to 100 JPEG scale; this file is only the source for the decode
            // below.
            image.compressToJpeg(Rect(0, 0, image.width, image.height), 50, stream)

            stream.close()


            //翻转等处理
            val bitmap = ImageUtil.getRotateBitmap(
                BitmapFactory.decodeFile(photo.absolutePath),
                FacePassManager.cameraRotation
            )
            res.invoke(bitmap.asImageBitmap())

            // When saveFileFlag is false, the file keeps the unrotated JPEG written above.
            if (!saveFileFlag) {
                Timber.e("本次不进行保存照片")
                return
            }

            // Reopening the same path truncates it, so the rotated JPEG replaces the first one.
            val stream2 = FileOutputStream(photo)
            bitmap?.compress(Bitmap.CompressFormat.JPEG, 50, stream2)
            stream2.close()

            // Measured from start, so the time covers the encode, decode, rotate, callback and
            // second write.
            var time = System.currentTimeMillis() - start
            Timber.e("拍照时间是$time")
            Timber.e("抓拍检测--保存照片成功--$fileName 时间是$time")

        } catch (e: Exception) {
            Timber.e("保存相片错误" + fileName + " ")
            Timber.e("抓拍检测--- 保存相片错误 =  " + fileName + " ")
            Timber.e("抓拍检测--- 保存相片错误 =  " + e.message + " ")

        }



    }



}
