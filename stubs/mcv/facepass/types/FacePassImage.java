// Stand-in for the face SDK's mcv.facepass.types.FacePassImage: one camera frame (its bytes, size,
// rotation and pixel format) handed to the engine.
package mcv.facepass.types;

public class FacePassImage {
    public byte[] image;
    public int width;
    public int height;
    public int facePassImageRotation;
    public int facePassImageType;

    public FacePassImage(byte[] image, int width, int height, int facePassImageRotation, int facePassImageType) {
        this.image = image;
        this.width = width;
        this.height = height;
        this.facePassImageRotation = facePassImageRotation;
        this.facePassImageType = facePassImageType;
    }
}
