// Stand-in for ZBLibrary's SettingUtil: the server address, taken from the Java system property jianfen.server when set.
package zuo.biao.library.util;

public class SettingUtil {

    /** The backend stand-in's own default address */
    private static final String DEFAULT_SERVER_ADDRESS = "http://localhost:18080";

    /** @return the origin set by -Djianfen.server (e.g. http://127.0.0.1:18080), else the default address */
    public static String getCurrentServerAddress() {
        String server = System.getProperty("jianfen.server", "").trim().replaceAll("/+$", "");
        return server.isEmpty() ? DEFAULT_SERVER_ADDRESS : server;
    }
}
