/*
 * Builds the whole application once, in the constructor: the sound player, the canvas, and the
 * menu reset to its first page; then it puts a splash screen on the canvas, shows the canvas and
 * starts it.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class GameMidlet extends MIDlet
{
    private static Display display;
    public static BallGame gameState;
    public static MIDlet midlet = null;

    private static GameCanvas canvas;
    public static MenuScreen menu;

    public GameMidlet()
    {
        midlet = this;
        new SoundPlayer();
        canvas = new GameCanvas(this);
        display = Display.getDisplay(this);
        menu = new MenuScreen(this);
        menu.setState(0);
        SplashScreen splash = new SplashScreen(this);
        GameCanvas.setScreen(splash);
        display.setCurrent(canvas);
        canvas.start();
    }

    /**
     * Left empty because all setup already ran in the constructor.
     */
    public final void startApp()
    {
    }

    public final void pauseApp()
    {
        
        // Raises the canvas's shared pause flag before reporting the paused state.
        GameCanvas.paused = true;
        notifyPaused();
    }

    public final void destroyApp( boolean unconditional )
    {
        display.setCurrent(null);
        notifyDestroyed();
    }
}
