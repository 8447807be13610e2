package mcv.facepass;

import android.content.Context;

import mcv.facepass.types.FacePassModel;

public class FacePassLicenseManagerNative {

    /**
     * 证书初始化
     *
     * @return 返回码，0表示成功，其余表示失败
     */
    public native static int Init();

    /**
     * 离线flash
     */
    public native static int setLicense(String path);

    /***
     * 授权准备
     * @return 返回码，0表示成功，其余表示失败
     */
    public native static int AuthPrepare(Context context, String group_name, FacePassModel Model);

    /**
     * 联网激活授权
     *
     * @param host 服务器地址，填写后台域名或IP地址
     * @param api_key    授权使用的 api key
     * @param api_secret 授权使用的 api secret
     * @return 返回码，0表示成功，其余表示失败
     */
    public native static int onlineAuthActivated(String host, String api_key, String api_secret, String group_name, String license_type, boolean isUseSandbox);

    /**
     * FacePassAuth treats 0 as success for this check and for CheckChipAuth.
     */
    public native static int CheckMcvSafeAuth();

    public native static int CheckChipAuth();

    /**
     * FacePassAuth treats this as seconds and multiplies it by 1000. A value of 0 means no usable
     * license.
     */
    public native static long getExpireTime();

    /**
     * 获取证书的 [构建码]
     *
     * @return 证书的 [构建码]
     */
    public native static String getLicenseContext();
}
