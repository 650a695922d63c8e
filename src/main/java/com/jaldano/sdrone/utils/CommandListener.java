/*
 * Receives flight commands: climb, descend, a move in one of the four direction constants below,
 * or a text message.
 */
package com.jaldano.sdrone.utils;

public interface CommandListener {
    public static final int left = 0;
    public static final int right = 1;
    public static final int front = 2;
    public static final int back = 3;

    void flyDown(String copy);

    void flyTo(int direction,String copy);

    void flyUp(String copy);

    void onMessage(String str);
}
