// Stand-in for the face SDK's mcv.facepass.types.FacePassLmkOcc: the eye, nose and mouth occlusion
// thresholds of a FacePassConfig.
package mcv.facepass.types;

public class FacePassLmkOcc {
    public float eye;
    public float nose;
    public float mouth;

    public FacePassLmkOcc(float eye, float nose, float mouth) {
        this.eye = eye;
        this.nose = nose;
        this.mouth = mouth;
    }
}
