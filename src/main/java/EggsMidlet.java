/*
 * Builds the game canvas with its menu commands and shows the splash screen first. Each menu
 * choice is routed to a help or about form, a restart, or the high-score table. The canvas is
 * created once, in the constructor, and the lifecycle methods only forward start, pause and stop
 * to it.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

/**
 * Main MIDlet class for the game.
 */
public class EggsMidlet extends MIDlet implements CommandListener {

    protected Command exitCommand = new Command("Exit", Command.SCREEN, 9);
    protected Command helpCommand = new Command("Help", Command.HELP, 100);
    protected Command aboutCommand = new Command("About", Command.HELP, 101);
    protected Command backCommand = new Command("Back", Command.BACK, 1);
    protected Command resetCommand = new Command("Reset", Command.SCREEN, 5);
    protected Command scoreCommand = new Command("High Score", Command.SCREEN, 20);
    private Display display;
    private EggsGameCanvas game;
    private Form helpForm;
    private Form aboutForm;

    /** Creates a new instance of EggsMidlet */
    public EggsMidlet() {
        display = Display.getDisplay(this);
        game = new EggsGameCanvas(display, this);
        game.addCommand(helpCommand);
        game.addCommand(aboutCommand);
        game.addCommand(resetCommand);
        game.addCommand(exitCommand);
        game.addCommand(scoreCommand);
        // This MIDlet handles the canvas's commands; each form registers it again when the form is
        // shown.
        game.setCommandListener(this);
        // The splash screen, not this constructor, later makes the canvas current and starts it.
        display.setCurrent(new SplashScreen(display, game));
    }

    /**
     * Called when the MIDlet is started.
     */
    public void startApp() {
        // startApp runs again on resume after pauseApp, and the splash screen also calls
        // startGame, so startGame must cope with being called more than once.
        game.startGame();
    }

    /**
     * Called when the MIDlet is paused.
     */
    public void pauseApp() {
        game.pause();
    }

    /**
     * Called when the MIDlet is destroyed.
     */
    public void destroyApp(boolean unconditional) {
        game.stopGame();
        // The Exit command reaches here directly, so notifyDestroyed is what actually ends the
        // MIDlet.
        notifyDestroyed();
    }

    /**
     * Called when a command is triggered.
     */
    public void commandAction(Command c, Displayable d) {
        // Commands are matched by identity, so only the instances created in this class are
        // recognised. The high-score canvas makes itself current in its constructor, so no
        // reference to it is kept; with enter set to false it only shows the table.
        if (c == helpCommand)
            showHelp();
        else if (c == exitCommand)
            destroyApp(false);
        else if (c == aboutCommand)
            showAbout();
        else if (c == backCommand)
            display.setCurrent(game);
        else if (c == resetCommand)
            game.restart();
        else if (c == scoreCommand)
            new HighScoreCanvas(display, game, false, 0);
    }

    /**
     * Puts the reset command back and marks the canvas ready before starting it again.
     */
    void restart() {
        game.addCommand(resetCommand);
        game.ready = true;
        game.startGame();
    }

    protected void addReset() {
        game.addCommand(resetCommand);
    }

    /**
     * Displays the Help Screen.
     */
    void showHelp() {
        // Each form is built once and reused. Adding the Back command to a form that already has
        // it has no effect.
        if (helpForm == null) {
            helpForm = new Form("Help");
            helpForm.append(
                    "---- Control ----\n" +
                            "Up/Fire/2/5 - cast.\n" +
                            "Left/4 - slower.\n" +
                            "Right/6 - faster.\n" +
                            "Down/8 - default speed.");
        }
        helpForm.addCommand(backCommand);
        helpForm.setCommandListener(this);
        display.setCurrent(helpForm);
    }

    /**
     * Displays the About Screen.
     */
    void showAbout() {
        if (aboutForm == null) {
            aboutForm = new Form("About");
            aboutForm.append("Sample Games - Crazy Cast\nVersion 1.0.2\n" +
                    "\u00a9 2003 by \nJohn Doe\njohn.doe@mail.example\n");
        }
        aboutForm.addCommand(backCommand);
        aboutForm.setCommandListener(this);
        display.setCurrent(aboutForm);
    }
}
