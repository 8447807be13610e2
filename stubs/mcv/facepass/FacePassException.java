// Stand-in for the face SDK's mcv.facepass.FacePassException: the exception its calls throw.
package mcv.facepass;

public class FacePassException extends Exception {
    public FacePassException(String message) {
        super(message);
    }
}
