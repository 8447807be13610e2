// Stand-in for the face SDK's mcv.facepass.FacePassGroupManageNative: the face library calls of the
// native engine (a device), as FacePassHandler calls them. The native stand-in (stubs/native) does
// not implement them: without a licence no handle exists, so no run reaches them.
package mcv.facepass;

import mcv.facepass.types.FacePassAddFaceResult;
import mcv.facepass.types.FacePassExtractFeatureResult;
import mcv.facepass.types.FacePassImage;

/**
 * Declares the engine's face-library operations as static native methods, each taking the engine
 * handle first; having no Java bodies, they run only once a native library that registers them is
 * loaded.
 */
public class FacePassGroupManageNative {
    public static native boolean createLocalGroup(long handle, String groupName);

    public static native int initLocalGroup(long handle, String groupName);

    public static native boolean deleteLocalGroup(long handle, String groupName);

    public static native boolean resetDynamicLocalGroup(long handle, byte[] faceToken);

    public static native boolean clearAllGroupsAndFaces(long handle);

    public static native String[] getLocalGroups(long handle);

    public static native FacePassAddFaceResult addFace(long handle, FacePassImage image);

    public static native FacePassAddFaceResult addFace(long handle, int[] argb, int width, int height, int rotation);

    public static native boolean deleteFace(long handle, byte[] faceToken);

    public static native String getFaceImage(long handle, byte[] faceToken);

    public static native byte[] getFeatureByFaceToken(long handle, byte[] faceToken);

    public static native boolean bindGroup(long handle, String groupName, byte[] faceToken);

    public static native boolean unBindGroup(long handle, String groupName, byte[] faceToken);

    public static native byte[][] getLocalGroupInfo(long handle, String groupName);

    public static native int getLocalGroupFaceNum(long handle, String groupName);

    public static native String insertFeature(long handle, byte[] featureData, String faceToken,
                                              int[] argb, int width, int height);

    public static native FacePassExtractFeatureResult extractFeature(long handle, FacePassImage image);

    public static native FacePassExtractFeatureResult extractFeature(long handle, int[] argb, int width, int height, int rotation);

    public static native byte[] extractFeatureWithLData(long handle, FacePassImage image, byte[] lData);

    public static native byte[] extractFeatureWithLData(long handle, int[] argb, int width, int height, int rotation, byte[] lData);

    public static native boolean insertDynamicLocalGroupFeature(long handle, boolean forceFlag, String groupName,
                                                                String token, float featureUpdateScore, byte[] featureData,
                                                                int[] argb, int width, int height, int rotation,
                                                                int[] landmarkTags, float[] landmarkPoints);
}
