// Stand-in for the face SDK's mcv.facepass.types.FacePassRecognitionResult: one recognised face;
// faceToken is the library face it matched, empty when it matched none.
package mcv.facepass.types;

public class FacePassRecognitionResult {
    public byte[] faceToken;
}
