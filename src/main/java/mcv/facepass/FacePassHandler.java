/*
 * Wraps a native face-analysis engine behind validated Java entry points: frame tracking, face
 * detection, feature extraction, comparison, search, liveness, age/gender and local face-group
 * management. Each call checks its arguments and then forwards to FacePassNative or
 * FacePassGroupManageNative. The static methods initialize the SDK and drive authorization through
 * FacePassAuth and AuthApi. The constructor needs initSDK to have succeeded and the auth status to
 * pass isAvailable. It stores one native handle in static state shared by every instance, so only
 * one handler can be live until release() clears that handle and its flag; every instance method
 * fails or does nothing while the handle is 0.
 */
package mcv.facepass;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.util.regex.Pattern;

import mcv.facepass.auth.AuthApi.AuthApi;
import mcv.facepass.auth.FacePassAuth;
import mcv.facepass.types.FacePassAddFaceDetectionResult;
import mcv.facepass.types.FacePassAddFaceResult;
import mcv.facepass.types.FacePassAgeGenderResult;
import mcv.facepass.types.FacePassCompareResult;
import mcv.facepass.types.FacePassConfig;
import mcv.facepass.types.FacePassDetectFacesResult;
import mcv.facepass.types.FacePassDetectionResult;
import mcv.facepass.types.FacePassDynamicLocalGroupUpdateInfo;
import mcv.facepass.types.FacePassExtractFeatureResult;
import mcv.facepass.types.FacePassFeature;
import mcv.facepass.types.FacePassFeatureAppendInfo;
import mcv.facepass.types.FacePassGetDynamicGroupImageResult;
import mcv.facepass.types.FacePassImage;
import mcv.facepass.types.FacePassInsertDynamicGroupData;
import mcv.facepass.types.FacePassLivenessResult;
import mcv.facepass.types.FacePassModel;
import mcv.facepass.types.FacePassRecognitionResult;
import mcv.facepass.types.FacePassSearchResult;
import mcv.facepass.types.FacePassTrackOptions;

public class FacePassHandler {
    private static final String DEBUG_TAG = "FacePassHandler";
    /**
     * Set to true only by a successful initSDK call and never cleared here; every auth method and
     * the constructor refuse to run while it is false.
     */
    private static boolean isInitialized = false;
    /**
     * Static, so it is shared by all instances: releasing through one handler zeroes the handle
     * for any other reference, and each instance method checks it for 0 before touching native
     * code.
     */
    private static long nativeHandle = 0;
    /**
     * Blocks a second constructor call while a handle is live; it becomes true only after
     * initHandle returns a non-zero handle, and release() resets it.
     */
    private static boolean isHandleInitialized = false;
    private long intervalMSec;

    /**
     * Returns false before initSDK and when FacePassAuth reports status 0 or 1; any other status
     * counts as available. The constructor uses this gate, so a handler cannot be built until the
     * SDK is initialized and auth status has moved past those two values.
     */
    public static boolean isAvailable() {
        if (!isInitialized) {
            Log.e(DEBUG_TAG, "call initSDK first !!!");
            return false;
        }

        int authstatus = FacePassAuth.getAuthStatus();
        if (authstatus == 0 || authstatus == 1) {
            return false;
        }
        return true;
    }

    /**
     * Forwards straight to native code without checking isInitialized, so it can be called before
     * initSDK.
     */
    public static String getVersion() {
        return FacePassNative.getVersion();
    }

    /**
     * Needs initSDK first. A model is built here only when the modelPath test passes, and it is
     * read through ctx.getAssets(), so the path is relative to the app's assets; otherwise
     * FacePassAuth.authPrepare receives a null model. Returns false when that call fails.
     */
    public static boolean authPrepare(Context ctx, String modelPath) {
        if (!isInitialized) {
            Log.e(DEBUG_TAG, "call initSDK first !!!");
            return false;
        }

        FacePassModel model = null;
        if (modelPath != "") {
            model = FacePassModel.initModel(ctx.getAssets(), modelPath);
        }
        if (!FacePassAuth.authPrepare(ctx, model)) {
            Log.e(DEBUG_TAG, "authPrepare wrong !!!");
            return false;
        }

        return true;
    }

    /**
     * Same as the two-argument overload, except FacePassAuth.authPrepare always receives a null
     * model.
     */
    public static boolean authPrepare(Context ctx) {
        if (!isInitialized) {
            Log.e(DEBUG_TAG, "call initSDK first !!!");
            return false;
        }

        FacePassModel model = null;
        if (!FacePassAuth.authPrepare(ctx, model)) {
            Log.e(DEBUG_TAG, "authPrepare wrong !!!");
            return false;
        }

        return true;
    }

    /**
     * Returns without doing anything before initSDK. When the auth status is 2, which is logged as
     * already authorized, no request is made; any other status passes ip, id, pwd and
     * ignoreExpired to FacePassAuth.getAuth. The method returns nothing, so callers read the
     * outcome later through isAuthorized or isAvailable.
     */
    public static void getAuth(String ip, String id, String pwd, boolean ignoreExpired) {
        if (!isInitialized) {
            Log.e(DEBUG_TAG, "call initSDK first !!!");
            return;
        }

        int authstatus = FacePassAuth.getAuthStatus();
        if (authstatus == 2) {
            Log.d(DEBUG_TAG, "already authorized");
            return;
        }

        FacePassAuth.getAuth(ip, id, pwd, ignoreExpired);
    }

    /**
     * Same flow as the four-argument getAuth, with ignoreExpired fixed to false.
     */
    public static void getAuth(String ip, String id, String pwd) {
        if (!isInitialized) {
            Log.e(DEBUG_TAG, "call initSDK first !!!");
            return;
        }

        int authstatus = FacePassAuth.getAuthStatus();
        if (authstatus == 2) {
            Log.d(DEBUG_TAG, "already authorized");
            return;
        }

        boolean ignoreExpired = false;
        FacePassAuth.getAuth(ip, id, pwd, ignoreExpired);
    }

    /**
     * Requires initSDK and then hands the request to AuthApi with a null model; the result arrives
     * only through authDeviceCallBack. Before init it returns silently, so the callback is never
     * called.
     */
    public static void authDevice(
            Context ctx,
            String url,
            String deviceId,
            AuthApi.AuthDeviceCallBack authDeviceCallBack
    ) {
        if (!isInitialized) {
            Log.e(DEBUG_TAG, "call initSDK first !!!");
            return;
        }

        AuthApi.authDevice(ctx, url, deviceId, null, authDeviceCallBack);
    }

    /**
     * Like the callback-only authDevice, but builds a model from the app assets at modelPath when
     * the path test passes; otherwise a null model goes to AuthApi.authDevice.
     */
    public static void authDevice(
            Context ctx,
            String url,
            String deviceId,
            String modelPath,
            AuthApi.AuthDeviceCallBack authDeviceCallBack
    ) {
        if (!isInitialized) {
            Log.e(DEBUG_TAG, "call initSDK first !!!");
            return;
        }

        FacePassModel model = null;
        if (modelPath != "")
            model = FacePassModel.initModel(ctx.getAssets(), modelPath);
        AuthApi.authDevice(ctx, url, deviceId, model, authDeviceCallBack);
    }

    /**
     * Returns false before initSDK; otherwise returns whatever AuthApi.authCheck reports.
     */
    public static boolean authCheck() {
        if (!isInitialized) {
            Log.e(DEBUG_TAG, "call initSDK first !!!");
            return false;
        }

        return AuthApi.authCheck();
    }

    /**
     * Uses the same status test as isAvailable: false before initSDK or when the status is 0 or 1,
     * true for any other value.
     */
    public static boolean isAuthorized() {
        if (!isInitialized) {
            Log.e(DEBUG_TAG, "call initSDK first !!!");
            return false;
        }

        int authstatus = FacePassAuth.getAuthStatus();

        if (authstatus == 0
            || authstatus == 1) {
            return false;
        }
        return true;
    }

    /**
     * Idempotent: once a call succeeds, later calls do nothing, so the first successful context
     * and prefix are the ones used. A failure only logs and leaves isInitialized false, which lets
     * the caller retry. This overload passes an empty prefix.
     */
    public static void initSDK(Context context) {
        if (!isInitialized) {
            if (FacePassNative.initSDK(context, "")) {
                Log.d(DEBUG_TAG, "initSDK success");
                isInitialized = true;
            } else {
                Log.e(DEBUG_TAG, "initSDK failed!");
            }
        }
    }

    /**
     * Same as initSDK(Context), but passes devIdPrefix through to the native init.
     */
    public static void initSDK(Context context, String devIdPrefix) {
        if (!isInitialized) {
            if (FacePassNative.initSDK(context, devIdPrefix)) {
                Log.d(DEBUG_TAG, "initSDK success");
                isInitialized = true;
            } else {
                Log.e(DEBUG_TAG, "initSDK failed!");
            }
        }
    }

    /**
     * Checks run in a fixed order: a live handle, then config validity through isInvalidParams,
     * then isAvailable, then native creation. So a duplicate construction fails with the duplicate
     * message even when the config is also bad.
     */
    public FacePassHandler(FacePassConfig config) throws FacePassException {
        if (isHandleInitialized) {
            throw new FacePassException("FacePassHandler dulplicated initialization");
        }

        if (config == null || config.isInvalidParams()) {
            throw new FacePassException("config is invalid!");
        }

        if (!isAvailable()) {
            throw new FacePassException("need initSDK first or auth");
        }

        // If initHandle returns 0, the exception leaves isHandleInitialized false, so a later
        // constructor call may try again.
        nativeHandle = FacePassNative.initHandle(config);
        if (nativeHandle == 0) {
            throw new FacePassException("FacePassHandler initHandle error");
        }
        isHandleInitialized = true;
    }

    /**
     * Sends one prebuilt FacePassImage to the tracker. The size check is inclusive: a 50x50 image
     * passes, while 49x480 throws before any native call.
     */
    public FacePassDetectionResult feedFrame(FacePassImage rgbImage)
            throws FacePassException {

        if (nativeHandle == 0) {
            throw new FacePassException("nativeHandle is null!");
        }

        if (rgbImage == null) {
            throw new FacePassException("input image is null!");
        }

        if (rgbImage.width < 50 || rgbImage.height < 50) {
            throw new FacePassException("input image is small!");
        }

        return FacePassNative.feedFrame(nativeHandle, rgbImage);
    }

    /**
     * Returns the native feature-version string. Like every instance method, it throws once
     * release() has zeroed the handle.
     */
    public String getFeatureVersion() throws FacePassException {
        if (nativeHandle == 0) {
            throw new FacePassException("nativeHandle is null!");
        }

        return FacePassNative.getFeatureVersion(nativeHandle);
    }
    /**
     * 帧生命周期接口，将帧数据传入算法。<br>
     * 输入图片尺寸不能小于50*50。
     *
     * @param bmpImage 图片像素
     * @param rotation 待处理图像的方向与x轴方向的夹角，只能为0/90/180/270 四个值调用
     * @return 追踪或识别结果
     */
    public FacePassDetectionResult feedFrame(Bitmap bmpImage, int rotation) throws FacePassException {

        if (nativeHandle == 0) {
            throw new FacePassException("nativeHandle is null!");
        }

        // Rotation is checked before the null test, so a null bitmap with rotation 45 throws
        // "unsupported rotation!" rather than the null-image message.
        if (rotation != 0 && rotation != 90 && rotation != 180 && rotation != 270) {
            Log.e(DEBUG_TAG, "unsupported rotation = " + rotation);
            throw new FacePassException("unsupported rotation!");
        }

        if (bmpImage == null) {
            throw new FacePassException("input BMPImage is null!");
        }

        int width = bmpImage.getWidth();
        int height = bmpImage.getHeight();

        if (width < 50 || height < 50) {
            throw new FacePassException("input BMPImage is small!");
        }
        // One int per pixel: a 640x480 bitmap gives 307200 entries, which the native call reads as
        // a packed array of that width and height.
        int[] pixArray = new int[width * height];

        // Offset 0 and stride equal to width make the rows contiguous, so row y starts at index
        // y*width and the native side can walk the buffer as width*height.
        bmpImage.getPixels(pixArray, 0, width, 0, 0, width, height);

        return FacePassNative.feedFrame(nativeHandle, pixArray, width, height, rotation);
    }

    /**
     * Dual-camera variant: both images must be non-null and at least 50x50 each, otherwise nothing
     * reaches native code.
     */
    public FacePassDetectionResult feedFrameRGBIR(FacePassImage rgbImage, FacePassImage irImage)
            throws FacePassException {

        if (nativeHandle == 0) {
            throw new FacePassException("nativeHandle is null!");
        }

        if (rgbImage == null || irImage == null) {
            throw new FacePassException("input image is null!");
        }

        // Each image is checked on its own, so RGB and IR frames may have different sizes as long
        // as each side is at least 50.
        if (rgbImage.width < 50 || rgbImage.height < 50 ||
            irImage.width < 50 || irImage.height < 50) {
            throw new FacePassException("input image is small!");
        }

        return FacePassNative.feedFrameRGBIR(nativeHandle, rgbImage, irImage);
    }

    /**
     * Bitmap form of feedFrameRGBIR; each bitmap carries its own rotation, and both must be one of
     * 0, 90, 180 or 270.
     */
    public FacePassDetectionResult feedFrameRGBIR(Bitmap rgbImage, int rotationRGB, Bitmap irImage, int rotationIR)
            throws FacePassException {
        if (nativeHandle == 0) {
            throw new FacePassException("nativeHandle is null!");
        }

        // If either rotation is invalid, both values are logged and the call throws before the
        // bitmaps are null-checked.
        if (!(rotationRGB == 0 || rotationRGB == 90 || rotationRGB == 180 || rotationRGB == 270) ||
            !(rotationIR == 0 || rotationIR == 90  || rotationIR == 180 || rotationIR == 270)) {
            Log.e(DEBUG_TAG, "unsupported rotationRGB = " + rotationRGB +
                    " rotationIR = " + rotationIR);
            throw new FacePassException("unsupported rotation!");
        }

        if (rgbImage == null || irImage == null) {
            throw new FacePassException("input BMPImage is null!");
        }

        int widthRGB = rgbImage.getWidth();
        int heightRGB = rgbImage.getHeight();
        int widthIR = irImage.getWidth();
        int heightIR = irImage.getHeight();

        if (widthRGB < 50 || heightRGB < 50 ||
            widthIR < 50 || heightIR < 50) {
            throw new FacePassException("input BMPImage is small!");
        }
        // The buffers are sized from each bitmap's own dimensions, so a 640x480 RGB frame and a
        // 320x240 IR frame give 307200 and 76800 ints, each sent with its own width, height and
        // rotation.
        int[] pixArrayRGB = new int[widthRGB * heightRGB];
        int[] pixArrayIR = new int[widthIR * heightIR];

        rgbImage.getPixels(pixArrayRGB, 0, widthRGB, 0, 0, widthRGB, heightRGB);
        irImage.getPixels(pixArrayIR, 0, widthIR, 0, 0, widthIR, heightIR);

        return FacePassNative.feedFrameRGBIR(nativeHandle, pixArrayRGB, widthRGB, heightRGB, rotationRGB,
                pixArrayIR, widthIR, heightIR, rotationIR);
    }

    /**
     * 添加人脸图片人脸检测接口 <br>
     * 输入图片尺寸不能小于50*50。<br>
     *
     * @param rgbImage 输入图片
     * @return 人脸检测结果
     */
    public FacePassAddFaceDetectionResult addFaceDetect(FacePassImage rgbImage) throws FacePassException {
        if (nativeHandle == 0) {
            throw new FacePassException("nativeHandle is null!");
        }

        if (rgbImage == null) {
            throw new FacePassException("input image is null");
        }

        if (rgbImage.width < 50 || rgbImage.height < 50) {
            throw new FacePassException("input image is small!");
        }

        // Runs the detection used before adding a face, and sizes are checked against the same
        // 50-pixel minimum as feedFrame.
        return FacePassNative.addFaceDetect(nativeHandle, rgbImage);
    }

    /**
     * 添加人脸图片人脸检测接口 <br>
     * 输入图片尺寸不能小于50*50。<br>
     *
     * @param bmpImage 图片像素
     * @param rotation 待处理图像的方向与x轴方向的夹角，只能为0/90/180/270 四个值调用
     * @return 人脸检测结果
     */

    public FacePassAddFaceDetectionResult addFaceDetect(Bitmap bmpImage, int rotation) throws FacePassException {

        if (nativeHandle == 0) {
            throw new FacePassException("nativeHandle is null!");
        }

        if (rotation != 0 && rotation != 90 && rotation != 180 && rotation != 270) {
            Log.e(DEBUG_TAG, "unsupported rotation = " + rotation);
            throw new FacePassException("unsupported rotation!");
        }

        if (bmpImage == null) {
            throw new FacePassException("input BMPImage is null!");
        }

        int width = bmpImage.getWidth();
        int height = bmpImage.getHeight();

        if (width < 50 || height < 50) {
            throw new FacePassException("input BMPImage is small!");
        }
        // Pixels are copied exactly as in feedFrame(Bitmap, int); only the native target differs.
        int[] pixArray = new int[width * height];

        bmpImage.getPixels(pixArray, 0, width, 0, 0, width, height);

        return FacePassNative.addFaceDetect(nativeHandle, pixArray, width, height, rotation);

    }

    /**
     * 人脸检测
     *
     * @param rgbImage 输入人脸图片
     * @return 图片中的人脸信息
     */

    public FacePassDetectFacesResult detectFaces(FacePassImage rgbImage) throws FacePassException {
        if (nativeHandle == 0) {
            throw new FacePassException("nativeHandle is null!");
        }
        if (rgbImage == null) {
            throw new FacePassException("input image is null!");
        }

        if (rgbImage.width < 50 || rgbImage.height < 50) {
            throw new FacePassException("input image is small!");
        }
        // Plain detection on a FacePassImage, checked for null and the 50-pixel minimum first.
        return FacePassNative.detectFaces(nativeHandle, rgbImage);
    }

    /**
     * 人脸检测
     *
     * @param bmpImage,rotation,
     * @return 图片中的人脸信息
     */

    public FacePassDetectFacesResult detectFaces(Bitmap bmpImage, int rotation) throws FacePassException {
        if (nativeHandle == 0) {
            throw new FacePassException("nativeHandle is null!");
        }

        if (rotation != 0 && rotation != 90 && rotation != 180 && rotation != 270) {
            Log.e(DEBUG_TAG, "unsupported rotation = " + rotation);
            throw new FacePassException("unsupported rotation!");
        }

        if (bmpImage == null) {
            throw new FacePassException("input BMPImage is null!");
        }

        int width = bmpImage.getWidth();
        int height = bmpImage.getHeight();

        if (width < 50 || height < 50) {
            throw new FacePassException("input BMPImage is small!");
        }
        int[] pixArray = new int[width * height];
        bmpImage.getPixels(pixArray, 0, width, 0, 0, width, height);

        // Same validation and pixel copy as the other Bitmap paths, with rotation passed through
        // unchanged.
        return FacePassNative.detectFaces(nativeHandle, pixArray, width, height, rotation);
    }

    /**
     * 设置辨识时候使用的配置参数
     *
     * @param config 输入参数，包括阈值
     */
    public boolean setConfig(FacePassConfig config)
            throws FacePassException {
        if (nativeHandle == 0) {
            throw new FacePassException("nativeHandle is null!");
        }
        // Only isInvalidThresholdParams is checked here, a narrower test than the constructor's
        // isInvalidParams; the native return value is passed back to the caller.
        if (config == null || config.isInvalidThresholdParams()) {
            throw new FacePassException("config is invalid!");
        }

        return FacePassNative.setConfig(nativeHandle, config);
    }

    /**
     * 设置添加图片时候使用的配置参数
     *
     * @param config 输入参数，包括阈值
     */
    public boolean setAddFaceConfig(FacePassConfig config)
            throws FacePassException {
        // Sets the configuration used when adding faces, which is kept apart from the recognition
        // configuration set by setConfig.
        if (nativeHandle == 0) {
            throw new FacePassException("nativeHandle is null!");
        }
        if (config == null || config.isInvalidThresholdParams()) {
            throw new FacePassException("config is invalid!");
        }

        return FacePassNative.setAddFaceConfig(nativeHandle, config);

    }

    /**
     * 重置算法内部状态
     */
    public void reset() {
        // Logs and returns instead of throwing when there is no handle, so calling reset after
        // release is harmless.
        if (nativeHandle == 0) {
            Log.e(DEBUG_TAG, "nativeHandle is null!");
            return;
        }

        FacePassNative.reset(nativeHandle);
    }

    /**
     * 获取算法辨识参数配置
     *
     * @return 辨识参数配置
     */
    public FacePassConfig getConfig()
            throws FacePassException {
        // Reads the recognition configuration back from native code.
        if (nativeHandle == 0) {
            throw new FacePassException("nativeHandle is null!");
        }

        return FacePassNative.getConfig(nativeHandle);
    }

    /**
     * 获取算法添加参数配置
     *
     * @return 添加参数配置
     */
    public FacePassConfig getAddFaceConfig()
            throws FacePassException {
        // Reads the add-face configuration, the counterpart of setAddFaceConfig.
        if (nativeHandle == 0) {
            throw new FacePassException("nativeHandle is null!");
        }

        return FacePassNative.getAddFaceConfig(nativeHandle);
    }

    /**
     * 释放算法资源
     */
    public void release() {
        // A second call, or a call with no handle, only logs. This is one of the few instance
        // methods that does not throw.
        if (nativeHandle == 0) {
            Log.e(DEBUG_TAG, "nativeHandle is null!");
            return;
        }

        // The handle is copied and the shared field is zeroed before the native release, so
        // instance calls made after this point hit the 0 check instead of using a freed handle.
        long handle = nativeHandle;
        nativeHandle = 0;
        FacePassNative.release(handle);
        // Cleared last, so a new FacePassHandler may be built only after the native release has
        // returned.
        isHandleInitialized = false;
    }

    /**
     * Matches faceToken against the named group with no track options; groupName itself is not
     * validated here.
     */
    public FacePassRecognitionResult[] recognize(String groupName, byte[] faceToken)
            throws FacePassException {

        if (nativeHandle == 0) {
            throw new FacePassException("nativeHandle is null!");
        }

        if (faceToken == null) {
            throw new FacePassException("input message is null!");
        }

        // null stands for "no track options"; the overload below passes the caller's array
        // instead.
        return FacePassNative.recognize(nativeHandle, groupName, faceToken, null);
    }

    public FacePassRecognitionResult[] recognize(String groupName, byte[] faceToken, FacePassTrackOptions[] trackOptions)
            throws FacePassException {

        if (nativeHandle == 0) {
            throw new FacePassException("nativeHandle is null!");
        }

        if (faceToken == null) {
            throw new FacePassException("input message is null!");
        }

        return FacePassNative.recognize(nativeHandle, groupName, faceToken, trackOptions);
    }

    /**
     * Matches faceToken against a caller-supplied feature array instead of a stored group, which
     * gives a two-dimensional result.
     */
    public FacePassRecognitionResult[][] recognize(FacePassFeature[] featureArray, byte[] faceToken)
            throws FacePassException {

        if (nativeHandle == 0) {
            throw new FacePassException("nativeHandle is null!");
        }

        if (faceToken == null) {
            throw new FacePassException("input message is null!");
        }

        // faceToken is checked before featureArray, so when both are null the message is the
        // faceToken one.
        if (featureArray == null) {
            throw new FacePassException("input FacePassFeature is null!");
        }

        return FacePassNative.recognize(nativeHandle, featureArray, faceToken, null);
    }

    public FacePassRecognitionResult[][] recognize(FacePassFeature[] featureArray, byte[] faceToken, FacePassTrackOptions[] trackOptions)
            throws FacePassException {

        if (nativeHandle == 0) {
            throw new FacePassException("nativeHandle is null!");
        }

        if (faceToken == null) {
            throw new FacePassException("input message is null!");
        }

        if (featureArray == null) {
            throw new FacePassException("input FacePassFeature is null!");
        }

        return FacePassNative.recognize(nativeHandle, featureArray, faceToken, trackOptions);
    }

    /**
     * Top-K form: returns up to candidateNum candidates in a two-dimensional array.
     */
    public FacePassRecognitionResult[][] recognize(String groupName, byte[] message, int candidateNum)
            throws FacePassException {
        if (nativeHandle == 0) {
            throw new FacePassException("nativeHandle is null!");
        }

        if (message == null) {
            throw new FacePassException("input message is null!");
        }

        // Zero or negative is rejected before the native call, so candidateNum 0 throws while 1
        // returns at most one candidate.
        if (candidateNum <= 0) {
            throw new FacePassException("topK should be greater than zero !");
        }

        return FacePassNative.recognize(nativeHandle, groupName, message, candidateNum, null);
    }

    /**
     * Same as the top-K recognize, with track options forwarded.
     */
    public FacePassRecognitionResult[][] recognize(String groupName, byte[] message, int candidateNum, FacePassTrackOptions[] trackOptions)
            throws FacePassException {
        if (nativeHandle == 0) {
            throw new FacePassException("nativeHandle is null!");
        }

        if (message == null) {
            throw new FacePassException("input message is null!");
        }

        if (candidateNum <= 0) {
            throw new FacePassException("topK should be greater than zero !");
        }

        return FacePassNative.recognize(nativeHandle, groupName, message, candidateNum, trackOptions);
    }

    /**
     * Needs only a live handle; no other input is checked.
     */
    public FacePassGetDynamicGroupImageResult getDynamicGroupImage()
            throws FacePassException {

        if (nativeHandle == 0) {
            throw new FacePassException("nativeHandle is null!");
        }

        return FacePassNative.getDynamicGroupImage(nativeHandle);
    }


    /**
     * Liveness on the message bytes, forwarded with null track options.
     */
    public FacePassLivenessResult[] livenessClassify(byte[] message)
            throws FacePassException {

        if (nativeHandle == 0) {
            throw new FacePassException("nativeHandle is null!");
        }

        if (message == null) {
            throw new FacePassException("input message is null!");
        }

        return FacePassNative.livenessClassify(nativeHandle, message, null);
    }


    /**
     * Same as the one-argument livenessClassify, with trackOptions passed through, and those may
     * be null.
     */
    public FacePassLivenessResult[] livenessClassify(byte[] message, FacePassTrackOptions[] trackOptions)
            throws FacePassException {

        if (nativeHandle == 0) {
            throw new FacePassException("nativeHandle is null!");
        }

        if (message == null) {
            throw new FacePassException("input message is null!");
        }

        return FacePassNative.livenessClassify(nativeHandle, message, trackOptions);
    }


    /**
     * The name must be non-empty and match the pattern in full, because matches() requires the
     * whole string to fit.
     */
    public boolean createLocalGroup(String group_name) throws FacePassException {
        if (nativeHandle == 0) {
            throw new FacePassException("nativeHandle is null!");
        }

        if(TextUtils.isEmpty(group_name)) {
            throw new FacePassException("group name is null");
        }
        // Allows 4 to 16 characters from letters, digits, underscore and hyphen: "cam_01" passes,
        // "abc" is too short, and "my group" fails on the space.
        if(!Pattern.compile("^[a-zA-Z0-9_-]{4,16}").matcher(group_name).matches()) {
            throw new FacePassException("group name format invalid");
        }

        return FacePassGroupManageNative.createLocalGroup(nativeHandle, group_name);
    }

    /**
     * Same name rules as createLocalGroup; returns the native int status unchanged.
     */
    public int initLocalGroup(String group_name) throws FacePassException {
        if (nativeHandle == 0) {
            throw new FacePassException("nativeHandle is null!");
        }

        if(TextUtils.isEmpty(group_name)) {
            throw new FacePassException("group name is null");
        }
        if(!Pattern.compile("^[a-zA-Z0-9_-]{4,16}").matcher(group_name).matches()) {
            throw new FacePassException("group name format invalid");
        }

        return FacePassGroupManageNative.initLocalGroup(nativeHandle, group_name);
    }


    /**
     * Only emptiness is checked, not the name pattern, so names that createLocalGroup would refuse
     * still reach native code.
     */
    public boolean deleteLocalGroup(String group_name)
            throws FacePassException {
        if (nativeHandle == 0) {
            throw new FacePassException("nativeHandle is null!");
        }

        if(TextUtils.isEmpty(group_name)) {
            throw new FacePassException("group name is null");
        }

        return FacePassGroupManageNative.deleteLocalGroup(nativeHandle, group_name);
    }

    /**
     * Passes null as the token, unlike the overload below, which requires a non-empty token.
     */
    public boolean resetDynamicLocalGroup() throws FacePassException {
        if (nativeHandle == 0) {
            throw new FacePassException("nativeHandle is null!");
        }

        return FacePassGroupManageNative.resetDynamicLocalGroup(nativeHandle, null);
    }

    /**
     * Rejects both null and zero-length tokens before the native reset.
     */
    public boolean resetDynamicLocalGroup(byte[] faceToken) throws FacePassException {
        if (nativeHandle == 0) {
            throw new FacePassException("nativeHandle is null!");
        }

        if(faceToken == null || faceToken.length == 0) {
            throw new FacePassException("faceToken is null!");
        }

        return FacePassGroupManageNative.resetDynamicLocalGroup(nativeHandle, faceToken);
    }

    /**
     * Forwards with only the handle check; the native return value is passed back.
     */
    public boolean clearAllGroupsAndFaces()
            throws FacePassException {
        if (nativeHandle == 0) {
            throw new FacePassException("nativeHandle is null!");
        }

        return FacePassGroupManageNative.clearAllGroupsAndFaces(nativeHandle);
    }

    /**
     * Returns the group names from native code as they come back.
     */
    public String[] getLocalGroups()
            throws FacePassException {
        if (nativeHandle == 0) {
            throw new FacePassException("nativeHandle is null!");
        }

        return FacePassGroupManageNative.getLocalGroups(nativeHandle);
    }

    /**
     * Adds a face from a FacePassImage after the null and 50-pixel checks, and returns the native
     * add result.
     */
    public FacePassAddFaceResult addFace(
            FacePassImage rgbImage) throws FacePassException {

        if (nativeHandle == 0) {
            throw new FacePassException("nativeHandle is null!");
        }

        if (rgbImage == null) {
            throw new FacePassException("input image is null!");
        }

        if (rgbImage.width < 50 || rgbImage.height < 50) {
            throw new FacePassException("input image is small!");
        }

        return FacePassGroupManageNative.addFace(nativeHandle, rgbImage);
    }

    /**
     * Bitmap form without a rotation parameter: the pixels are sent with rotation 0.
     */
    public FacePassAddFaceResult addFace(Bitmap bmpImage)
            throws FacePassException {

        if (nativeHandle == 0) {
            throw new FacePassException("nativeHandle is null!");
        }

        if (bmpImage == null) {
            throw new FacePassException("input BMPImage is null!");
        }

        int width = bmpImage.getWidth();
        int height = bmpImage.getHeight();

        if (width < 50 || height < 50) {
            throw new FacePassException("input BMPImage is small!");
        }
        int[] pixArray = new int[width * height];

        bmpImage.getPixels(pixArray, 0, width, 0, 0, width, height);

        return FacePassGroupManageNative.addFace(nativeHandle, pixArray, width, height, 0);

    }

    /**
     * Like addFace(Bitmap), but rotation is checked first and passed through.
     */
    public FacePassAddFaceResult addFace(Bitmap bmpImage, int rotation)
            throws FacePassException {

        if (nativeHandle == 0) {
            throw new FacePassException("nativeHandle is null!");
        }

        if (rotation != 0 && rotation != 90 && rotation != 180 && rotation != 270) {
            Log.e(DEBUG_TAG, "unsupported rotation = " + rotation);
            throw new FacePassException("unsupported rotation!");
        }

        if (bmpImage == null) {
            throw new FacePassException("input BMPImage is null!");
        }

        int width = bmpImage.getWidth();
        int height = bmpImage.getHeight();

        if (width < 50 || height < 50) {
            throw new FacePassException("input BMPImage is small!");
        }
        int[] pixArray = new int[width * height];

        bmpImage.getPixels(pixArray, 0, width, 0, 0, width, height);

        return FacePassGroupManageNative.addFace(nativeHandle, pixArray, width, height, rotation);
    }

    /**
     * Empty and null tokens are both rejected; the boolean comes from native code.
     */
    public boolean deleteFace(byte[] faceToken)
            throws FacePassException {
        if (nativeHandle == 0) {
            throw new FacePassException("nativeHandle is null!");
        }

        if (faceToken == null || faceToken.length == 0) {
            throw new FacePassException("faceToken is null!");
        }

        return FacePassGroupManageNative.deleteFace(nativeHandle, faceToken);
    }

    /**
     * Native code returns a file path for the token; this method checks the path and loads it into
     * a Bitmap.
     */
    public Bitmap getFaceImage(byte[] faceToken)
            throws FacePassException {

        if (nativeHandle == 0) {
            throw new FacePassException("nativeHandle is null!");
        }

        if (faceToken == null || faceToken.length == 0) {
            throw new FacePassException("faceToken is null!");
        }

        String imagePath = FacePassGroupManageNative.getFaceImage(nativeHandle, faceToken);
        // An empty or null path and a missing file both throw the same "not exist" message, so
        // callers cannot tell the two cases apart.
        if(TextUtils.isEmpty(imagePath)) {
            throw new FacePassException("Face Image is not exist!");
        }

        File imageFile = new File(imagePath);

        if(!imageFile.exists()) {
            throw new FacePassException("Face Image is not exist!");
        }

        // BitmapFactory.decodeFile returns null when the file cannot be decoded, so an existing
        // but unreadable file gives null, not an exception.
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
        return bitmap;
    }

    /**
     * Unlike getFaceImage, no empty-path or file-existence check is made; the native string is
     * returned as is.
     */
    public String getFaceImagePath(byte[] faceToken)
            throws FacePassException {

        if (nativeHandle == 0) {
            throw new FacePassException("nativeHandle is null!");
        }

        if (faceToken == null || faceToken.length == 0) {
            throw new FacePassException("faceToken is null!");
        }

        return FacePassGroupManageNative.getFaceImage(nativeHandle, faceToken);
    }

    /**
     * Returns the stored feature bytes for a token after the token checks.
     */
    public byte[] getFeatureByFaceToken(byte[] faceToken)
            throws FacePassException {

        if (nativeHandle == 0) {
            throw new FacePassException("nativeHandle is null!");
        }

        if (faceToken == null || faceToken.length == 0) {
            throw new FacePassException("faceToken is null!");
        }

        return FacePassGroupManageNative.getFeatureByFaceToken(nativeHandle, faceToken);
    }

    /**
     * Only emptiness is checked on group_name; the 4–16 character pattern used at group creation
     * is not applied here.
     */
    public boolean bindGroup(String group_name, byte[] faceToken)
            throws FacePassException {

        if (nativeHandle == 0) {
            throw new FacePassException("nativeHandle is null!");
        }

        if (TextUtils.isEmpty(group_name)) {
            throw new FacePassException("groupName is empty!");
        }

        if (faceToken == null || faceToken.length == 0) {
            throw new FacePassException("faceToken is null!");
        }

        return FacePassGroupManageNative.bindGroup(nativeHandle, group_name, faceToken);
    }

    /**
     * Mirror of bindGroup with the same checks, forwarded to the unbind call.
     */
    public boolean unBindGroup(String group_name, byte[] faceToken)
            throws FacePassException {

        if (nativeHandle == 0) {
            throw new FacePassException("nativeHandle is null!");
        }

        if (TextUtils.isEmpty(group_name)) {
            throw new FacePassException("groupName is empty!");
        }

        if (faceToken == null || faceToken.length == 0) {
            throw new FacePassException("faceToken is null!");
        }

        return FacePassGroupManageNative.unBindGroup(nativeHandle, group_name, faceToken);
    }

    /**
     * Returns one byte array per entry in the group, as the native call supplies them.
     */
    public byte[][] getLocalGroupInfo(String group_name)
            throws FacePassException {
        if (nativeHandle == 0) {
            throw new FacePassException("nativeHandle is null!");
        }

        if (TextUtils.isEmpty(group_name)) {
            throw new FacePassException("groupName is empty!");
        }

        return FacePassGroupManageNative.getLocalGroupInfo(nativeHandle, group_name);
    }

    /**
     * Same group-name check as getLocalGroupInfo; returns the native count.
     */
    public int getLocalGroupFaceNum(String group_name)
            throws FacePassException {
        if (nativeHandle == 0) {
            throw new FacePassException("nativeHandle is null!");
        }

        if (TextUtils.isEmpty(group_name)) {
            throw new FacePassException("groupName is empty!");
        }

        return FacePassGroupManageNative.getLocalGroupFaceNum(nativeHandle, group_name);
    }

    /**
     * 两张图片人脸比对接口
     *
     * @param rgbImage1 图片1
     * @param rgbImage2 图片2
     * @param need_ir   是否需要ir相关信息
     * @return 比对结果
     */
    public FacePassCompareResult compare(FacePassImage rgbImage1,
                                         FacePassImage rgbImage2, boolean need_ir) throws FacePassException {
        // Both images must be non-null and at least 50x50; need_ir is passed through to the native
        // compare.
        if (nativeHandle == 0) {
            throw new FacePassException("nativeHandle is null!");
        }

        if (rgbImage1 == null || rgbImage2 == null) {
            throw new FacePassException("input image is null!");
        }

        if (rgbImage1.width < 50 || rgbImage1.height < 50 || rgbImage2.width < 50 || rgbImage2.height < 50) {
            throw new FacePassException("input image is small!");
        }

        return FacePassNative.compare(nativeHandle, rgbImage1, rgbImage2, need_ir);
    }

    /**
     * 两张图片人脸比对接口
     *
     * @param bmpImage1 图片1
     * @param bmpImage2 图片2
     * @param need_ir   是否需要ir相关信息
     * @return 比对结果
     */
    public FacePassCompareResult compare(Bitmap bmpImage1,
                                         Bitmap bmpImage2, boolean need_ir) throws FacePassException {
        if (nativeHandle == 0) {
            throw new FacePassException("nativeHandle is null!");
        }

        if (bmpImage1 == null || bmpImage2 == null) {
            throw new FacePassException("input BMPImage is null!");
        }

        int width1 = bmpImage1.getWidth();
        int height1 = bmpImage1.getHeight();

        int width2 = bmpImage2.getWidth();
        int height2 = bmpImage2.getHeight();

        // Any one of the four dimensions under 50 rejects the pair, for example 100x100 against
        // 100x40.
        if (width1 < 50 || height1 < 50 || width2 < 50 || height2 < 50) {
            throw new FacePassException("input BMPImage is small!");
        }

        int[] pixArray1 = new int[width1 * height1];
        int[] pixArray2 = new int[width2 * height2];

        bmpImage1.getPixels(pixArray1, 0, width1, 0, 0, width1, height1);
        bmpImage2.getPixels(pixArray2, 0, width2, 0, 0, width2, height2);

        // This overload has no rotation parameters, so 0 is sent for both images.
        return FacePassNative.compare(nativeHandle, pixArray1, width1, height1,
                0, pixArray2, width2, height2, 0, need_ir);
    }

    /**
     * 两张图片人脸比对接口
     *
     * @param bmpImage1, rotation1  图片1
     * @param bmpImage2, rotation2  图片2
     * @param need_ir   是否需要ir相关信息
     * @return 比对结果
     */
    public FacePassCompareResult compare(Bitmap bmpImage1, int rotation1,
                                         Bitmap bmpImage2, int rotation2, boolean need_ir) throws FacePassException {
        if (nativeHandle == 0) {
            throw new FacePassException("nativeHandle is null!");
        }

        // When either rotation is invalid, both values are logged together before throwing.
        if(!(rotation1 == 0 || rotation1 == 90 || rotation1 == 180 || rotation1 == 270) ||
                !(rotation2 == 0 || rotation2 == 90 || rotation2 == 180 || rotation2 == 270)) {
            Log.e(DEBUG_TAG, "unsupported rotation1 = " + rotation1 + " rotation2 = " + rotation2);
            throw new FacePassException("unsupported rotation!");
        }

        if (bmpImage1 == null || bmpImage2 == null) {
            throw new FacePassException("input BMPImage is null!");
        }

        int width1 = bmpImage1.getWidth();
        int height1 = bmpImage1.getHeight();

        int width2 = bmpImage2.getWidth();
        int height2 = bmpImage2.getHeight();

        if (width1 < 50 || height1 < 50 || width2 < 50 || height2 < 50) {
            throw new FacePassException("input BMPImage is small!");
        }

        int[] pixArray1 = new int[width1 * height1];
        int[] pixArray2 = new int[width2 * height2];

        bmpImage1.getPixels(pixArray1, 0, width1, 0, 0, width1, height1);
        bmpImage2.getPixels(pixArray2, 0, width2, 0, 0, width2, height2);

        return FacePassNative.compare(nativeHandle, pixArray1, width1, height1,
                rotation1, pixArray2, width2, height2, rotation2, need_ir);
    }

    /**
     * 1:N比对. <br>比对输入图片和特征文件，返回top k 结果
     *
     * @param rgbImage  输入图片
     * @param lData     输入特征文件
     * @param groupname
     * @param candidate
     * @return 比对结果
     */

    public FacePassSearchResult[] compare1xN(FacePassImage rgbImage, byte[] lData,
                                             String groupname, int candidate)
            throws FacePassException {
        // 1:N comparison of an image against lData within groupname. Nulls are checked first, then
        // candidate, then image size, so a small image with candidate 0 reports the topK error.
        if (nativeHandle == 0) {
            throw new FacePassException("nativeHandle is null!");
        }

        if (rgbImage == null) {
            throw new FacePassException("input BMPImage is null!");
        }

        if (lData == null) {
            throw new FacePassException("input lData is null!");
        }

        if (groupname == null) {
            throw new FacePassException("input groupName is null!");
        }

        if (candidate <= 0) {
            throw new FacePassException("input topK is zero or negative number!");
        }

        // The size check comes after the argument checks here, unlike most methods, where it
        // follows the null test directly.
        if (rgbImage.width < 50 || rgbImage.height < 50) {
            throw new FacePassException("input image is small!");
        }

        return FacePassNative.compare1xN(nativeHandle, rgbImage,
                lData, groupname, candidate);
    }


    /**
     * 1:N比对. <br>比对输入图片和特征文件，返回top k 结果
     *
     * @param bmpImage, rotation, lData, groupName, candidateNum
     * @return 比对结果
     */

    public FacePassSearchResult[] compare1xN(Bitmap bmpImage, int rotation,
                                             byte[] lData, String groupName, int candidateNum)
            throws FacePassException {

        // Bitmap form of compare1xN: rotation, then nulls, then candidateNum, then size are
        // checked before the pixel copy.
        if (nativeHandle == 0) {
            throw new FacePassException("nativeHandle is null!");
        }

        if(rotation != 0 && rotation != 90 && rotation != 180 && rotation != 270) {
            Log.e(DEBUG_TAG, "unsupported rotation = " + rotation);
            throw new FacePassException("unsupported rotation!");
        }

        if (bmpImage == null) {
            throw new FacePassException("input BMPImage is null!");
        }

        if (lData == null) {
            throw new FacePassException("input lData is null!");
        }

        if (groupName == null) {
            throw new FacePassException("input groupName is null!");
        }

        if (candidateNum <= 0) {
            throw new FacePassException("input topK is zero or negative number!");
        }

        int width = bmpImage.getWidth();
        int height = bmpImage.getHeight();

        if (width < 50 || height < 50) {
            throw new FacePassException("input BMPImage is small!");
        }
        int[] pixArray = new int[width * height];

        bmpImage.getPixels(pixArray, 0, width, 0, 0, width, height);

        return FacePassNative.compare1xN(nativeHandle, pixArray, width, height, rotation,
                lData, groupName, candidateNum);
    }

    /**
     * 单对N比对. <br>比对已提特征和人脸库，top K 结果
     *
     * @param message   输入人脸特征
     * @param groupname
     * @param candidate
     * @return 比对结果
     */

    public FacePassSearchResult[] search(byte[] message,
                                         String groupname, int candidate)
            throws FacePassException {

        // Searches already extracted feature bytes against a group; no image is involved, so there
        // is no size check.
        if (nativeHandle == 0) {
            throw new FacePassException("nativeHandle is null!");
        }

        if (message == null) {
            throw new FacePassException("input featureData is null");
        }

        if (groupname == null) {
            throw new FacePassException("input groupName is null!");
        }

        if (candidate <= 0) {
            throw new FacePassException("input topK is zero or negative number!");
        }

        return FacePassNative.search(nativeHandle, message,
                groupname, candidate);
    }

    /**
     * 将trackId及其状态传给算法
     *
     * @param trackId       trackId
     * @param trackIdStatus 只能为0/1/2
     */

    public void setMessage(long trackId, int trackIdStatus) {

        // Logs instead of throwing when the handle is 0, and also when the status is invalid.
        if (nativeHandle == 0) {
            Log.e(DEBUG_TAG, "nativeHandle is null!");
            return;
        }

        // Only 0, 1 and 2 are forwarded; any other status is logged and dropped, and no exception
        // is raised.
        if (trackIdStatus != 0 && trackIdStatus != 1 && trackIdStatus != 2) {
            Log.e(DEBUG_TAG, "unsupported trackIdState = " + trackIdStatus);
            return;
        }

        FacePassNative.setMessage(nativeHandle, trackId, trackIdStatus);
    }

    /**
     * 设置ir相关配置
     */

    public boolean setIRConfig(double searchThreshold, double livenessThreshold,
                               double blurThreshold, double lowThreshold,
                               double highThreshold) throws FacePassException {

        // The five thresholds are forwarded without range checks; validation, if any, is left to
        // native code.
        if (nativeHandle == 0) {
            throw new FacePassException("nativeHandle is null!");
        }

        return FacePassNative.setIRConfig(nativeHandle, searchThreshold, livenessThreshold, blurThreshold,
                lowThreshold, highThreshold);
    }

    /**
     * 获取人脸年龄性别
     */

    public FacePassAgeGenderResult[] getAgeGender(byte[] message)
            throws FacePassException {

        // Needs a live handle and non-null message bytes; returns one result array from native
        // code.
        if (nativeHandle == 0) {
            throw new FacePassException("nativeHandle is null!");
        }

        if (message == null) {
            throw new FacePassException("input message is null!");
        }

        return FacePassNative.getAgeGender(nativeHandle, message);
    }

    /**
     * 添加特征到人脸库
     *
     * @param featureData 特征数据
     * @param appendinfo  附加的faceToken和人脸图片，可为null
     */

    public String insertFeature(byte[] featureData,
                                FacePassFeatureAppendInfo appendinfo)
            throws FacePassException {
        // The feature is stored together with the optional token and face image from appendinfo,
        // and the native return string is passed back.
        if (nativeHandle == 0) {
            throw new FacePassException("nativeHandle is null!");
        }

        if (featureData == null) {
            throw new FacePassException("input featureData is null");
        }

        // Only these six byte lengths are accepted; a 300-byte or empty array throws before native
        // code is reached.
        if (featureData.length != 256 &&
            featureData.length != 512 &&
            featureData.length != 2048 &&
            featureData.length != 280 &&
            featureData.length != 536 &&
            featureData.length != 2072) {
            throw new FacePassException("featureData size is no support");
        }

        // Defaults when appendinfo is null: an empty token, a null pixel array and 0x0 dimensions.
        String extra = "";
        int[] pixArray = null;
        int width = 0;
        int height = 0;
        if (appendinfo != null) {
            // The token is copied as given, so a null faceToken inside appendinfo is forwarded as
            // null.
            extra = appendinfo.faceToken;
            // The face image is not held to the 50-pixel minimum here; any size is copied and
            // sent.
            if (appendinfo.faceImage != null) {
                width = appendinfo.faceImage.getWidth();
                height = appendinfo.faceImage.getHeight();
                pixArray = new int[width * height];
                appendinfo.faceImage.getPixels(pixArray, 0, width, 0, 0, width, height);
            }
        }

        return FacePassGroupManageNative.insertFeature(nativeHandle, featureData, extra, pixArray, width, height);
    }

    /**
     * 提取人脸特征接口 <br>
     *
     * @param rgbImage 输入RGB图像
     * @return 提取的人脸特征结果
     */

    public FacePassExtractFeatureResult extractFeature(FacePassImage rgbImage)
            throws FacePassException {
        // Feature extraction on a FacePassImage, with the usual null and 50-pixel checks.
        if (nativeHandle == 0) {
            throw new FacePassException("nativeHandle is null!");
        }

        if (rgbImage == null) {
            throw new FacePassException("input image is null!");
        }

        if (rgbImage.width < 50 || rgbImage.height < 50) {
            throw new FacePassException("input image is small!");
        }

        return FacePassGroupManageNative.extractFeature(nativeHandle, rgbImage);
    }

    /**
     * 提取人脸特征接口 <br>
     *
     * @param bmpImage 输入RGB图像
     * @return 提取的人脸特征结果
     */

    public FacePassExtractFeatureResult extractFeature(Bitmap bmpImage) throws FacePassException {

        if (nativeHandle == 0) {
            throw new FacePassException("nativeHandle is null!");
        }

        if (bmpImage == null) {
            throw new FacePassException("input BMPImage is null!");
        }

        int width = bmpImage.getWidth();
        int height = bmpImage.getHeight();

        if (width < 50 || height < 50) {
            throw new FacePassException("input BMPImage is small!");
        }
        int[] pixArray = new int[width * height];

        bmpImage.getPixels(pixArray, 0, width, 0, 0, width, height);

        // No rotation parameter here, so 0 is sent.
        return FacePassGroupManageNative.extractFeature(nativeHandle, pixArray, width, height, 0);
    }

    /**
     * 提取人脸特征接口 <br>
     *
     * @param bmpImage, rotation
     * @return 提取的人脸特征结果
     */

    public FacePassExtractFeatureResult extractFeature(Bitmap bmpImage, int rotation) throws FacePassException {

        if (nativeHandle == 0) {
            throw new FacePassException("nativeHandle is null!");
        }

        if (rotation != 0 && rotation != 90 && rotation != 180 && rotation != 270) {
            Log.e(DEBUG_TAG, "unsupported rotation = " + rotation);
            throw new FacePassException("unsupported rotation!");
        }

        if (bmpImage == null) {
            throw new FacePassException("input BMPImage is null!");
        }

        int width = bmpImage.getWidth();
        int height = bmpImage.getHeight();

        if (width < 50 || height < 50) {
            throw new FacePassException("input BMPImage is small!");
        }
        int[] pixArray = new int[width * height];

        bmpImage.getPixels(pixArray, 0, width, 0, 0, width, height);

        // Rotation was validated at the top, so only 0, 90, 180 or 270 reach this call.
        return FacePassGroupManageNative.extractFeature(nativeHandle, pixArray, width, height, rotation);
    }

    /**
     * 提取人脸特征接口 <br>
     *
     * @param rgbImage 输入RGB图像
     * @param lData    输入特征文件
     * @return 提取的人脸特征
     */

    public byte[] extractFeatureWithLData(FacePassImage rgbImage, byte[] lData)
            throws FacePassException {
        // Extraction paired with lData; both inputs must be non-null, and the image must be at
        // least 50x50.
        if (nativeHandle == 0) {
            throw new FacePassException("nativeHandle is null!");
        }

        if (rgbImage == null) {
            throw new FacePassException("input image is null!");
        }

        if (lData == null) {
            throw new FacePassException("input lData is null!");
        }

        if (rgbImage.width < 50 || rgbImage.height < 50) {
            throw new FacePassException("input image is small!");
        }

        return FacePassGroupManageNative.extractFeatureWithLData(nativeHandle, rgbImage, lData);
    }


    /**
     * 提取人脸特征接口 <br>
     *
     * @param bmpImage, lData
     * @return 提取的人脸特征
     */

    public byte[] extractFeatureWithLData(Bitmap bmpImage, byte[] lData) throws FacePassException {

        if (nativeHandle == 0) {
            throw new FacePassException("nativeHandle is null!");
        }

        if (bmpImage == null) {
            throw new FacePassException("input BMPImage is null!");
        }

        if (lData == null) {
            throw new FacePassException("input lData is null!");
        }

        int width = bmpImage.getWidth();
        int height = bmpImage.getHeight();

        if (width < 50 || height < 50) {
            throw new FacePassException("input BMPImage is small!");
        }
        int[] pixArray = new int[width * height];

        bmpImage.getPixels(pixArray, 0, width, 0, 0, width, height);

        // Sent with rotation 0, as in the other Bitmap overloads that take no rotation.
        return FacePassGroupManageNative.extractFeatureWithLData(nativeHandle, pixArray, width, height, 0, lData);
    }

    /**
     * 提取人脸特征接口 <br>
     *
     * @param bmpImage, rotation, lData
     * @return 提取的人脸特征
     */

    public byte[] extractFeatureWithLData(Bitmap bmpImage, int rotation, byte[] lData) throws FacePassException {

        if (nativeHandle == 0) {
            throw new FacePassException("nativeHandle is null!");
        }

        if (rotation != 0 && rotation != 90 && rotation != 180 && rotation != 270) {
            Log.e(DEBUG_TAG, "unsupported rotation = " + rotation);
            throw new FacePassException("unsupported rotation!");
        }

        if (bmpImage == null) {
            throw new FacePassException("input BMPImage is null!");
        }

        if (lData == null) {
            throw new FacePassException("input lData is null!");
        }

        int width = bmpImage.getWidth();
        int height = bmpImage.getHeight();

        if (width < 50 || height < 50) {
            throw new FacePassException("input BMPImage is small!");
        }
        int[] pixArray = new int[width * height];

        bmpImage.getPixels(pixArray, 0, width, 0, 0, width, height);

        // Same as the overload above, but passes the checked rotation.
        return FacePassGroupManageNative.extractFeatureWithLData(nativeHandle, pixArray, width, height, rotation, lData);
    }

    /**
     * 插入动态特征或图片到动态库
     *
     * @param data 插入动态数据结构体
     * @return 插入成功返回true，插入失败返回false
     */

    public boolean insertDynamicLocalGroup(FacePassInsertDynamicGroupData data)
            throws FacePassException {
        // Inserts either an image or feature data into a dynamic group under data.token; groupName
        // and token must both be non-null.
        if (nativeHandle == 0) {
            throw new FacePassException("nativeHandle is null!");
        }

        if (data == null) {
            throw new FacePassException("param is null!");
        }

        if (data.groupName == null) {
            throw new FacePassException("input groupName is null!");
        }

        if (data.token == null) {
            throw new FacePassException("input token is null!");
        }

        // At least one of image or feature must be present; when both are set, the image branch
        // below wins and featureData is ignored.
        if (data.faceImage == null && data.featureData == null) {
            throw new FacePassException("input image or feature is null!");
        }

        if(data.faceImage != null) {
            int width = data.faceImage.getWidth();
            int height = data.faceImage.getHeight();

            // Only the image path enforces the 50-pixel minimum; feature data has no length check
            // here.
            if (width < 50 || height < 50) {
                throw new FacePassException("input image is small!");
            }

            int[] pixArray = new int[width * height];
            data.faceImage.getPixels(pixArray, 0, width, 0, 0, width, height);
            // landmark is only passed on when both tags and points are present
            int hasLandmarkPoints = 0;
            if(data.landmark != null && data.landmark.tags != null && data.landmark.points != null) {
                hasLandmarkPoints = 1;
            }

            // The image branch always passes true where the feature branch passes data.forceFlag,
            // and it sends null feature data with rotation 0.
            return FacePassGroupManageNative.insertDynamicLocalGroupFeature(nativeHandle, true,
                    data.groupName, data.token, data.featureUpdateScore,
                    null, pixArray, width, height, 0,
                    hasLandmarkPoints != 0 ? data.landmark.tags : null,
                    hasLandmarkPoints != 0 ? data.landmark.points : null);
        } else {
            // Feature branch: no pixels, 0x0 size and no landmark data; forceFlag comes from the
            // caller.
            return FacePassGroupManageNative.insertDynamicLocalGroupFeature(nativeHandle, data.forceFlag,
                    data.groupName, data.token, data.featureUpdateScore,
                    data.featureData, null, 0, 0, 0, null, null);
        }
    }

    /**
     * 设置人脸算法使用CPU大小核的接口
     *
     * @param coreType 核类型
     */
    public static void setAffinity(int coreType){
        // Static and independent of initSDK and the handle; the result is only logged, never
        // returned.
        boolean ret = FacePassNative.setAffinity(coreType);
        if (ret) {
            Log.d(DEBUG_TAG, "set affinity success");
        } else {
            Log.e(DEBUG_TAG, "set affinity failed");
        }
    }

    /**
     * 同步人脸库文件到flash的接口
     */
    public void fsyncLocalGroups(){
        // Like reset, it logs and returns when there is no handle instead of throwing.
        if (nativeHandle == 0) {
            Log.e(DEBUG_TAG, "nativeHandle is null!");
            return;
        }

        FacePassNative.fsyncLocalGroups(nativeHandle);
    }

    /**
     * 动态库定期更新特征接口
     *
     * @param faceToken:face token
     * @param checkTypeMask:check in/out时间检查类型
     * @param timeFlag:check in/out 时间标志
     * @param decreaseNum:需要为弹性特征更新score减去的值
     * @return 结果
     */

    public int decreaseDynamicLocalGroupFeatUpdateScore(String faceToken,
                                                        byte checkTypeMask,
                                                        int timeFlag,
                                                        float decreaseNum)
            throws FacePassException {
        // The token must be non-empty; its String length is sent next to it, so a 32-character
        // token is sent with length 32.
        if (nativeHandle == 0) {
            throw new FacePassException("nativeHandle is null!");
        }

        if (TextUtils.isEmpty(faceToken)) {
            throw new FacePassException("faceToken is empty!");
        }

        // faceToken.length() counts UTF-16 chars, not encoded bytes, so the count matches byte
        // length only for single-byte text.
        return FacePassNative.decreaseDynamicLocalGroupFeatUpdateScore(nativeHandle, faceToken,
                faceToken.length(), checkTypeMask, timeFlag, decreaseNum);
    }

    /**
     * 动态库定期更新特征查询信息接口
     *
     * @param faceToken:face token
     * @return faceToken对应的动态库中的更新信息
     */
    public FacePassDynamicLocalGroupUpdateInfo queryDynamicLocalGroupInfo(String faceToken)
            throws FacePassException {
        // Same token check and length passing as the decrease call; returns the native update info
        // for that token.
        if (nativeHandle == 0) {
            throw new FacePassException("nativeHandle is null!");
        }

        if (TextUtils.isEmpty(faceToken)) {
            throw new FacePassException("faceToken is empty!");
        }

        return FacePassNative.queryDynamicLocalGroupUpdateInfo(nativeHandle, faceToken,
                faceToken.length());
    }
}
