// Stand-in for the face SDK's mcv.facepass.types.FacePassDetectFacesResult: the result of detectFaces. The project only
// names this type (in FacePassHandler and FacePassNative), so it has no members.
package mcv.facepass.types;

public class FacePassDetectFacesResult {
}
