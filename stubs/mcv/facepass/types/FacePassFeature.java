// Stand-in for the face SDK's mcv.facepass.types.FacePassFeature: a face feature of a dynamic group. The project only
// names this type (in FacePassHandler and FacePassNative), so it has no members.
package mcv.facepass.types;

public class FacePassFeature {
}
