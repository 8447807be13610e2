// Stand-in for the face SDK's mcv.facepass.types.FacePassFeatureAppendInfo: the face token and face
// image that FacePassHandler.insertFeature may store with a feature.
package mcv.facepass.types;

import android.graphics.Bitmap;

public class FacePassFeatureAppendInfo {
    public String faceToken;
    public Bitmap faceImage;
}
