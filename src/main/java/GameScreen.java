/*
 * Base for each screen. render throttles frames to frameIntervalMs, passes at most one queued
 * press and one release per frame plus every held key to the hooks, and then calls draw.
 */
import java.util.Date;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public abstract class GameScreen {

    public static final Font smallFont = Font.getFont(0, 0, 8);
    public static final Font titleFont = Font.getFont(0, 1, 0);
    public static final Font largeFont = Font.getFont(0, 1, 16);
    public static final Font boldFont = Font.getFont(0, 1, 8);

    private Date lastFrameDate = new Date();
    private Date currentDate;
    public long frameIntervalMs = 10L;
    private boolean active = false;

    /**
     * Read once when the class loads, so a GameCanvas must be constructed before any screen class
     * is used.
     */
    public static final GameMidlet midlet = GameCanvas.midlet;

    public void onEnter() {

    }

    /**
     * The new screen gets onEnter before it becomes current, and then onStart runs on the outgoing
     * screen.
     */
    public final void switchTo(GameScreen screen) {
        screen.onEnter();
        GameCanvas.setScreen(screen);
        this.onStart();
    }

    public void onStart() {

    }

    public void onKeyPressed(int keyCode) {

    }

    public void onKeyReleased(int keyCode) {
    }

    public void onKeyHeld(int keyCode) {
    }

    public final void render(Graphics graphics) {
        this.currentDate = new Date();
        if(this.currentDate.getTime() - this.lastFrameDate.getTime() < this.frameIntervalMs) {
            return;
        }
        if(GameCanvas.hasPressedKey()) {
            this.onKeyPressed(pollPressedKey());
        }
        if(GameCanvas.hasReleasedKey()) {
            this.onKeyReleased(pollReleasedKey());
        }

        for(int i = 0; i < GameCanvas.pressedKeys.size(); ++i) {
            this.onKeyHeld((Integer) GameCanvas.pressedKeys.elementAt(i));
        }

        // Updated only when a frame actually runs, so skipped calls don't push the next frame
        // back.
        this.lastFrameDate = this.currentDate;
        this.draw(graphics);
        endFrame();
    }

    public abstract void draw(Graphics graphics);

    private static void endFrame() {

    }

    private static int pollPressedKey() {
        return GameCanvas.popPressedKey();
    }

    private static int pollReleasedKey() {
        return GameCanvas.popReleasedKey();
    }

}
