/*
 * Full-screen canvas that turns device key events into shared key state and keeps itself
 * repainting. keyPressed and keyReleased fill a held-key list plus pressed and released queues,
 * which the current GameScreen drains inside render. paint delegates drawing to that screen and
 * requests the next repaint at its end, while the threads launched by start repaint in a tight
 * loop. Pausing from hideNotify blocks input and drawing until key -6 is pressed.
 */
import com.nokia.mid.ui.FullCanvas;

import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends FullCanvas implements Runnable {

    private static GameScreen currentScreen;
    public static GameCanvas instance;
    /**
     * Keys currently held: queued keys are consumed one per frame, while held keys are reported
     * every frame.
     */
    public static final Vector pressedKeys = new Vector();
    private static final Vector pressedQueue = new Vector();
    private static final Vector releasedQueue = new Vector();
    public static GameMidlet midlet;
    private static boolean running = true;
    private static Date lastPaintDate = new Date();
    private static long lastRunTime = 0L;
    private static long lastReleaseTime = 0L;
    private static long lastPressTime = 0L;
    private final Font font = Font.getFont(0, 1, 8);
    public static long lastInputTime = 0L;
    public static boolean paused = false;

    public GameCanvas(GameMidlet gameMidlet) {
        midlet = gameMidlet;

        instance = this;
    }

    public void showNotify() {

    }

    public void hideNotify() {
        paused = true;
    }

    public final void keyPressed(int key) {
        lastInputTime = System.currentTimeMillis();
        // While paused, -6 only resumes the game and every other key is dropped.
        if(paused
                && key == -6) {
            paused = false;
            return;
        }
        if(paused) {
            return;
        }
        // 42 and 35 are the star and pound key codes. Star toggles the mute byte that SoundPlayer
        // checks; pound flips language between 0 and 1 and re-enters the current screen.
        if(key == 42) {
            SoundPlayer.stop();
            GameStorage.setByte(1, GameStorage.getCachedByte(1) == 1 ? 0 : 1);
            return;
        }
        if(key == 35) {
            if(LocalizedText.language == 0) {
                LocalizedText.setLanguage(1);
            }
            else if(LocalizedText.language == 1) {
                LocalizedText.setLanguage(0);
            }
            currentScreen.onEnter();
            return;
        }
        // A key already held or queued is ignored, so one press is queued only once.
        if(pressedKeys.contains(new Integer(key))
                || pressedQueue.contains(new Integer(key))) {
            return;
        }
        pressedKeys.addElement(new Integer(key));
        pressedQueue.addElement(new Integer(key));
        // Once more than 10 presses are pending, the whole queue is dropped, not just the oldest
        // entry.
        if(pressedQueue.size() > 10) {
            pressedQueue.removeAllElements();
        }
    }

    public final void keyReleased(int key) {
        if(paused) {
            return;
        }
        pressedKeys.removeElement(new Integer(key));
        releasedQueue.addElement(new Integer(key));
        if(releasedQueue.size() > 10) {
            releasedQueue.removeAllElements();
        }
    }

    public final void keyRepeated(int key) {
        lastInputTime = System.currentTimeMillis();
        if(paused) {
            return;
        }

    }

    public static void setScreen(GameScreen screen) {
        currentScreen = screen;
    }

    public final void paint(Graphics graphics) {
        if(paused) {
            graphics.setClip(0, 0, 128, 128);
            graphics.setColor(170);
            graphics.fillRect(0, 0, 128, 128);
            graphics.setColor(16777215);
            graphics.setFont(GameScreen.titleFont);
            graphics.drawString(LocalizedText.menuItems[11], 64 - graphics.getFont().stringWidth(LocalizedText.menuItems[11]) / 2, 64, 4 | 16);
            graphics.setColor(8947882);
            graphics.setFont(GameScreen.boldFont);
            graphics.drawString(LocalizedText.menuItems[18], 1, 127, 4 | 32);
            this.repaint();
            return;
        }
        // With no press or repeat for over a second, all key state is cleared, so a key still held
        // stops being reported as held.
        if(System.currentTimeMillis() - lastInputTime > 1000L) {
            clearKeys();
        }
        try {
            // Nothing is drawn until start clears running.
            if(running) {
                return;
            }

            if(new Date().getTime() - lastPaintDate.getTime() >= 0L
                    && currentScreen != null) {
                currentScreen.render(graphics);
            }

            graphics.setColor(16777215);
            graphics.setFont(font);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        // Requesting a repaint from inside paint keeps frames coming.
        this.repaint();
    }

    public void run() {
        try {
            while (true) {
                synchronized (this) {
                    this.repaint();
                }
            }
        } catch (Exception exception) {
            // start is called only if the repaint loop throws; it starts two more threads that
            // run this same loop.
            this.start();
        }
    }

    public void start() {
        running = false;
        new Thread(this).start();
        new Thread(this).start();
    }

    public static boolean hasPressedKey() {
        return pressedQueue.size() > 0;
    }

    public static boolean hasReleasedKey() {
        return releasedQueue.size() > 0;
    }

    /**
     * Removes the newest entry, so queued keys come out last-in first-out. Call only after
     * hasPressedKey, because lastElement throws on an empty Vector.
     */
    public static int popPressedKey() {
        int i = ((Integer) pressedQueue.lastElement()).intValue();
        pressedQueue.removeElement(pressedQueue.lastElement());
        pressedQueue.trimToSize();
        return i;
    }

    public static int popReleasedKey() {
        int i = ((Integer) releasedQueue.lastElement()).intValue();
        releasedQueue.removeElement(releasedQueue.lastElement());
        return i;
    }

    public static void clearKeys() {
        pressedKeys.removeAllElements();
        pressedQueue.removeAllElements();
        releasedQueue.removeAllElements();
    }

}
