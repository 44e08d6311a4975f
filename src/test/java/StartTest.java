/*
 * Checks that the splash screen is shown first, and that a key press leaves it at once for a
 * running game.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import org.junit.Test;

public class StartTest {

    @Test
    public void splashShowsFirstThenAKeyHandsOverToTheGame() throws Exception {
        Display display = Display.getDisplay(Host.start());
        SplashScreen splash = (SplashScreen) display.getCurrent();

        splash.keyPressed(Canvas.KEY_NUM1);
        // The key, not the five-second timer, left the splash screen.
        assertNull(Host.get(splash, "timer"));
        // The game canvas must appear already running, not stopped.
        assertFalse(((EggsGameCanvas) Host.waitShown(EggsGameCanvas.class)).stopped);
    }
}
