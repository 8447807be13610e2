/*
 * Result holder filled by AuthApi.authDevice and handed to its callback.
 */
package mcv.facepass.auth.AuthApi;

public class AuthApplyResponse {
    public Boolean count;
    public int errorCode;
    public String errorMessage;
}
