// Stand-in for the face SDK's mcv.facepass.types.FacePassInsertDynamicGroupData: what
// FacePassHandler.insertDynamicLocalGroup puts into a dynamic group (an image or a feature).
package mcv.facepass.types;

import android.graphics.Bitmap;

public class FacePassInsertDynamicGroupData {
    public String groupName;
    public String token;
    public Bitmap faceImage;
    public byte[] featureData;
    public boolean forceFlag;
    public float featureUpdateScore;
    public Landmark landmark;

    public static class Landmark {
        public int[] tags;
        public float[] points;
    }
}
