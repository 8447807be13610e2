// Stand-in for the face SDK's mcv.facepass.types.FacePassSearchResult: a 1:N search result. The project only
// names this type (in FacePassHandler and FacePassNative), so it has no members.
package mcv.facepass.types;

public class FacePassSearchResult {
}
