// Stand-in for the face SDK's mcv.facepass.types.FacePassDetectionResult: what feedFrame finds in
// a frame: the faces, and the message to recognise them with (FacePassHandler.recognize).
package mcv.facepass.types;

public class FacePassDetectionResult {
    public FacePassFace[] faceList;
    public byte[] message;
}
