/*
 * Carries one string message, set once in the constructor and final afterwards.
 */
package cn.solnetix.jianfen.util;

public class MessageEvent {

    public final String strMsg;

    public MessageEvent(String msg) {
        strMsg = msg;
    }
}
