/*
 * Decides and obtains the licence state of the face engine through the native licence manager.
 * getAuthStatus checks chip licensing, then secure-storage licensing, and only then a prepared
 * licence with an expiry time, returning a FacePassAuthType code. authPrepare must succeed before
 * the expiry check and before getAuth, which runs online activation on a background thread and
 * only logs the outcome.
 */
package mcv.facepass.auth;

import android.content.Context;
import android.util.Log;

import mcv.facepass.FacePassLicenseManagerNative;
import mcv.facepass.types.FacePassModel;

public class FacePassAuth {
    /**
     * 授权接口返回码：成功
     */
    private static final int MG_RETCODE_OK = 0;
    /**
     * Shared flag set by authPrepare; it gates the expiry path of getAuthStatus and all of
     * getAuth.
     */
    private static boolean isAuthPrepared = false;

    public static final int FacePassAuth_DURATION_36500DAYS = 36500;//100年
    public static final int FacePassAuth_DURATION_30DAYS = 30;


    private static String version = "McvFacePass 2.0.0A";
    private static String url = "/sdk/v3/auth";

    private static final String DEBUG_TAG = "FacePassAuth";

    /**
     * 获取当前授权状态
     * @return 授权类型，取值见 FacePassAuthType
     */
    public static int getAuthStatus() {
        // The chip and secure-storage checks run before the prepare check, so either can report
        // success without authPrepare ever being called.
        if (FacePassLicenseManagerNative.CheckChipAuth() == MG_RETCODE_OK) {
            //芯片授权逻辑
            Log.d(DEBUG_TAG, "chip auth success >>>");
            return FacePassAuthType.HARD_AUTH;
        } else if (FacePassLicenseManagerNative.CheckMcvSafeAuth() == MG_RETCODE_OK) {
            //MCV安全存储授权逻辑
            Log.d(DEBUG_TAG, "mcvsafe auth success >>>");
            return FacePassAuthType.MCVSAFE_AUTH;
        } else {
            //证书有效期授权逻辑
            if (!isAuthPrepared) {
                Log.e(DEBUG_TAG, "mcvface authPrepare first or auth-prepared not well-done>>>");
                return FacePassAuthType.NO_PREPARE_AUTH;
            }
            // The native expiry is in seconds and is scaled to milliseconds; a value of 0 is
            // treated as unlicensed.
            long expire_time = FacePassLicenseManagerNative.getExpireTime() * 1000L;
            // Adds one second of margin: with an expiry of 10,000,000 ms and a current time of
            // 9,999,500 ms, 10,000,500 exceeds it, so the licence already counts as expired.
            if ((expire_time == 0) || ((System.currentTimeMillis() + 1000) > expire_time)) {
                Log.e(DEBUG_TAG, "mcvface auth fail >>>");
                return FacePassAuthType.NO_AUTH;
            } else {
                Log.d(DEBUG_TAG, "mcvface auth success >>>");
                return FacePassAuthType.FACEPPLUS_AUTH;
            }
        }
    }

    /**
     * 授权准备
     *
     * @return 准备成功返回 true
     */
    public static boolean authPrepare(Context context, FacePassModel model) {
        // Only a return of 0 sets the flag true; any other code resets it, so a later failed
        // prepare cancels an earlier success.
        isAuthPrepared = FacePassLicenseManagerNative.AuthPrepare(context, "mcvface", model) == MG_RETCODE_OK;
        return isAuthPrepared;
    }

    /**
     * 联网授权，在后台线程中执行，授权结果写入日志
     *
     * @param ip        授权服务器地址
     * @param isTestKey 是否使用测试 key
     */
    public static void getAuth(final String ip, final String apiKey, final String apiSecret, final boolean isTestKey) {

        if (!isAuthPrepared) {
            Log.e(DEBUG_TAG, "mcvface authPrepare first or auth-prepared not well-done>>>");
            return;
        }

        // Returns immediately; the caller gets no status back and must call getAuthStatus to see
        // whether activation took effect.
        new Thread() {
            @Override
            public void run() {
                Log.d(DEBUG_TAG, "mcvface online activated >>>");
                // An empty group name and a fixed licence type are sent, and isTestKey is
                // forwarded as the sandbox switch.
                int status = FacePassLicenseManagerNative.onlineAuthActivated(ip, apiKey, apiSecret, "", "mcvface", isTestKey);
                if (status != MG_RETCODE_OK) {
                    Log.e(DEBUG_TAG, "mcvface auth fail : " + status);
                } else {
                    Log.d(DEBUG_TAG, "mcvface auth success");
                }
            }
        }.start();
    }

    /**
     * 获取证书的 [构建码]
     *
     * @return 证书的 [构建码]
     */
    public static String getAuthContext(){
        return FacePassLicenseManagerNative.getLicenseContext();
    }

    /**
     * 离线flash
     */
    public static int setAuthLicense(String path){
        return FacePassLicenseManagerNative.setLicense(path);
    }
}
