/*
 * MIDlet entry point. The constructor records the singleton and its Display. startApp creates one
 * GameScreen only if none exists yet, shows it, and then classifies the handset into PLATFORM.
 * quitApp raises the flags that end the screen's loop.
 */
package com.garrevel.main;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet {

    public static GameMIDlet instance = null;
    public static GameScreen gc = null;
    public static Display display = null;
    public static byte SONYERICSSON = 1;
    public static byte NOKIA = 2;
    public static byte MOTO = 3;
    public static byte OTHERS = 10;
    /**
     * Starts at 0, which matches none of the constants until startApp has run.
     */
    public static byte PLATFORM = 0;

    public GameMIDlet() {
        instance = this;
        display = Display.getDisplay(this);
    }

    public void startApp() {
        // Creating the screen lazily means a resume after pauseApp reuses the same canvas and its
        // running thread.
        if(gc == null)
            gc = new GameScreen();

        display.setCurrent(gc);

        try {
            Class.forName("com.nokia.mid.ui.DeviceControl");
        } catch (ClassNotFoundException e) {
        }
        try {
            // If the property is null, the NullPointerException is swallowed and detection falls
            // through to the class probes.
            String platformName = System.getProperty("microedition.platform").toLowerCase();
            if (platformName.indexOf("sony") > -1){
                PLATFORM = SONYERICSSON;
                return;
            }
        } catch (Exception e) {}
        try {
            // Motorola is probed before Nokia, so a device that has both classes is classified as
            // MOTO.
            Class.forName("com.motorola.funlight.FunLight");
            PLATFORM = MOTO;
            return;
        } catch (ClassNotFoundException e) {
            try {
                Class.forName("com.nokia.mid.ui.DeviceControl");
                PLATFORM = NOKIA;
                return;
            } catch (ClassNotFoundException ee) {
                PLATFORM = OTHERS;
                return;
            }
        }
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
    }

    /**
     * run() sees these flags after its current frame, leaves the loop, and calls notifyDestroyed.
     */
    public static void quitApp() {
        GameScreen.exitRequested = true;
        GameScreen.running = false;
    }
}
