// Stand-in for the face SDK's mcv.facepass.types.FacePassPose: the head pose thresholds of a
// FacePassConfig, in degrees.
package mcv.facepass.types;

public class FacePassPose {
    public float yaw;
    public float pitch;
    public float roll;

    public FacePassPose(float yaw, float pitch, float roll) {
        this.yaw = yaw;
        this.pitch = pitch;
        this.roll = roll;
    }
}
