package cn.solnetix.jianfen.application;

import zuo.biao.library.base.BaseApplication;

/**
 * The application (manifest android:name).
 */
public class DemoApplication extends BaseApplication {

    public static DemoApplication getInstance() {
        return (DemoApplication) BaseApplication.getInstance();
    }

    /**
     * Id of the signed-in user for the demo user endpoints. Sign-in here gives only a token
     * (share_data "strHaveLoginToken") and no user id, so this is 0.
     */
    public long getCurrentUserId() {
        return 0;
    }
}
