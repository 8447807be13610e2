package mcv.facepass.auth;

/**
 * 授权类型
 */

public class FacePassAuthType {

    /**
     * 未准备
     */
    public static final int NO_PREPARE_AUTH = 0;

    /**
     * 未授权
     */
    public static final int NO_AUTH = 1;

    /**
     * C++动态库授权
     */
    public static final int FACEPPLUS_AUTH = 2;

    /**
     * mcv安全认证
     */
    public static final int MCVSAFE_AUTH = 3;

    /**
     * 硬件授权
     */
    public static final int HARD_AUTH = 4;
}
