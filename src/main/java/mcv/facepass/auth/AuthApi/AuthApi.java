/*
 * Checks and performs device licensing through FacePassLicenseManagerNative. authCheck only asks
 * the native layer whether the device is already licensed. authDevice reads serial and key from a
 * cert string, then calls AuthPrepare and onlineAuthActivated in that order and stops at the first
 * nonzero code. It reports the outcome through an AuthDeviceCallBack and returns nothing itself.
 */
package mcv.facepass.auth.AuthApi;

import android.content.Context;
import android.util.Log;

import mcv.facepass.FacePassLicenseManagerNative;
import mcv.facepass.types.FacePassModel;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthApi {

    public static final String TAG = "AuthApi";

    /**
     * 授权校验接口
     * @return 是否已授权，true：已授权；false：未授权
     */
    public static boolean authCheck() {
        // Native code 0 means licensed; any other value, error codes included, gives false.
        int auth_result = FacePassLicenseManagerNative.CheckMcvSafeAuth();
        if (auth_result == 0) {
            Log.d(TAG, "mcvsafe auth success >>>");
            return true;
        } else {
            Log.d(TAG, "mcvsafe auth fail >>>");
            return false;
        }
    }

    /**
     * 用户设备授权，在线激活
     * @param context 应用上下文
     * @param cert cert认证文件内容（含serial和key）
     * @param mcvsafe_v3c_path mcvsafe v3c文件路径
     * @param model 算法包文件对应model
     * @param callback 获取非业务错误码回调
     */
    public static void authDevice(Context context, String cert, String mcvsafe_v3c_path, FacePassModel model, final AuthDeviceCallBack callback) {
        // Starts as success, so a run where both native calls return 0 reports AUTH_SUCCESS
        // unchanged.
        final AuthApplyResponse authApplyResponse = new AuthApplyResponse();
        authApplyResponse.errorCode = ErrorCodeConfig.AUTH_SUCCESS;
        authApplyResponse.errorMessage = "AUTH_SUCCESS";

        // 去掉外层引号并还原转义的双引号
        String licObJson = cert.trim().replace("\"\"", "\"");
        // Drops the first and last characters, so "{""serial"":""A"",""key"":""B""}" becomes
        // {"serial":"A","key":"B"} after both steps. This runs outside the try, so a cert shorter
        // than two characters throws here and the callback is never called.
        licObJson = licObJson.substring(1, licObJson.length() - 1);

        String serial = "";
        String key = "";
        try {
            final JSONObject licObj = new JSONObject(licObJson);
            // A missing serial or key makes get throw JSONException. That is reported as
            // INVALID_CERT before the native layer is touched.
            serial = (String)licObj.get("serial");
            key = (String)licObj.get("key");
        } catch (JSONException e) {
            authApplyResponse.errorCode = ErrorCodeConfig.INVALID_CERT;
            authApplyResponse.errorMessage = "cert认证文件格式错误: " + e.getMessage();
            Log.e(TAG, e.getMessage());
            callback.GetAuthDeviceResult(authApplyResponse);
            return;
       }

        int prepare_result = 0;
        try {
            //申请ai授权
            prepare_result = FacePassLicenseManagerNative.AuthPrepare(context, "mcvsafe", model);
            // A nonzero prepare code goes to the callback unchanged as errorCode, and activation
            // is skipped.
            if (prepare_result != 0) {  // ai申请授权过程异常
                authApplyResponse.errorCode = prepare_result;
                authApplyResponse.errorMessage = "AUTHPREPARE_ERROR";
                callback.GetAuthDeviceResult(authApplyResponse);
                return;
            }

            //在线激活mcvsafe
            Log.d(TAG, "mcvsafe online activated >>>");
            prepare_result = FacePassLicenseManagerNative.onlineAuthActivated("", key, serial, mcvsafe_v3c_path, "mcvsafe", false);
            if (prepare_result != 0) {  // ai激活过程异常
                authApplyResponse.errorCode = prepare_result;
                authApplyResponse.errorMessage = "AUTHACTIVE_ERROR";
            }

            // Reached whether activation succeeded or failed, so on this path the callback runs
            // once.
            callback.GetAuthDeviceResult(authApplyResponse);
        } catch (Exception e) {
            authApplyResponse.errorCode = ErrorCodeConfig.SRP_AUTH_APPLY_EXCEPTION;
            authApplyResponse.errorMessage = "申请授权文件失败: " + e.getMessage();
            Log.e(TAG, authApplyResponse.errorMessage);
            callback.GetAuthDeviceResult(authApplyResponse);
        }
    }

    /*
      AuthApi回调（非业务错误）
    */
    public interface AuthDeviceCallBack {
        void GetAuthDeviceResult(AuthApplyResponse authApplyResponse);
    }

}
