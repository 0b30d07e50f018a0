// Stand-in for ZBLibrary's Log: forwards to android.util.Log.
package zuo.biao.library.util;

public class Log {

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, "" + msg);
    }
}
