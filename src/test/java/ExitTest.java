/*
 * Checks that the Exit command marks the game stopped and that the host then stops showing the
 * MIDlet that was running.
 */
import static org.junit.Assert.assertTrue;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {

    @Test
    public void exitStopsTheGameAndDestroysTheMidlet() throws Exception {
        EggsGameCanvas game = Host.startGame();
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();

        Host.press(game, "Exit");

        assertTrue(game.stopped);
        // The check is polled, so the test does not rely on the MIDlet being gone by the time
        // press returns.
        Host.waitFor(() -> MIDletBridge.getCurrentMIDlet() != midlet);
    }
}
