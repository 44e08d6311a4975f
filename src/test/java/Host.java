import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: starts EggsMidlet in MicroEmulator's headless host and reaches into the game.
 * Each test class runs in a JVM of its own, so each starts one fresh MIDlet.
 */
class Host {

    interface Condition {
        boolean holds() throws Exception;
    }

    /** Starts the host on a thread of its own and returns the MIDlet it created. */
    static EggsMidlet start() throws Exception {
        new Thread(() -> Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "EggsMidlet"}))
                .start();
        waitFor(() -> MIDletBridge.getCurrentMIDlet() instanceof EggsMidlet
                && Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() != null);
        return (EggsMidlet) MIDletBridge.getCurrentMIDlet();
    }

    /** Starts the host and skips the splash screen with a key; returns the game canvas. */
    static EggsGameCanvas startGame() throws Exception {
        Display display = Display.getDisplay(start());
        if (display.getCurrent() instanceof SplashScreen)
            ((SplashScreen) display.getCurrent()).keyPressed(Canvas.KEY_NUM5);
        return (EggsGameCanvas) waitShown(EggsGameCanvas.class);
    }

    static Egg player(EggsGameCanvas game) throws Exception {
        return (Egg) get(game, "player");
    }

    static Nest[] nests(EggsGameCanvas game) throws Exception {
        return (Nest[]) get(game, "nests");
    }

    /** Waits until the egg rests on its nest ready to be cast. */
    static void waitReady(EggsGameCanvas game) throws Exception {
        Egg egg = player(game);
        waitFor(() -> egg.waiting && egg.splashFrame < 0 && egg.eggsLeft < Egg.startEggs);
    }

    /**
     * Stops every nest, puts the nest above the egg's dx pixels right of the egg's nest and
     * presses Up to cast.
     */
    static void cast(EggsGameCanvas game, int dx) throws Exception {
        waitReady(game);
        for (Nest n : nests(game))
            n.moveSpeed = n.bobSpeed = n.moveTimer = n.bobOffset = 0;
        Egg egg = player(game);
        egg.positionEgg();
        egg.currentNest.next.x = egg.currentNest.x + dx;
        game.keyPressed(game.getKeyCode(Canvas.UP));
    }

    static Display display() {
        return Display.getDisplay(MIDletBridge.getCurrentMIDlet());
    }

    /** Polls until the condition holds, failing after a generous deadline. */
    static void waitFor(Condition condition) throws Exception {
        long deadline = System.currentTimeMillis() + 30000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > deadline)
                throw new AssertionError("timed out waiting");
            Thread.sleep(5);
        }
    }

    /** Waits until the display shows a screen of that class. */
    static Displayable waitShown(Class screen) throws Exception {
        waitFor(() -> screen.isInstance(display().getCurrent()));
        return display().getCurrent();
    }

    /** Presses the command of that label on the screen, as its soft key or menu would. */
    static void press(Displayable screen, String label) throws Exception {
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
        commands.setAccessible(true);
        listener.setAccessible(true);
        for (Object c : (Vector) commands.invoke(screen)) {
            if (((Command) c).getLabel().equals(label)) {
                ((CommandListener) listener.invoke(screen)).commandAction((Command) c, screen);
                return;
            }
        }
        throw new AssertionError("no command " + label);
    }

    static Object get(Object owner, String name) throws Exception {
        Field f = (owner instanceof Class ? (Class) owner : owner.getClass()).getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner instanceof Class ? null : owner);
    }

    /** The high score table as it starts and as the reset code leaves it. */
    static final String[] EMPTY_TABLE =
            {"EMPTY 0", "EMPTY 0", "EMPTY 0", "EMPTY 0", "EMPTY 0", "EMPTY 0", "EMPTY 0", "EMPTY 0"};

    /** The high score table in memory, one "NAME score" a row. */
    static String[] table() throws Exception {
        String[] names = (String[]) get(HighScoreCanvas.class, "names");
        String[] rows = new String[HighScoreCanvas.scoreCount];
        for (int i = 0; i < rows.length; i++)
            rows[i] = names[i] + " " + HighScoreCanvas.getScore(i);
        return rows;
    }

    /** The high score table as the record store holds it, one "NAME score" a record. */
    static String[] storedTable() throws Exception {
        RecordStore store = RecordStore.openRecordStore("HighScores", false);
        String[] rows = new String[store.getNumRecords()];
        for (int i = 0; i < rows.length; i++) {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(i + 1)));
            int score = in.readShort();
            rows[i] = in.readUTF() + " " + score;
        }
        store.closeRecordStore();
        return rows;
    }
}
