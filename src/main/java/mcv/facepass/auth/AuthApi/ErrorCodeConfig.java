/*
 * Integer result codes, grouped as tool codes and HASP codes. AuthApi sets AUTH_SUCCESS,
 * INVALID_CERT and SRP_AUTH_APPLY_EXCEPTION itself, and it passes nonzero native codes on
 * unchanged as errorCode. AUTH_SUCCESS and HASP_STATUS_OK are both 0, so a zero code alone does
 * not show which group it came from. The HASP values are written in hex; in decimal they are 0,
 * 15, 36, 37, 55, 65 and 78.
 */
package mcv.facepass.auth.AuthApi;

public class ErrorCodeConfig {

//----------------------------------工具错误码-----------------------------------------

    public static final int AUTH_SUCCESS              =        0;//激活成功
    /**
     * Codes 512 to 516 form one consecutive block, as do 256 to 262 below, so a new code in either
     * block must not reuse a number already taken.
     */
    public static final int MCVSAFEFINGERERR          =       512;//终端合法性校验失败，小写v3c有效，mcv格式无效
    public static final int MCVSAFELICENSEERR         =       513;//license授权码不匹配或过期
    public static final int NETWORKERR                =       514;//设备网络不通
    public static final int MCVSAFECHECK              =       515;//终端合法性校验失败
    public static final int MCVSAFEV2CSAVEERR         =		  516;  //v2c校验文件保存失败
    public static final int FINGERERR                 =       257;//终端合法性校验失败，已无效
    public static final int MACERR                    =       256;//终端合法性校验失败，已无效
    public static final int PLAINTEXTERR              =       258;//终端合法性校验失败，已无效
    public static final int GROUPERR                  =       259;//终端合法性校验失败，已无效
    public static final int PLATFORMERR               =       260;//终端合法性校验失败，已无效
    public static final int DECODEERR                 =       261;//终端合法性校验失败，已无效
    public static final int PKGNAMEERR                =       262;//终端合法性校验失败，已无效
    public static final int INTERNAL_ERROR            =      1280;//内部错误
    public static final int OTHERERR                  =      1281;//其他错误
    public static final int INVALID_AUTH_FILE         =     51000;//输入的授权文件非法
    public static final int HTTPS_REQUEST_ERROR       =     71000;//http请求出错
    public static final int LICENSE_BAD_NETWORK       =       403;//网络连接异常，请检查网络连接是否正确。
    public static final int INVALID_CERT              =       401;//合作方授权文件“cert”错误
    /**
     * authDevice uses this code whenever either native call throws. Its value, 71002, sits next to
     * HTTPS_REQUEST_ERROR at 71000.
     */
    public static final int SRP_AUTH_APPLY_EXCEPTION  =     71002;//申请授权异常
    public static final int PRODUCT_INIT_ERROR        =       138;//初始化错误
    public static final int CUSTOMIZE_GET_DEVICE_INFO_ERROR = 61000;//定制-获取设备信息失败

//----------------------------------HASP错误码-----------------------------------------
    /// 处理成功
    public static final int HASP_STATUS_OK = 0;
    /// 权限非法
    public static final int HASP_INV_FORMAT = 0xf;
    /// 权限范围非法，特征码问题
    public static final int HASP_INV_SCOPE = 0x24;
    /// License效期错误
    public static final int HASP_TOO_MANY_KEYS = 0x25;
    /// 升级权限时，服务器的权限比当前权限老，无需更新。
    public static final int HASP_UPDATE_TOO_NEW = 0x37;
    /// 重复添加权限文件
    public static final int HASP_UPDATE_ALREADY_ADDED = 0x41;
    /// v2c非法，v2c经过RSA加密，当前格式非法
    public static final int HASP_SECURE_STORE_ID_MISMATCH = 0x4e;
}
