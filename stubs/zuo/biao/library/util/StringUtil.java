// Stand-in for ZBLibrary's StringUtil: null-safe string checks and trimming.
package zuo.biao.library.util;

public class StringUtil {

    /** @return true when s is not null and its text (trimmed if trim) is not empty */
    public static boolean isNotEmpty(Object s, boolean trim) {
        if (s == null) {
            return false;
        }
        String text = s.toString();
        return !(trim ? text.trim() : text).isEmpty();
    }

    /** @return s without leading and trailing blanks, "" for null */
    public static String getTrimedString(String s) {
        return s == null ? "" : s.trim();
    }

    /** @return s without any whitespace, "" for null */
    public static String getNoBlankString(String s) {
        return s == null ? "" : s.replaceAll("\\s", "");
    }
}
