// Stand-in for the face SDK's mcv.facepass.types.FacePassDynamicLocalGroupUpdateInfo: the update info of a dynamic group face. The project only
// names this type (in FacePassHandler and FacePassNative), so it has no members.
package mcv.facepass.types;

public class FacePassDynamicLocalGroupUpdateInfo {
}
