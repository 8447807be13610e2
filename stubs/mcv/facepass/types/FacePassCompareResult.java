// Stand-in for the face SDK's mcv.facepass.types.FacePassCompareResult: the result of a 1:1 compare. The project only
// names this type (in FacePassHandler and FacePassNative), so it has no members.
package mcv.facepass.types;

public class FacePassCompareResult {
}
