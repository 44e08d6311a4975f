/*
 * Drives one running game through Host, checking catches, misses, game over, speed keys, the Help
 * and About forms, Reset and pause and resume. The host and canvas start once for the class, and
 * each test first presses Reset and refreshes its egg and nest handles. Most tests place the nest
 * above the egg with Host.cast, then poll the game's fields until the round has settled.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class GameTest {

    /**
     * Shared by every test in the class; startHost sets it once, and freshGame resets the game
     * rather than replacing it.
     */
    static EggsGameCanvas game;
    static Display display;
    Egg egg;
    Nest[] nests;

    @BeforeClass
    public static void startHost() throws Exception {
        game = Host.startGame();
        display = Host.display();
    }

    /** Each test begins with a fresh game, run fast. */
    @Before
    public void freshGame() throws Exception {
        Host.press(game, "Reset");
        // The key test shows Right lowers this value and Left raises it, so a low value gives
        // quick rounds.
        game.speed = 25;
        egg = Host.player(game);
        nests = Host.nests(game);
        Host.waitReady(game);
    }

    /** Waits until the egg rests on a nest again after a cast. */
    void waitLanded() throws Exception {
        // inRound is private, so it is read by reflection. A missed egg also reports waiting, so
        // the missed check keeps a fall back to the nest from counting as a landing.
        Host.waitFor(() -> egg.waiting && !egg.missed && !(Boolean) Host.get(game, "inRound"));
    }

    @Test
    public void aCatchScoresTenAndLeavesTheEggOnThatNest() throws Exception {
        Nest target = egg.currentNest.next;
        Host.cast(game, 0);
        Host.waitFor(() -> egg.score == 10);
        waitLanded();
        assertSame(target, egg.currentNest);
        // waitReady already requires one egg in play, below startEggs, and a catch takes no
        // further egg.
        assertEquals(Egg.startEggs - 1, egg.eggsLeft);
    }

    @Test
    public void aCatchOnTheTopNestScrollsTheNestsDownALevel() throws Exception {
        Nest top = egg.topNest;
        // Starting one nest below the top makes a dx of 0 cast onto the top nest.
        egg.currentNest = top.prev;
        Host.cast(game, 0);
        Host.waitFor(() -> egg.score == 10 && egg.topNest != top);
        waitLanded();
        assertSame(top, egg.currentNest);
        assertEquals(game.getHeight() - 2, top.y);
        assertSame(top.prev, egg.topNest);
        // The caught nest drops to two pixels above the bottom, and the levels stack 40 pixels
        // apart; for example, 4 nests on a 320-pixel canvas put the new top at 318 - 120 = 198.
        assertEquals(game.getHeight() - 2 - 40 * (nests.length - 1), egg.topNest.y);
    }

    @Test
    public void aMissCostsAnEggAndTheEggGoesBackToItsNest() throws Exception {
        Nest from = egg.currentNest;
        // 60 pixels is far outside the four-pixel catch window, so this cast always misses.
        Host.cast(game, 60);
        // One egg was already in play, and the miss costs one more, so two fewer than startEggs
        // remain.
        Host.waitFor(() -> egg.eggsLeft == Egg.startEggs - 2);
        waitLanded();
        assertSame(from, egg.currentNest);
        assertEquals(0, egg.score);
        assertFalse(game.gameOver);
    }

    @Test
    public void aMissWithNoEggsLeftEndsTheGameAndAScoreNotAboveTheLowestAsksForNoName() throws Exception {
        // Every row starts at 0, so the final score of 0 is not above the lowest and no name box
        // should appear.
        assertEquals(0, HighScoreCanvas.getLowestScore());
        // With no eggs left, the next miss is the last.
        egg.eggsLeft = 0;
        Host.cast(game, 60);
        Host.waitFor(() -> game.gameOver);
        assertFalse(game.highScore);
        assertTrue(game.stopped);
        assertSame(game, display.getCurrent());
        game.keyPressed(game.getKeyCode(Canvas.LEFT));
        // After game over, a Left press leaves the speed unchanged.
        assertEquals(25, game.speed);
    }

    @Test
    public void theCatchWindowIsFourPixelsEitherSideAfterTheEggClearsTheRim() throws Exception {
        // An offset of -4 is on the edge of the window and is caught; 5 lies outside it and is
        // missed.
        Host.cast(game, -4);
        Host.waitFor(() -> egg.score == 10);
        waitLanded();

        Host.cast(game, 5);
        Host.waitFor(() -> egg.eggsLeft == Egg.startEggs - 2);
        waitLanded();

        // A nest 2 pixels higher is one whose rim the egg never clears: it can't be caught.
        Nest target = egg.currentNest.next;
        target.y -= 2;
        Host.cast(game, 0);
        Host.waitFor(() -> egg.eggsLeft == Egg.startEggs - 3);
        waitLanded();
        target.y += 2;
        // Only the first of the three casts scored.
        assertEquals(10, egg.score);
    }

    @Test
    public void leftSlowsRightSpeedsUpAndDownSetsTheDefault() throws Exception {
        game.speed = 100;
        for (int i = 0; i < 5; i++)
            game.keyPressed(game.getKeyCode(Canvas.LEFT));
        // Five Left presses take 100 to 200, eight Right presses take 200 to 25, and Down restores
        // 100 from anywhere.
        assertEquals(200, game.speed);
        for (int i = 0; i < 8; i++)
            game.keyPressed(game.getKeyCode(Canvas.RIGHT));
        assertEquals(25, game.speed);
        game.keyPressed(game.getKeyCode(Canvas.DOWN));
        assertEquals(100, game.speed);
    }

    @Test
    public void helpAndAboutShowTheirFormsAndBackReturnsToTheGame() throws Exception {
        String[] screens = {"Help", "About"};
        for (int i = 0; i < screens.length; i++) {
            Host.press(game, screens[i]);
            Form form = (Form) Host.waitShown(Form.class);
            assertEquals(screens[i], form.getTitle());
            assertTrue(form.size() > 0);
            Host.press(form, "Back");
            Host.waitShown(EggsGameCanvas.class);
        }
    }

    @Test
    public void resetStartsAFreshGameButNotWhileTheNestsScroll() throws Exception {
        egg.currentNest = egg.topNest.prev;
        Host.cast(game, 0);
        Host.waitFor(() -> (Boolean) Host.get(game, "inRound"));
        Host.press(game, "Reset");
        // Reset pressed while the caught nest scrolls is ignored, so the score of 10 survives.
        assertEquals(10, egg.score);
        waitLanded();

        // Lowering the count shows that a Reset restores it.
        egg.eggsLeft = 2;
        Host.press(game, "Reset");
        assertEquals(0, egg.score);
        Host.waitReady(game);
        assertEquals(Egg.startEggs - 1, egg.eggsLeft);
        assertFalse(game.gameOver);
    }

    @Test
    public void pauseAppPausesTheGameAndStartAppResumesItInOneLoop() throws Exception {
        EggsMidlet midlet = (EggsMidlet) MIDletBridge.getCurrentMIDlet();
        // The running loop thread is captured, so the test can check that resuming ends it.
        Thread old = (Thread) Host.get(game, "gameThread");
        midlet.pauseApp();
        assertTrue(game.stopped);
        midlet.startApp();
        Host.waitFor(() -> !old.isAlive());
        Nest nest = nests[0];
        int x = nest.x;
        // The nest is moved toward the centre, and a change in x proves a loop is running again.
        nest.moveSpeed = x < game.getWidth() / 2 ? 1 : -1;
        Host.waitFor(() -> nest.x != x);
        assertFalse(game.stopped);
    }
}
