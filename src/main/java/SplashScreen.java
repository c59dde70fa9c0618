/*
 * Shows a logo, swaps to a second logo on the fifth 600 ms frame, and then flashes Start until a
 * key press leads to the menu.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen extends GameScreen {

    private Image logoImage;
    private int frameCount = 0;

    public SplashScreen(GameMidlet gameMidlet) {
        this.frameIntervalMs = 600L;
        this.logoImage = LocalizedText.loadImage("/logo1.png");
    }

    public final void onKeyPressed(int keyCode) {
        // Key presses before the sixth frame are ignored. After that, saved data is loaded, the
        // title track starts, the menu takes over and a new BallGame is created.
        if (this.frameCount >= 6) {
            this.logoImage = null;
            System.gc();

            GameStorage.loadAll();

            SoundPlayer.playTrack(0);

            this.switchTo(GameMidlet.menu);
            this.frameIntervalMs = 0L;

            GameMidlet.gameState = new BallGame();
        }
    }

    public final void draw(Graphics graphics) {
        if (this.logoImage != null) {
            graphics.drawImage(this.logoImage, 0, 0, 20);
        }
        // Wraps back to 21 before the counter can overflow, staying past 6 so keys still work and
        // Start keeps flashing.
        if (this.frameCount == 20000) {
            this.frameCount = 21;
        }
        this.frameCount++;
        if (this.frameCount == 5) {
            this.logoImage = LocalizedText.loadImage("/logo2.png");
        } else if (this.frameCount >= 5) {
            if (this.frameCount % 2 == 0) {
                graphics.setColor(0);
            } else {
                graphics.setColor(16777215);
            }
            graphics.setFont(boldFont);
            graphics.drawString("Start", 64, 127, 1 | 32);
        }

        if (this.frameCount == 6) {

        }
    }
}
