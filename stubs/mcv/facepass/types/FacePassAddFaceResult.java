// Stand-in for the face SDK's mcv.facepass.types.FacePassAddFaceResult: the result of adding a face
// image to the library: result 0 and the new face token, or a non-zero result.
package mcv.facepass.types;

public class FacePassAddFaceResult {
    public int result;
    public byte[] faceToken;
}
