/*
 * Checks that the High Score command shows the stored table and that Back returns to the game in
 * the state it left: running if it was running, stopped if it was paused.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class HighScoreViewTest {

    @Test
    public void highScoreShowsTheStoredTableAndBackReturnsToTheGameAsItWas() throws Exception {
        EggsGameCanvas game = Host.startGame();

        Host.press(game, "High Score");
        HighScoreCanvas table = (HighScoreCanvas) Host.waitShown(HighScoreCanvas.class);
        // The host runs with an in-memory record store, so a new MIDlet starts with an all-empty
        // table.
        assertArrayEquals(Host.EMPTY_TABLE, Host.table());
        assertArrayEquals(Host.EMPTY_TABLE, Host.storedTable());
        Host.press(table, "Back");
        Host.waitShown(EggsGameCanvas.class);
        Host.waitFor(() -> !game.stopped);

        ((EggsMidlet) MIDletBridge.getCurrentMIDlet()).pauseApp();
        Host.press(game, "High Score");
        table = (HighScoreCanvas) Host.waitShown(HighScoreCanvas.class);
        Host.press(table, "Back");
        Host.waitShown(EggsGameCanvas.class);
        assertTrue(game.stopped);
    }
}
