// Stand-in for the face SDK's mcv.facepass.types.FacePassFace: one face of a frame, its track id
// and its rectangle in the (rotated) frame.
package mcv.facepass.types;

import android.graphics.Rect;

public class FacePassFace {
    public long trackId;
    public Rect rect;
}
