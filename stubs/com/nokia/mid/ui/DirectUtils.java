/*
 * Stand-in for the Nokia UI class of the same name, which no package registry serves: hands out
 * a DirectGraphics that draws through MIDP 2.0 Graphics. Only what the game calls is here.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public final class DirectUtils {
    private DirectUtils() {
    }

    public static DirectGraphics getDirectGraphics(Graphics g) {
        return new DirectGraphics(g);
    }
}
