/*
 * Checks the high score table across name entry, ordered insertion and the key sequence that
 * empties it, comparing the in-memory names with the HighScores record store after each change.
 * Before each test, every row is rewritten to EMPTY 0, then ANN 80 and BEN 40 are put in the first
 * two rows, so every test starts from a known table.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.TextBox;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class HighScoreEntryTest {

    static EggsGameCanvas game;

    @BeforeClass
    public static void startHost() throws Exception {
        game = Host.startGame();
    }

    /** Each test begins with this table, in memory and in the store. */
    @Before
    public void table() {
        for (int i = 0; i < HighScoreCanvas.scoreCount; i++)
            HighScoreCanvas.saveScore(i, 0, "EMPTY");
        HighScoreCanvas.saveScore(0, 80, "ANN");
        HighScoreCanvas.saveScore(1, 40, "BEN");
    }

    @Test
    public void aGameEndingAboveTheLowestScoreAsksForANameAndSavesItInItsPlace() throws Exception {
        // A previous test may have left another screen current, so the game is put back before
        // Reset.
        Host.display().setCurrent(game);
        Host.waitShown(EggsGameCanvas.class);
        Host.press(game, "Reset");
        Egg egg = Host.player(game);
        Host.waitReady(game);
        // A score of 50 falls between ANN 80 and BEN 40 and is above the lowest score of 0, so a
        // name is asked for.
        egg.score = 50;
        egg.eggsLeft = 0;
        Host.cast(game, 60);

        TextBox name = (TextBox) Host.waitShown(TextBox.class);
        assertTrue(game.gameOver && game.highScore);
        // Names are capped at six characters, and lowercase input is stored in uppercase, as BOB
        // below shows.
        assertEquals(6, name.getMaxSize());
        name.setString("bob");
        Host.press(name, "OK");

        HighScoreCanvas shown = (HighScoreCanvas) Host.waitShown(HighScoreCanvas.class);
        String[] expected = {"ANN 80", "BOB 50", "BEN 40", "EMPTY 0", "EMPTY 0", "EMPTY 0", "EMPTY 0", "EMPTY 0"};
        assertArrayEquals(expected, Host.table());
        assertArrayEquals(expected, Host.storedTable());
        // The row highlighted is the one the new entry went into.
        assertEquals(1, Host.get(shown, "highlightRow"));
    }

    @Test
    public void insertScoreKeepsTheTableInOrderInMemoryAndInTheStore() throws Exception {
        // CY ties BEN at 40 and goes in after it, at index 2. DI 90 goes to the top, and EVE 1
        // lands at index 4, below DI, ANN, BEN and CY.
        assertEquals(2, HighScoreCanvas.insertScore("CY", 40));
        assertEquals(0, HighScoreCanvas.insertScore("DI", 90));
        assertEquals(4, HighScoreCanvas.insertScore("EVE", 1));
        // A blank name goes in as ANONYM.
        new HighScoreCanvas(Host.display(), game, true, 60);
        TextBox name = (TextBox) Host.waitShown(TextBox.class);
        name.setString(" ");
        Host.press(name, "OK");

        String[] expected = {"DI 90", "ANN 80", "ANONYM 60", "BEN 40", "CY 40", "EVE 1", "EMPTY 0", "EMPTY 0"};
        assertArrayEquals(expected, Host.table());
        assertArrayEquals(expected, Host.storedTable());
    }

    @Test
    public void keying25327OnTheTableEmptiesItAndZeroClearsWhatWasKeyed() throws Exception {
        Host.press(game, "High Score");
        HighScoreCanvas shown = (HighScoreCanvas) Host.waitShown(HighScoreCanvas.class);
        // Keys 2 then 0 are cleared by the 0, which leaves 25327 as the sequence that empties the
        // table.
        String keys = "2025327";
        for (int i = 0; i < keys.length(); i++)
            shown.keyPressed(keys.charAt(i));

        assertArrayEquals(Host.EMPTY_TABLE, Host.table());
        assertArrayEquals(Host.EMPTY_TABLE, Host.storedTable());
    }
}
