// Stand-in for the carrier one-key login service (not available here): it never has a number, so every attempt fails.
package cn.solnetix.jianfen.manager;

import android.app.Activity;

/**
 * One-key login. Without the carrier service the pre-fetch of the phone number and the login both
 * answer failure, so callers fall back to the SMS login screen.
 */
public class QuickLoginManager {

    private static final String MSG_UNAVAILABLE = "一键登录不可用";

    public interface OnPrePhoneListener {
        void onPrePhoneSuccess();

        void onPrePhoneFailed(String msg);
    }

    public interface OnLoginResultListener {
        void onLoginSuccess(String token);

        void onLoginFailed(String msg);
    }

    public interface OnWechatLoginListener {
        void onWechatLogin();
    }

    public interface OnBackPressedListener {
        void onBackPressed();
    }

    public interface OnSwitchPhoneListener {
        void onSwitchPhone();
    }

    private OnPrePhoneListener onPrePhoneListener;
    private OnLoginResultListener onLoginResultListener;

    public QuickLoginManager(Activity activity) {
    }

    public void setOnPrePhoneListener(OnPrePhoneListener listener) {
        onPrePhoneListener = listener;
    }

    public void setOnLoginResultListener(OnLoginResultListener listener) {
        onLoginResultListener = listener;
    }

    // The three listeners below belong to buttons of the carrier's login page, which is not here.
    public void setOnWechatLoginListener(OnWechatLoginListener listener) {
    }

    public void setOnBackPressedListener(OnBackPressedListener listener) {
    }

    public void setOnSwitchPhoneListener(OnSwitchPhoneListener listener) {
    }

    /** Pre-fetches the phone number: always fails here. */
    public void getPrePhone() {
        if (onPrePhoneListener != null) {
            onPrePhoneListener.onPrePhoneFailed(MSG_UNAVAILABLE);
        }
    }

    /** One-key login: always fails here. */
    public void quickLogin() {
        if (onLoginResultListener != null) {
            onLoginResultListener.onLoginFailed(MSG_UNAVAILABLE);
        }
    }

    /** No loading dialog is ever shown here. */
    public void dismissLoadingDialog() {
    }

    public void destroy() {
        onPrePhoneListener = null;
        onLoginResultListener = null;
    }
}
