// Stand-in for the face SDK's mcv.facepass.types.FacePassGetDynamicGroupImageResult: the result of getDynamicGroupImage. The project only
// names this type (in FacePassHandler and FacePassNative), so it has no members.
package mcv.facepass.types;

public class FacePassGetDynamicGroupImageResult {
}
