import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the game the way MicroEmulator starts it, headless (frames are painted by the emulator
 * into its display image), and presses the phone's keys.
 */
final class GameRunner {

    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    private GameRunner() {
    }

    /** Starts the MIDlet with the JAD's properties and waits until the first menu shows. */
    static void start(String jad) {
        // The system class loader runs the game, so the Game statics the tests read are the ones
        // the running game writes.
        Headless.main(new String[] {"--appclassloader", "system", "GameMIDlet", "--propertiesjad", jad});
        waitFor("the menus after the logos", () -> Game.m_masterState == 2, 20000);
    }

    static MIDlet midlet() {
        return MIDletBridge.getCurrentMIDlet();
    }

    static Object current() {
        DisplayAccess display = display();
        return display == null ? null : display.getCurrent();
    }

    private static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** Holds a key down until the menus have taken it, or for a few frames in a match and lets go
     * for as long. */
    static void press(int keyCode) {
        display().keyPressed(keyCode);
        // The key must have reached the game before m_joystick is polled, or the old value of 0
        // passes at once.
        dispatched();
        if (Game.m_masterState == 2 || Game.m_masterState == 3) {
            // Menus clear m_joystick when they take a key. Holding until then keeps a press from
            // falling between frames.
            waitFor("the menu to take the key", () -> Game.m_joystick == 0, 3000);
        } else {
            sleep(180);
        }
        display().keyReleased(keyCode);
        dispatched();
        if (Game.m_masterState == 5 || Game.m_masterState == 9) {
            // A pause after the release in states 5 and 9, so that key presses in a row are seen
            // as separate presses.
            sleep(150);
        }
    }

    /** Waits until the emulator's event thread has handled what was queued before. */
    private static void dispatched() {
        java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
        // callSerially runs after the events already queued, so the latch opens only once they
        // have been handled.
        javax.microedition.lcdui.Display.getDisplay(midlet()).callSerially(done::countDown);
        try {
            if (!done.await(5, java.util.concurrent.TimeUnit.SECONDS)) {
                throw new AssertionError("the event thread is stuck");
            }
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    static void press(int... keyCodes) {
        for (int k : keyCodes) {
            press(k);
        }
    }

    /** Runs up the pitch, passing and shooting, until the condition holds. */
    static void playUntil(java.util.function.BooleanSupplier done, long timeoutMs) {
        // The four keys repeat in turn: the key pressed is k % 4.
        int[] keys = {UP, FIRE, UP, SOFT_RIGHT};
        long end = System.currentTimeMillis() + timeoutMs;
        for (int k = 0; !done.getAsBoolean(); k++) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out playing");
            }
            press(keys[k % keys.length]);
        }
    }

    /** A field that Game keeps to itself, such as the match clock. */
    static Object engine(Class<?> owner, String name) {
        try {
            java.lang.reflect.Field f = owner.getDeclaredField(name);
            f.setAccessible(true);
            // Only static fields: get(null) on an instance field throws NullPointerException,
            // which is not caught here.
            return f.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static int engine(String name) {
        // Works for any numeric field, such as byte, short or int.
        return ((Number) engine(Game.class, name)).intValue();
    }

    /** Sets such a field, as the engine would. */
    static void setEngine(String name, int value) {
        try {
            java.lang.reflect.Field f = Game.class.getDeclaredField(name);
            f.setAccessible(true);
            // The field must be able to take an int, or an IllegalArgumentException escapes.
            f.setInt(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void waitFor(String what, java.util.function.BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        // The condition is checked before the clock, so one that already holds returns even with a
        // timeout of 0.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            sleep(20);
        }
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
