/*
 * Exposes the native face engine to Java: the library is loaded on first use, initHandle creates
 * an engine handle from a config, and detection, liveness, comparison, search and recognition then
 * run on images against that handle. Almost every call takes the long handle returned by
 * initHandle, so a handle must exist before these calls and is released through release. Several
 * public overloads take a FacePassImage and unpack its buffer, width, height, rotation and type
 * into a private native variant that has an extra mode argument. Parallel public overloads accept
 * int[] ARGB pixels without a mode. Results come back as objects or arrays built on the native
 * side.
 */
package mcv.facepass;

import android.content.Context;

import mcv.facepass.types.FacePassAddFaceDetectionResult;
import mcv.facepass.types.FacePassAgeGenderResult;
import mcv.facepass.types.FacePassCompareResult;
import mcv.facepass.types.FacePassConfig;
import mcv.facepass.types.FacePassDetectFacesResult;
import mcv.facepass.types.FacePassDetectionResult;
import mcv.facepass.types.FacePassDynamicLocalGroupUpdateInfo;
import mcv.facepass.types.FacePassFeature;
import mcv.facepass.types.FacePassGetDynamicGroupImageResult;
import mcv.facepass.types.FacePassImage;
import mcv.facepass.types.FacePassLivenessResult;
import mcv.facepass.types.FacePassRecognitionResult;
import mcv.facepass.types.FacePassSearchResult;
import mcv.facepass.types.FacePassTrackOptions;

/**
 * SDK 对外类封装.
 */
public class FacePassNative {

    static {
        // Runs once when the class is initialised; if the library cannot be loaded, that first
        // access fails with UnsatisfiedLinkError and no method here is usable.
        System.loadLibrary("facepassandroid");
    }

    public static native void setMessage(long handle,
                                         long message,
                                         int size);
    /**
     * Add-face detection is read and written through its own getter/setter pair, separate from
     * getConfig/setConfig; the boolean setters report whether the native side accepted the config.
     */
    public static native FacePassConfig getAddFaceConfig(long handle);

    public static native FacePassConfig getConfig(long handle);

    public static native boolean setConfig(long handle, FacePassConfig facePassConfig);
    public static native boolean setAddFaceConfig(long handle, FacePassConfig facePassConfig);

    /**
     * Takes no handle, so it is not scoped to one engine instance.
     */
    public static native boolean setAffinity(int index);

    /**
     * 初始化并生成 handle.
     *
     * @param config 初始化配置参数
     * @return handle
     */
    public static native long initHandle(FacePassConfig config);

    /**
     * 传入整幅图像或截取的人脸部分提取特征 并完成人脸检测
     *
     * @param argb      argb图像数据
     * @param width     图像宽
     * @param height    图像高
     * @param direction 人脸图像的方向
     * @return 检测成功人脸的信息
     */
    public static native FacePassDetectionResult feedFrame(
            long handle,
            int[] argb,
            int width, int height,
            int direction);
    /**
     * Forwards the image's type field as the mode argument, which routes to the private
     * byte-buffer overload below; a null rgbImage fails with NullPointerException before any
     * native call.
     */
    public static FacePassDetectionResult feedFrame(
            long handle,
            FacePassImage rgbImage) {
        return feedFrame(handle,
                        rgbImage.image,
                        rgbImage.width,
                        rgbImage.height,
                        rgbImage.facePassImageRotation,
                        rgbImage.facePassImageType);
    }

    private static native FacePassDetectionResult feedFrame(
            long handle,
            byte[] nv21Data,
            int width, int height,
            int direction,
            int mode);

    /**
     * The RGB and IR frames are passed with separate size, rotation and mode arguments, one set
     * per image.
     */
    private static native FacePassDetectionResult feedFrameRGBIR(
            long handle,
            byte[] argb,
            int width, int height,
            int direction,
            int mode,
            byte[] uv,
            int irwidth, int irheight,
            int irDirection,
            int irmode
    );

    /**
     * Int-array variant of the dual-frame call; it has no mode arguments, unlike the byte-buffer
     * form used by the FacePassImage wrapper.
     */
    public static native FacePassDetectionResult feedFrameRGBIR(
            long handle,
            int[] argb,
            int width, int height,
            int direction,
            int[] uv,
            int irwidth, int irheight,
            int irDirection);

    public static FacePassDetectionResult feedFrameRGBIR(
            long handle,
            FacePassImage rgbImage,
            FacePassImage irImage) {
        return feedFrameRGBIR(handle,
                rgbImage.image,
                rgbImage.width,
                rgbImage.height,
                rgbImage.facePassImageRotation,
                rgbImage.facePassImageType,
                irImage.image,
                irImage.width,
                irImage.height,
                irImage.facePassImageRotation,
                irImage.facePassImageType);
    }

    /**
     * 添加人脸时的人脸检测
     */
    public static native FacePassAddFaceDetectionResult addFaceDetect(long handle, int[] argb, int width, int height, int direction);
    /**
     * Private, so callers reach it only through the FacePassImage wrapper, which supplies the mode
     * from the image type.
     */
    private static native FacePassAddFaceDetectionResult addFaceDetect(long handle, byte[] bytes, int width, int height, int direction, int mode);
    public static FacePassAddFaceDetectionResult addFaceDetect(long handle, FacePassImage rgbImage) {
        return addFaceDetect(handle,
                rgbImage.image,
                rgbImage.width,
                rgbImage.height,
                rgbImage.facePassImageRotation,
                rgbImage.facePassImageType);
    }

    public static native FacePassDetectFacesResult detectFaces(long handle, int[] argb, int width, int height, int direction);
    private static native FacePassDetectFacesResult detectFaces(long handle, byte[] nv21Data, int width, int height, int direction, int mode);
    /**
     * Same unpacking as the other FacePassImage wrappers, routing to the private byte-buffer
     * overload with the image type as mode.
     */
    public static FacePassDetectFacesResult detectFaces(long handle, FacePassImage rgbImage) {
        return detectFaces(handle,
                rgbImage.image,
                rgbImage.width,
                rgbImage.height,
                rgbImage.facePassImageRotation,
                rgbImage.facePassImageType);
    }
    /**
     * The two images are described by separate argument sets, and flip is forwarded unchanged from
     * the public wrapper.
     */
    private static native FacePassCompareResult compare(long handle, byte[] nv21Data0, int width0, int height0, int direction0, int mode0, byte[] nv21Data1, int width1, int height1, int direction1, int mode1, boolean flip);
    public static FacePassCompareResult compare(long handle, FacePassImage rgbImage0, FacePassImage rgbImage1, boolean flip) {
        return compare(handle,
                rgbImage0.image,
                rgbImage0.width,
                rgbImage0.height,
                rgbImage0.facePassImageRotation,
                rgbImage0.facePassImageType,
                rgbImage1.image,
                rgbImage1.width,
                rgbImage1.height,
                rgbImage1.facePassImageRotation,
                rgbImage1.facePassImageType,
                flip);
    }
    /**
     * Int-array ARGB form with no mode arguments; unlike the byte-buffer form, this overload can
     * be called directly.
     */
    public static native FacePassCompareResult compare(long handle, int[] argb0, int width0, int height0, int direction0, int[] argb1, int width1, int height1, int direction1, boolean flip);

    /**
     * 图像与底库的 1:N 比对
     */
    private static native FacePassSearchResult[] compare1xN(long handle, byte[] nv21Data, int width, int height, int direction, int mode, byte[] feature, String group, int topN);
    /**
     * Unpacks rgbImage like the other wrappers and passes feature, group and topN through
     * untouched, so the native side receives both the image and a feature for the same search.
     */
    public static FacePassSearchResult[] compare1xN(long handle, FacePassImage rgbImage, byte[] feature, String group, int topN) {
        return compare1xN(handle,
                rgbImage.image,
                rgbImage.width,
                rgbImage.height,
                rgbImage.facePassImageRotation,
                rgbImage.facePassImageType,
                feature,
                group,
                topN);
    }
    public static native FacePassSearchResult[] compare1xN(long handle, int[] argb, int width, int height, int direction, byte[] feature, String group, int topN);

    /**
     * 获取SDK版本号
     *
     * @return 返回版本号字符串
     */
    public static native String getVersion();

    /**
     * 获取特征版本号
     *
     * @return 返回特征版本号字符串
     */
    public static native String getFeatureVersion(long handle);


    /**
     * 文件状态同步
     */
    public static native void fsyncLocalGroups(long handle);

    /**
     * 关闭并释放Handle.
     */
    public static native void release(long handle);

    /**
     * 重置handle.
     */
    public static native void reset(long handle);

    /**
     * Works on a raw byte buffer plus the face boxes in trackOptions rather than a FacePassImage,
     * so no width, height or rotation is passed with the buffer here.
     */
    public static native FacePassLivenessResult[] livenessClassify(
            long handle,
            byte[] nv21Data,
            FacePassTrackOptions[] trackOptions);


    /**
     * 比对操作.
     *
     * @param group        待比对的底库名称
     * @param argb         提交比对的图片
     * @param trackOptions 待比对的检测框
     * @return 搜索结果的信息
     */
    public static native FacePassRecognitionResult[] recognize(
            long handle,
            String group,
            byte[] argb,
            FacePassTrackOptions[] trackOptions);


    /**
     * 底库人脸比对操作.
     *
     * @param argb   提交比对的图片
     * @param group  待比对的底库名称
     * @param trackOptions 待比对的检测框
     * @param topNum Top N值
     * @return 搜索结果的信息 分数高的在第一个search[0]
     */
    public static native FacePassRecognitionResult[][] recognize(
            long handle,
            String group,
            byte[] argb,
            int topNum,
            FacePassTrackOptions[] trackOptions);

    /**
     * 动态底库人脸比对操作.
     *
     * @param argb   提交比对的图片
     * @param features  动态底库特征数组
     * @param trackOptions 待比对的检测框
     * @return 搜索结果的信息 分数高的在第一个search[0]
     */
    public static native FacePassRecognitionResult[][] recognize(
            long handle,
            FacePassFeature[] features,
            byte[] argb,
            FacePassTrackOptions[] trackOptions);

    /**
     * 搜索 topN 数量的数据.
     *
     * @param detectFeature 待搜索的特征
     * @param group         底库名称
     * @param topN          返回结果数量
     * @return 搜索结果
     */
    public static native FacePassSearchResult[] search(
            long handle,
            byte[] detectFeature,
            String group,
            int topN);

    /**
     * Unlike most calls here, it takes a Context and a group name instead of a handle.
     */
    public native static boolean initSDK(Context context, String group_name);

    /**
     * Takes the handle and a raw buffer only, with no dimensions passed alongside it.
     */
    public native static FacePassAgeGenderResult[] getAgeGender(long handle, byte[] nv21Data);

    /**
     * 配置红外检测阈值
     *
     * @param xmin      图像中感兴趣区域的左边界，范围为[0 ~ 图像宽度)
     * @param xmax      图像中感兴趣区域的右边界，范围为[0 ~ 图像宽度)，并且大于xmin
     * @param ymin      图像中感兴趣区域的上边界，范围为[0 ~ 图像高度)
     * @param ymax      图像中感兴趣区域的下边界，范围为[0 ~ 图像高度)，并且大于ymin
     * @param threshold 判断为活体的蓝色通道阈值
     * @return 成功为true
     */
    public static native boolean setIRConfig(long handle, double xmin, double xmax,
                                                    double ymin, double ymax, double threshold);

    public static native FacePassDynamicLocalGroupUpdateInfo queryDynamicLocalGroupUpdateInfo(
            long detectFeature,
            String groupName,
            int maxUserCount);


    /**
     * Returns an int status code from the native side; the group, user and feature indices are
     * passed as given, with the user index already narrowed to a byte by the caller.
     */
    public static native int decreaseDynamicLocalGroupFeatUpdateScore(long handle,
                                                    String groupName,
                                                    int GroupNum,
                                                    byte UserNum,
                                                    int FeatNum,
                                                    float DecreaseScore
                                                    );


    /**
     * Takes only the handle and returns a result object, with no other input.
     */
    public static native FacePassGetDynamicGroupImageResult getDynamicGroupImage(long handle);
}
