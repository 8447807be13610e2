// Stand-in for the face SDK's mcv.facepass.types.FacePassImageType: the pixel format of a
// FacePassImage; only the camera's NV21 is used.
package mcv.facepass.types;

public class FacePassImageType {
    public static final int NV21 = 0;
}
