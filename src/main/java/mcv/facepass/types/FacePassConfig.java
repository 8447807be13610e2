/*
 * Holds the face SDK's feature switches, numeric thresholds and model handles, and checks them
 * before use. The no-argument constructor fills a full set of defaults. The long constructor sets
 * only face-size, pose, occlusion, blur, landmark, brightness and edge thresholds. Callers then
 * assign the FacePassModel fields and fileRootPath directly. isInvalidThresholdParams range-checks
 * thresholds alone, while isInvalidParams first derives the two private GPU flags, then checks the
 * storage directory, thresholds, retry count and the models that enabled features need; both
 * return true for an invalid configuration.
 */
package mcv.facepass.types;

import android.text.TextUtils;

import java.io.File;

/**
 * <p>FacePassConfig是SDK配置</p>
 */
public class FacePassConfig {
    public boolean livenessEnabled = true;
    public boolean rgbIrLivenessEnabled = false;
    public boolean rgbIrLivenessGpuEnabled = false;
    public boolean rgbIrGaLivenessEnabled = false;
    public boolean rgbIrGaLivenessGpuEnabled = false;
    public boolean smileEnabled = false;
    public boolean ageGenderEnabled = false;
    public boolean maxFaceEnabled = false;
    public boolean dynamicLocalGroupEnabled = false;
    /**
     * Private and derived: isInvalidParams sets it true only when livenessModel's name contains
     * GPU in any letter case and livenessGPUCache is set. While livenessModel is null, it keeps
     * its last value.
     */
    private boolean livenessGPUEnabled = false;
    /**
     * Derived the same way from rgbIrLivenessModel; it too needs livenessGPUCache to become true.
     */
    private boolean rgbIRLivenessGPUEnabled = false;
    public boolean eyeocEnabled = false;
    public boolean smallSearchEnabled = false;

    /**
     * Only checked for being non-negative, in isInvalidParams, so 0 passes.
     */
    public int retryCount = 2;
    /**
     * Null by default, which makes isInvalidParams fail until the path names an existing directory
     * the process can both read and write.
     */
    public String fileRootPath = null;
    public int detectMode = 0;
    /**
     * Accepted range is 0 to 4. Mode 1 needs rcAttributeModel, mode 2 needs occlusionFilterModel,
     * modes 3 and 4 need both, and mode 0 needs neither.
     */
    public int rcAttributeAndOcclusionMode = 0;
    public float searchThreshold;
    public float livenessThreshold;
    public float livenessGaThreshold;
    /**
     * Valid from 0 to 512 inclusive in both validators.
     */
    public int faceMinThreshold;
    public FacePassPose poseThreshold;
    public FacePassLmkOcc lmkoccThreshold;
    public float blurThreshold;
    public float landmarkThreshold;
    public float facerectThreshold;
    /**
     * Low and high brightness must each lie in 0..255, with low not above high; the defaults 70
     * and 210 pass.
     */
    public float lowBrightnessThreshold;
    public float highBrightnessThreshold;
    /**
     * brightnessSTDThresholdLow must lie between 0 and this value, and this value must not exceed
     * 255. For example, 10 and 80 pass, while 90 and 80 are rejected.
     */
    public float brightnessSTDThreshold;
    public float brightnessSTDThresholdLow;
    public float edgefacecompThreshold;
    //小底库判定阈值
    public float smallSearchThreshold;

    /**
     * Sets only the thresholds it takes. searchThreshold, livenessThreshold, livenessGaThreshold,
     * facerectThreshold and smallSearchThreshold keep the float default 0.0f, which still lies
     * inside the validators' ranges. The switches keep their field initializers, such as
     * livenessEnabled true and retryCount 2.
     */
    public FacePassConfig(int minFaceSize,
                          float poseThresholdCondition1, float poseThresholdCondition2, float poseThresholdCondition3,
                          float lmkThresholdCondition1, float lmkThresholdCondition2, float lmkThresholdCondition3,
                          float blurThresholdCondition, float landmarkThresholdCondition,
                          float lowBrightnessThresholdCondition, float highBrightnessThresholdCondition,
                          float brightnessSTDThresholdCondition, float brightnessSTDLowThresholdCondition,
                          float edgeFaceCompThresholdCondition) {
        this.faceMinThreshold = minFaceSize;
        // The validators require this object's yaw, pitch and roll each to lie in 0..90.
        this.poseThreshold = new FacePassPose(poseThresholdCondition1, poseThresholdCondition2, poseThresholdCondition3);
        // The validators require this object's eye and mouth in 0.25..1 and nose in 0.3..1.
        this.lmkoccThreshold = new FacePassLmkOcc(lmkThresholdCondition1, lmkThresholdCondition2, lmkThresholdCondition3);
        this.blurThreshold = blurThresholdCondition;
        this.landmarkThreshold = landmarkThresholdCondition;
        this.edgefacecompThreshold = edgeFaceCompThresholdCondition;
        this.lowBrightnessThreshold = lowBrightnessThresholdCondition;
        this.highBrightnessThreshold = highBrightnessThresholdCondition;
        this.brightnessSTDThreshold = brightnessSTDThresholdCondition;
        this.brightnessSTDThresholdLow = brightnessSTDLowThresholdCondition;
    }
    /**
     * Reassigns most switches to their initializer values, then gives every threshold a default
     * that passes isInvalidThresholdParams. No model or fileRootPath is set, so isInvalidParams
     * still fails on this object alone.
     */
    public FacePassConfig() {
        livenessEnabled = true;
        rgbIrLivenessEnabled = false;
        rgbIrLivenessGpuEnabled = false;
        rgbIrGaLivenessEnabled = false;
        rgbIrGaLivenessGpuEnabled = false;
        smileEnabled = false;
        maxFaceEnabled = false;
        livenessGPUEnabled = false;
        rgbIRLivenessGPUEnabled = false;
        ageGenderEnabled = false;
        eyeocEnabled = false;
        smallSearchEnabled = false;

        searchThreshold = 76.0f;
        livenessThreshold = 80.0f;
        livenessGaThreshold = 85.0f;
        faceMinThreshold = 100;
        poseThreshold = new FacePassPose(35.0f, 35.0f, 35.0f);
        // Each value sits just above the lower bound the validators accept (0.25, 0.3 and 0.25),
        // so these defaults pass those checks.
        lmkoccThreshold = new FacePassLmkOcc(0.250001f, 0.300001f, 0.250001f);
        blurThreshold = 0.5f;
        landmarkThreshold = 0.7f;
        facerectThreshold = 0.3f;
        lowBrightnessThreshold = 70.0f;
        highBrightnessThreshold = 210.0f;
        brightnessSTDThreshold = 80.0f;
        brightnessSTDThresholdLow = 10.0f;
        edgefacecompThreshold = 0.75f;
        smallSearchThreshold = 60.0f;

        retryCount = 2;
        fileRootPath = null;
        detectMode = 0;
        rcAttributeAndOcclusionMode = 0;
    }
    //活体
    public FacePassModel livenessModel = null;
    //活体gpu cache
    public FacePassModel livenessGPUCache = null;
    //可见光活体
    public FacePassModel rgbIrLivenessModel = null;
    //可见光活体GPU cache
    public FacePassModel rgbIrLivenessGpuModel = null;
    //可见光活体
    public FacePassModel rgbIrGaLivenessModel = null;
    //可见光活体GPU cache
    public FacePassModel rgbIrGaLivenessGpuModel = null;
    //姿态与模糊
    public FacePassModel poseBlurModel = null;
    //搜索
    public FacePassModel searchModel = null;
    //检测
    public FacePassModel detectModel = null;
    //检测框
    public FacePassModel detectRectModel = null;
    //关键点
    public FacePassModel landmarkModel = null;
    //微笑
    public FacePassModel smileModel = null;
    //age gender
    public FacePassModel ageGenderModel = null;
    //遮挡模型
    public FacePassModel occlusionFilterModel = null;
    //属性模型
    public FacePassModel rcAttributeModel = null;
    //眼睛model
    public FacePassModel eyeocModel = null;
    //首次检索模型
    public FacePassModel smallSearchModel = null;
    /**
     * 判断SDK配置参数是否合法，不合法返回true，合法返回false
     */

    public boolean isInvalidThresholdParams() {

        // The null checks come before the fields of poseThreshold and lmkoccThreshold are read.
        // With short-circuit ||, a null object therefore returns true instead of throwing.
        return faceMinThreshold < 0
                || faceMinThreshold > 512
                || (blurThreshold > 1) || (blurThreshold< 0)
                || (searchThreshold > 100) || (searchThreshold < 0)
                || (livenessEnabled && (livenessThreshold > 100 || livenessThreshold < 0))
                || (rgbIrLivenessEnabled && (livenessThreshold > 100 || livenessThreshold < 0))
                || (rgbIrGaLivenessEnabled && (livenessGaThreshold > 100 || livenessGaThreshold < 0))
                || poseThreshold == null
                || (poseThreshold.yaw < 0) || (poseThreshold.yaw > 90)
                || (poseThreshold.pitch < 0) || (poseThreshold.pitch > 90)
                || (poseThreshold.roll < 0) || (poseThreshold.roll > 90)
                || lmkoccThreshold == null
                || (lmkoccThreshold.eye < 0.25) || (lmkoccThreshold.eye > 1)
                || (lmkoccThreshold.nose < 0.3) || (lmkoccThreshold.nose > 1)
                || (lmkoccThreshold.mouth < 0.25) || (lmkoccThreshold.mouth > 1)
                || (edgefacecompThreshold < 0) || (edgefacecompThreshold > 1)
                || (facerectThreshold < 0.0f) || (facerectThreshold > 1.0f)
                || (highBrightnessThreshold < lowBrightnessThreshold)
                || (lowBrightnessThreshold > 255 || lowBrightnessThreshold < 0)
                || (highBrightnessThreshold > 255 || highBrightnessThreshold < 0)
                || (brightnessSTDThreshold > 255 || brightnessSTDThreshold < 0)
                || (brightnessSTDThresholdLow > brightnessSTDThreshold || brightnessSTDThresholdLow < 0)
                || (landmarkThreshold < 0) || (landmarkThreshold > 1)
                || (smallSearchThreshold > 100.0f || smallSearchThreshold < 0.0f);
    }

    /**
     * 判断SDK配置参数是否合法，不合法返回true，合法返回false
     * 拓展model核验权限、小底库检索权限校验
     */
    public boolean isInvalidParams() {

        // Runs before any early return, so the GPU flags are updated even when the configuration
        // then fails.
        if (null != livenessModel) {
            // For example, a model named liveness_gpu upper-cases to LIVENESS_GPU and enables the
            // flag if livenessGPUCache is set; a name without GPU clears the flag.
            if (livenessModel.modelName.toUpperCase().contains("GPU")
                    && livenessGPUCache != null ) {
                livenessGPUEnabled = true;
            } else {
                livenessGPUEnabled = false;
            }
        }

        if (null != rgbIrLivenessModel) {
            if (rgbIrLivenessModel.modelName.toUpperCase().contains("GPU")
                    && livenessGPUCache != null) {
                rgbIRLivenessGPUEnabled = true;
            } else {
                rgbIRLivenessGPUEnabled = false;
            }
        }

        // A null or empty root path fails at once, before the directory is probed or any threshold
        // is read.
        if (TextUtils.isEmpty(fileRootPath)) {
            return true;
        }

        File fileRoot;
        fileRoot = new File(fileRootPath);
        // The root must already exist as a directory. A missing path or a plain file gives false
        // here, and the whole check then fails.
        boolean isExists = fileRoot.isDirectory() && fileRoot.canRead() && fileRoot.canWrite();

        // Checks threshold ranges like those in isInvalidThresholdParams, then the retry count and
        // the five models always required. It also covers models needed by enabled switches, the
        // attribute and occlusion mode rules and the directory result.
        if(faceMinThreshold < 0
                || faceMinThreshold > 512
                || (blurThreshold > 1) || (blurThreshold< 0)
                || (searchThreshold > 100) || (searchThreshold < 0)
                || (livenessEnabled && (livenessThreshold > 100 || livenessThreshold < 0))
                || (rgbIrLivenessEnabled && (livenessThreshold > 100 || livenessThreshold < 0))
                || (rgbIrGaLivenessEnabled && (livenessGaThreshold > 100 || livenessGaThreshold < 0))
                || poseThreshold == null
                || (poseThreshold.yaw < 0) || (poseThreshold.yaw > 90)
                || (poseThreshold.pitch < 0) || (poseThreshold.pitch > 90)
                || (poseThreshold.roll < 0) || (poseThreshold.roll > 90)
                || lmkoccThreshold == null
                || (lmkoccThreshold.eye < 0.25) || (lmkoccThreshold.eye > 1)
                || (lmkoccThreshold.nose < 0.3) || (lmkoccThreshold.nose > 1)
                || (lmkoccThreshold.mouth < 0.25) || (lmkoccThreshold.mouth > 1)
                || (edgefacecompThreshold < 0) || (edgefacecompThreshold > 1)
                || (facerectThreshold < 0) || (facerectThreshold > 1)
                || (highBrightnessThreshold < lowBrightnessThreshold)
                || (lowBrightnessThreshold > 255 || lowBrightnessThreshold < 0)
                || (highBrightnessThreshold > 255 || highBrightnessThreshold < 0)
                || (brightnessSTDThreshold > 255 || brightnessSTDThreshold < 0)
                || (brightnessSTDThresholdLow > brightnessSTDThreshold || brightnessSTDThresholdLow < 0)
                || (landmarkThreshold < 0) || (landmarkThreshold > 1)
                || retryCount < 0
                || poseBlurModel == null
                || searchModel == null
                || detectModel == null
                || detectRectModel == null
                || landmarkModel == null
                || (smileEnabled && smileModel == null)
                || (livenessEnabled && livenessModel == null)
                || (rgbIrLivenessEnabled && rgbIrLivenessModel == null)
                || (rgbIrGaLivenessEnabled && rgbIrGaLivenessModel == null)
                || (livenessGPUEnabled && livenessGPUCache == null)
                || (rgbIRLivenessGPUEnabled && livenessGPUCache == null)
                || (ageGenderEnabled && ageGenderModel == null)
                || rcAttributeAndOcclusionMode < 0 || rcAttributeAndOcclusionMode > 4
                || (rcAttributeAndOcclusionMode == 1 && rcAttributeModel == null)
                || (rcAttributeAndOcclusionMode == 2 && occlusionFilterModel == null)
                || ((rcAttributeAndOcclusionMode == 3 || rcAttributeAndOcclusionMode == 4) && (occlusionFilterModel == null || rcAttributeModel == null))
                || (eyeocEnabled && eyeocModel == null)
                || (smallSearchEnabled && smallSearchModel == null)
                || !isExists) {
            return true;
        }

        return false;
    }


}
