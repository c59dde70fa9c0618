import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;

import static org.junit.Assert.fail;

/**
 * Runs GameMidlet once per JVM in MicroEmulator's headless host and plays it as a player does:
 * keys go through GameCanvas's key handlers, and each press waits until the game has taken it.
 */
final class Host {

    private static boolean started = false;

    static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        // The flag is set before the launch, so a launch that throws is not tried again in this
        // JVM.
        started = true;
        // The game must load through the test's class loader, or the statics read here would
        // belong to another copy of its classes.
        org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", "GameMidlet"});
        waitFor("the splash screen", () -> screen() instanceof SplashScreen);
    }

    /** Leaves whatever is shown (splash, pause, a match, a submenu) for the main menu. */
    static void toMainMenu() throws Exception {
        start();
        // Each pass takes one step back; fifty passes bound a screen that never yields the menu.
        for (int tries = 0; tries < 50; tries++) {
            Object screen = screen();
            // Pause is checked first, since the screen underneath a pause still reads as a match
            // or a menu.
            if (GameCanvas.paused) {
                press(-6);
            } else if (screen instanceof SplashScreen) {
                press(48);
                Thread.sleep(300);
            } else if (screen instanceof BallGame || menuState() != 0) {
                press(-7);
            } else if (MenuScreen.drawn) {
                return;
            } else {
                Thread.sleep(50);
            }
        }
        fail("the main menu did not come back");
    }

    /** Presses and releases a key, each once the game has taken the one before. */
    static void press(int key) throws Exception {
        GameCanvas.instance.keyPressed(key);
        // Releasing sooner could reach the game before the press was taken, and the press would be
        // lost.
        waitFor("key " + key + " taken", () -> !GameCanvas.hasPressedKey());
        GameCanvas.instance.keyReleased(key);
        waitFor("key " + key + " released", () -> !GameCanvas.hasReleasedKey());
        // The frame that took the release is still drawing.
        Thread.sleep(150);
    }

    static void pressKeys(int... keys) throws Exception {
        for (int key : keys) {
            press(key);
        }
    }

    /** Moves a menu or list cursor with 8 and 2 until it stands on the row. */
    static void moveCursor(int row) throws Exception {
        while (MenuScreen.cursor < row) {
            press(56);
        }
        while (MenuScreen.cursor > row) {
            press(50);
        }
    }

    /** Chooses a main menu entry by its full number (0 Continue ... 7 Exit). */
    static void choose(int entry) throws Exception {
        toMainMenu();
        moveCursor(entry);
        press(53);
    }

    /** Starts a match from the main menu entry and waits for its kick-off. */
    static void startMatch(int entry) throws Exception {
        choose(entry);
        waitFor("the match", () -> screen() instanceof BallGame && BallGame.state == 9);
    }

    /** Takes the kick-off or set piece with 5 until open play runs. */
    static void kickOff() throws Exception {
        // At most ten presses, after which waitFor gives the failure.
        for (int tries = 0; tries < 10 && BallGame.state == 9; tries++) {
            press(53);
        }
        waitFor("open play", () -> BallGame.state == 1);
    }

    /** Puts the match clock past the end of the half, taking any set piece on the way. */
    static void endHalf() throws Exception {
        // extraTimeFlag is 0 in the first half and 1 in the second; its change, or state 6 at full
        // time, ends the loop.
        int half = (Integer) get(BallGame.class, "extraTimeFlag");
        long end = System.currentTimeMillis() + 30000L;
        while ((Integer) get(BallGame.class, "extraTimeFlag") == half && BallGame.state != 6) {
            if (System.currentTimeMillis() > end) {
                fail("the half did not end");
            }
            // The clock is set only in open play; a set piece is taken with 5 first and the clock
            // set on a later pass.
            onGameThread(() -> {
                if (BallGame.state == 1) {
                    set(BallGame.class, "timePlayed", ((Integer) get(BallGame.class, "matchDuration") + 1) * 1000L);
                }
            });
            if (BallGame.state == 9) {
                press(53);
            }
            Thread.sleep(50);
        }
    }

    /** Ends the second half of the running match on this score. */
    static void fullTime(final int home, final int away) throws Exception {
        // An array, so the lambda can report that it found open play.
        final boolean[] ended = {false};
        waitFor("open play to end", () -> {
            onGameThread(() -> {
                if (BallGame.state == 1) {
                    set(BallGame.class, "homeGoals", home);
                    set(BallGame.class, "awayGoals", away);
                    set(BallGame.class, "extraTimeFlag", 1);
                    set(BallGame.class, "timePlayed", ((Integer) get(BallGame.class, "matchDuration") + 1) * 1000L);
                    ended[0] = true;
                }
            });
            return ended[0];
        });
        // A championship draw goes on to a golden goal, which keeps open play and sets f_endTime.
        waitFor("full time", () -> BallGame.state != 1 || (Boolean) get(BallGame.class, "f_endTime"));
        // Lets the frame that ended the match queue its messages.
        onGameThread(() -> { });
    }

    interface GameAction {
        void run() throws Exception;
    }

    interface Check {
        boolean holds() throws Exception;
    }

    /** Runs the action on the host's event thread, between two frames of the game. */
    static void onGameThread(final GameAction action) throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        final Exception[] failure = new Exception[1];
        // callSerially runs the action between frames, so no frame sees the fields half changed.
        Display.getDisplay(GameMidlet.midlet).callSerially(() -> {
            try {
                action.run();
            } catch (Exception e) {
                failure[0] = e;
            }
            done.countDown();
        });
        if (!done.await(10, TimeUnit.SECONDS)) {
            fail("the host ran no event");
        }
        if (failure[0] != null) {
            // An Exception from the action is thrown again on the test's thread.
            throw failure[0];
        }
    }

    static void waitFor(String what, Check condition) throws Exception {
        long end = System.currentTimeMillis() + 15000L;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                fail("waited in vain for " + what);
            }
            Thread.sleep(20);
        }
    }

    static Object screen() throws Exception {
        return get(GameCanvas.class, "currentScreen");
    }

    static int menuState() throws Exception {
        return (Integer) get(GameMidlet.menu, "state");
    }

    static Object get(Object owner, String name) throws Exception {
        // A Class as owner means a static field, read with a null instance.
        return field(owner, name).get(owner instanceof Class ? null : owner);
    }

    static void set(Object owner, String name, Object value) throws Exception {
        field(owner, name).set(owner instanceof Class ? null : owner, value);
    }

    /**
     * getDeclaredField sees only one class, so the search climbs to each superclass and throws the
     * NoSuchFieldException once none is left.
     */
    private static Field field(Object owner, String name) throws Exception {
        Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
        while (true) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                if (type.getSuperclass() == null) {
                    throw e;
                }
                type = type.getSuperclass();
            }
        }
    }
}
