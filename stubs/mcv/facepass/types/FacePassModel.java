// Stand-in for the face SDK's mcv.facepass.types.FacePassModel: a model file of the engine, named by
// its path in the app's assets. The engine is a device, so the stand-in only keeps the name.
package mcv.facepass.types;

import android.content.res.AssetManager;

public class FacePassModel {
    public String modelName;

    public static FacePassModel initModel(AssetManager assets, String path) {
        FacePassModel model = new FacePassModel();
        model.modelName = path;
        return model;
    }
}
