// Stand-in for the face SDK's mcv.facepass.types.FacePassTrackOptions: the track options of a detected face. The project only
// names this type (in FacePassHandler and FacePassNative), so it has no members.
package mcv.facepass.types;

public class FacePassTrackOptions {
}
