package unnamed;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEButton;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Test helper: starts the MIDlet headless in MicroEmulator and plays it with keys, the way the
 * start command's window does. Each test class runs in a JVM of its own (see the pom).
 */
final class Game {
    static final int SOFT_LEFT = -6, SOFT_RIGHT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;

    static void start() {
        Headless.main(new String[]{"--appclassloader", "system", "--resizableDevice", "240", "320",
                "com.garrevel.main.GameMIDlet"});
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** Waits until the event thread has handled what is queued before now. */
    static void sync() {
        final CountDownLatch latch = new CountDownLatch(1);
        Display d = display().getDisplay();
        d.callSerially(new Runnable() {
            public void run() {
                latch.countDown();
            }
        });
        try {
            latch.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Presses and releases a key, then lets the game run two frames. Scenes clear the keys at the
     * end of their update, so the key is handed to the canvas at once, outside an update; the
     * display's event queue could deliver it during one.
     */
    static void key(int code) {
        outsideUpdate();
        canvasKey("keyPressed", code);
        canvasKey("keyReleased", code);
        frames(2);
    }

    static void canvasKey(String method, int code) {
        try {
            java.lang.reflect.Method m = com.garrevel.main.GameScreen.class.getDeclaredMethod(method, int.class);
            m.setAccessible(true);
            m.invoke(com.garrevel.main.GameMIDlet.gc, Integer.valueOf(code));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * While the canvas is shown, waits (at most 5 s) until a new frame has begun and its update has
     * ended, which leaves the most time before the next update.
     */
    static void outsideUpdate() {
        Thread game = (Thread) get(com.garrevel.main.GameScreen.class, null, "thread");
        int frame = GfxUtil.frameCounter;
        try {
            for (long end = System.currentTimeMillis() + 5000; (frame == GfxUtil.frameCounter || inUpdate(game))
                    && com.garrevel.main.GameMIDlet.gc.isShown() && System.currentTimeMillis() < end; ) {
                Thread.sleep(1);
            }
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    private static boolean inUpdate(Thread game) {
        StackTraceElement[] stack = game.getStackTrace();
        for (int i = 0; i < stack.length; i++) {
            if (stack[i].getMethodName().equals("update")) {
                return true;
            }
        }
        return false;
    }

    static void digits(String keys) {
        for (int i = 0; i < keys.length(); i++) {
            key(code(keys.charAt(i)));
        }
    }

    static void keys(int code, int times) {
        for (int i = 0; i < times; i++) {
            key(code);
        }
    }

    /** Chooses a command of the current Form through its soft key ("SOFT1" or "SOFT2"). */
    static void softButton(String name) {
        J2SEInputMethod im = (J2SEInputMethod) DeviceFactory.getDevice().getInputMethod();
        J2SEButton button = null;
        java.util.Vector buttons = DeviceFactory.getDevice().getButtons();
        for (int i = 0; i < buttons.size(); i++) {
            if (((J2SEButton) buttons.elementAt(i)).getName().equals(name)) {
                button = (J2SEButton) buttons.elementAt(i);
            }
        }
        im.buttonPressed(button, '\0');
        im.buttonReleased(button, '\0');
        sync();
        sync();
    }

    /** Waits n * 60 ms, and while the canvas is shown until the game has started n more frames (at most 5 s each). */
    static void frames(int n) {
        long end = System.currentTimeMillis() + n * 60L;
        long giveUp = end + n * 5000L;
        int frame = GfxUtil.frameCounter;
        int seen = 0;
        try {
            while ((seen < n && com.garrevel.main.GameMIDlet.gc.isShown() || System.currentTimeMillis() < end) && System.currentTimeMillis() < giveUp) {
                Thread.sleep(5);
                if (frame != GfxUtil.frameCounter) {
                    frame = GfxUtil.frameCounter;
                    seen++;
                }
            }
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        sync();
    }

    static BaseScreen scene() {
        return (BaseScreen) get(com.garrevel.main.GameScreen.class, null, "currentScene");
    }

    /** Waits up to 20 s for the canvas to show a scene of the given class. */
    static <T extends BaseScreen> T waitFor(Class<T> type) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            BaseScreen s = scene();
            if (type.isInstance(s) && !(s instanceof LoadingScene)) {
                frames(2);
                return type.cast(s);
            }
            frames(1);
        }
        throw new AssertionError("no " + type.getSimpleName() + ", still " + scene());
    }

    static Object get(Object target, String name) {
        return get(target.getClass(), target, name);
    }

    static int getInt(Object target, String name) {
        return ((Integer) get(target, name)).intValue();
    }

    static void set(Object target, String name, Object value) {
        try {
            field(target.getClass(), name).set(target, value);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    static Object get(Class type, Object target, String name) {
        try {
            return field(type, name).get(target);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private static Field field(Class type, String name) {
        try {
            Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            return f;
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        }
    }

    /** The pixel of the emulator's screen at x, y as 0xRRGGBB. */
    static int pixel(int x, int y) {
        // getData() grabs the pixels once and returns that copy ever after; the image itself is current.
        return ((java.awt.image.BufferedImage) ((org.microemu.device.j2se.J2SEMutableImage) DeviceImpl.getEmulatorContext()
                .getDisplayComponent().getDisplayImage()).getImage()).getRGB(x, y) & 0xFFFFFF;
    }

    static int code(char digit) {
        return digit == '*' ? Canvas.KEY_STAR : digit == '#' ? Canvas.KEY_POUND : digit;
    }

    /** From the start: answers the sound question with the given key, skips the cover, opens the menu. */
    static MenuScreen toMenu(int soundAnswer) {
        waitFor(SoundMenuScreen.class);
        key(soundAnswer);
        waitFor(CoverScene.class);
        key(SOFT_RIGHT);
        key(SOFT_LEFT);
        key('5');
        return waitFor(MenuScreen.class);
    }

    /** Covers the canvas with another screen (hideNotify), as a call would, or shows it again (showNotify). */
    static void hidden(boolean hide) {
        display().getDisplay().setCurrent(hide ? new javax.microedition.lcdui.Form("")
                : (javax.microedition.lcdui.Displayable) com.garrevel.main.GameMIDlet.gc);
        sync();
        sync();
    }

    private Game() {
    }
}
