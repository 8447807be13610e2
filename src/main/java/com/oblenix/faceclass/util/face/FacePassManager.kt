package com.oblenix.faceclass.util.face

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.RectF
import androidx.lifecycle.MutableLiveData
import com.alibaba.ha.adapter.service.tlog.TLogService
import com.oblenix.lib_facepass.camera.CameraListener
import com.oblenix.lib_facepass.camera.CameraPreview
import com.oblenix.lib_facepass.model.FeedFrameModel
import com.oblenix.lib_facepass.view.FaceView
import mcv.facepass.FacePassException
import mcv.facepass.FacePassHandler
import mcv.facepass.types.FacePassConfig
import mcv.facepass.types.FacePassImage
import mcv.facepass.types.FacePassImageType
import mcv.facepass.types.FacePassModel
import timber.log.Timber

/**
 * 人脸识别: the face engine behind its licence. The handler exists only after the licence check
 * succeeded; without it no frame is recognised, the library is empty and no face can be added.
 */
object FacePassManager {
    private const val TAG = "人脸流程"

    /**
     * The face library group every face is bound to.
     */
    private const val GROUP_NAME = "faceclass"

    interface FaceFeedFrameListener {
        fun listener()
    }

    /**
     * True once the licence check succeeded and the handler was created.
     */
    var initSus = false

    /**
     * Degrees the camera picture is turned for display, recognition and the saved photo.
     */
    var cameraRotation = 0

    var cameraView: CameraPreview? = null
    var faceView: FaceView? = null

    /**
     * The face token of each recognised face.
     */
    val faceTokenData = MutableLiveData<String>()

    private var faceFeedFrameListener: FaceFeedFrameListener? = null
    private var handler: FacePassHandler? = null

    fun setFaceFeedFrameListener(listener: FaceFeedFrameListener) {
        faceFeedFrameListener = listener
    }

    /**
     * 初始化SDK并授权; the handler and its group are created only when the licence is granted.
     */
    @Synchronized
    fun init(context: Context) {
        try {
            FacePassAuthManager.initAuth(context) {
                if (handler == null) {
                    val h = FacePassHandler(createConfig(context))
                    if (h.localGroups?.contains(GROUP_NAME) != true) {
                        h.createLocalGroup(GROUP_NAME)
                    }
                    handler = h
                }
                initSus = true
                log("init", "人脸初始化成功")
            }
        } catch (e: Throwable) {
            // A refused engine, or one whose native library cannot be loaded, stays uninitialised.
            log("init", "人脸初始化失败 ${e.localizedMessage}")
        }
    }

    private fun createConfig(context: Context): FacePassConfig {
        val assets = context.assets
        return FacePassConfig().apply {
            livenessEnabled = false
            poseBlurModel = FacePassModel.initModel(assets, "pose_blur.bin")
            searchModel = FacePassModel.initModel(assets, "search.bin")
            detectModel = FacePassModel.initModel(assets, "detect.bin")
            detectRectModel = FacePassModel.initModel(assets, "detect_rect.bin")
            landmarkModel = FacePassModel.initModel(assets, "landmark.bin")
            fileRootPath = context.filesDir.absolutePath
        }
    }

    /**
     * 相机帧: each NV21 frame is fed to the engine; its faces are drawn on faceView and the tokens
     * of recognised faces are posted on faceTokenData.
     */
    val cameraListener = CameraListener { data, _, width, height ->
        val h = handler ?: return@CameraListener
        try {
            val result = h.feedFrame(
                FacePassImage(data, width, height, cameraRotation, FacePassImageType.NV21)
            )
            val faces = result.faceList ?: emptyArray()
            if (faces.isNotEmpty()) {
                faceFeedFrameListener?.listener()
            }
            faceView?.let { view ->
                // The engine gives rectangles in the turned frame; scale them to the view.
                val turned = cameraRotation % 180 != 0
                val sx = view.width.toFloat() / (if (turned) height else width)
                val sy = view.height.toFloat() / (if (turned) width else height)
                view.setFaces(faces.map {
                    FeedFrameModel(
                        RectF(it.rect.left * sx, it.rect.top * sy, it.rect.right * sx, it.rect.bottom * sy),
                        it.trackId.toString()
                    )
                })
            }
            val message = result.message
            if (message != null && message.isNotEmpty()) {
                h.recognize(GROUP_NAME, message)?.forEach {
                    val token = it.faceToken
                    if (token != null && token.isNotEmpty()) {
                        faceTokenData.postValue(String(token))
                    }
                }
            }
        } catch (e: FacePassException) {
            Timber.e("$TAG 识别异常 ${e.localizedMessage}")
        }
    }

    /**
     * 人脸库中所有token; empty without a handler.
     */
    fun findAllToken(): List<String> {
        val h = handler ?: return emptyList()
        return try {
            h.getLocalGroupInfo(GROUP_NAME)?.map { String(it) } ?: emptyList()
        } catch (e: FacePassException) {
            log("findAllToken", "查询人脸失败 ${e.localizedMessage}")
            emptyList()
        }
    }

    /**
     * 删除人脸
     */
    fun delToken(list: List<String>) {
        val h = handler ?: return
        list.forEach {
            try {
                h.deleteFace(it.toByteArray())
            } catch (e: FacePassException) {
                log("delToken", "删除人脸失败 $it ${e.localizedMessage}")
            }
        }
    }

    /**
     * 添加人脸: the image at path joins the library; success gets its token, fail the reason.
     */
    fun addFace(path: String, success: (String) -> Unit, fail: (String) -> Unit) {
        val h = handler
        if (h == null) {
            fail("人脸未激活")
            return
        }
        val bitmap = BitmapFactory.decodeFile(path)
        if (bitmap == null) {
            fail("人脸图片无法读取")
            return
        }
        try {
            val result = h.addFace(bitmap)
            if (result.result != 0 || result.faceToken == null) {
                fail("添加人脸失败,结果:${result.result}")
                return
            }
            h.bindGroup(GROUP_NAME, result.faceToken)
            success(String(result.faceToken))
        } catch (e: FacePassException) {
            fail("添加人脸失败,${e.localizedMessage}")
        }
    }

    fun destroy() {
        handler?.release()
        handler = null
        initSus = false
        cameraView = null
        faceView = null
    }

    private fun log(method: String, msg: String) {
        TLogService.logi(TAG, method, msg)
        Timber.e("$TAG===$method===$msg")
    }
}
