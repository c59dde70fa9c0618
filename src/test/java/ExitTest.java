import org.junit.Test;
import org.microemu.MIDletBridge;

/** Job 2's last part: "Exit" ends the MIDlet, so it runs after every other test. */
public class ExitTest {

    @Test
    public void exitEndsTheMidlet() throws Exception {
        Host.toMainMenu();
        Host.moveCursor(7);
        // Pressed directly, as press() would wait on a MIDlet that has already ended.
        GameCanvas.instance.keyPressed(53);
        Host.waitFor("the MIDlet's end", () -> MIDletBridge.getMIDletContext(GameMidlet.midlet) == null);
    }
}
