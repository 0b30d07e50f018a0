package cn.solnetix.jianfen.DEMO;

/**
 * What is left of the demo's main screen: the list of top bar colour names.
 */
public class DemoMainActivity {

    public static String[] TOPBAR_COLOR_NAMES = {"灰色", "蓝色", "黄色"};
}
