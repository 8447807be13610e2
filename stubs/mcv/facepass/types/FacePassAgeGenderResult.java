// Stand-in for the face SDK's mcv.facepass.types.FacePassAgeGenderResult: an age and gender result. The project only
// names this type (in FacePassHandler and FacePassNative), so it has no members.
package mcv.facepass.types;

public class FacePassAgeGenderResult {
}
