/*
 * Shows an eight-row high-score table and, in entry mode, first collects a player's name and
 * inserts that player's score. Scores and names are cached in static arrays shared by all
 * instances. They are persisted as records 1 to 8 of a record store, each record holding a short
 * score followed by a UTF name. The store is opened lazily, filled with defaults on first use, and
 * closed again after loading or after a single write. The constructor picks the first screen: a
 * name text box in entry mode, otherwise the table itself.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The high score canvas
 */
public class HighScoreCanvas extends Canvas implements CommandListener
{
    private Display display;
    private Canvas parentCanvas;
    private boolean entering;
    private boolean cancelled = false;
    private Command okCommand;
    private Command backCommand = new Command("Back", Command.BACK, 1);
    private int newScore;
    private TextBox nameBox;
    private Image barImage;
    /**
     * Row drawn in red; stays -1 unless a score was just inserted.
     */
    private int highlightRow = -1;
    /**
     * Keys typed while the table is shown, compared against the reset sequence.
     */
    private String keyBuffer = "";

    public HighScoreCanvas(Display display, Canvas parentCanvas, boolean enter, int newScore)
    {
        this.display = display;
        this.parentCanvas = parentCanvas;
        entering = enter;
        addCommand(backCommand);
        setCommandListener(this);

        // Fills the cache from the store before anything is painted; the index passed is
        // irrelevant.
        getScore(1);    // preload scores

        try
        {
            barImage = Image.createImage("/res/hsbar.png");
        }
        catch (IOException e)
        {
        }

        if (entering)
        {
            this.newScore = newScore;

            // Names are limited to six characters.
            nameBox = new TextBox("Enter Your Name", "", 6, TextField.ANY);
            okCommand = new Command("OK", Command.OK, 0);
            nameBox.setCommandListener(this);
            nameBox.addCommand(okCommand);

            // The table is shown only after OK is pressed, from commandAction.
            this.display.setCurrent(nameBox);
        }
        else
        {
            this.display.setCurrent(this);
        }
    }

    /**
     * Typing 25327 resets the high score table; 0 clears the typed keys.
     */
    protected void keyPressed(int keyCode)
    {
        // Number keys report their character code as keyCode, so '0' to '9' map directly to
        // characters.
        char code = (char) keyCode;
        if (code == '0')
        {
            keyBuffer = "";
            return;
        }
        keyBuffer += code;
        // Five keys make one attempt; a mismatch discards the whole buffer.
        if (keyBuffer.length() >= 5)
        {
            if (keyBuffer.equals("25327"))
            {
                // reset to default
                for (int i = 0; i < scoreCount; i++)
                {
                    // Each row is written through saveScore, which also updates the cache that
                    // paint reads.
                    saveScore(i, 0, "EMPTY");
                }
                repaint();
                return;
            }
            else
            {
                keyBuffer = "";
            }
        }
    }

    /**
     * Handle the command action.
     */
    public void commandAction(Command command, Displayable displayable)
    {
        if (command == okCommand)
        {
            String name = nameBox.getString();
            // A missing or blank name becomes ANONYM; any other name is stored in upper case.
            if (name == null || name.trim().equals(""))
            {
                name = "ANONYM";
            }
            else
            {
                name = name.toUpperCase();
            }
            // The returned row is the one highlighted in the table.
            highlightRow = insertScore(name, newScore);
            display.setCurrent(this);
            nameBox = null;
        }
        else if (command == backCommand)
        {   // return to the previous screen
            // The table is left unchanged and the parent canvas is shown again.
            cancelled = true;
            display.setCurrent(parentCanvas);
        }
    }

    /**
     * Paint the high score list.
     */
    protected void paint(Graphics g)
    {
        int width = getWidth();
        int height = getHeight();
        int barHeight = 12;
        // Centres the 96-pixel table vertically: on a 160-pixel screen it starts at y 32.
        int top = (height - scoreCount * barHeight) / 2;


        g.setColor(0x5500);
        g.fillRect(0, 0, width, height);
        g.setColor(0);

        Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        g.setFont(font);
        // Centres the text vertically within an 11-pixel band of each bar, using the font
        // baseline.
        int fontTop = (11 - font.getBaselinePosition()) / 2;

        for (int i = 0; i < scoreCount; i++)
        {
            g.drawImage(barImage, width / 2, top + i * barHeight, Graphics.HCENTER | Graphics.TOP);
            if (i == highlightRow)
            {
                g.setColor(0xEE0000);
                g.drawString(names[i]+" "+scores[i], width / 2, top + i * barHeight + fontTop, Graphics.HCENTER | Graphics.TOP);
                g.setColor(0);
            }
            else
            {
                g.drawString(names[i]+" "+scores[i], width / 2, top + i * barHeight + fontTop, Graphics.HCENTER | Graphics.TOP);
            }
        }
    }

    /**
     * Initialise the record store with the defaults
     */
    private static void initRecords()
    {
        // Serialises one default entry once and adds it eight times, giving record ids 1 to 8.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try
        {
            byte[] array;
            try
            {
                out.writeShort(0);        // score
                out.writeUTF("EMPTY");     // name
                array = bytes.toByteArray();
                out.close();
            }
            catch (IOException e)
            {
                throw new RecordStoreException();
            }
            for (int i = 0; i < scoreCount; i++)
                store.addRecord(array, 0, array.length);
        }
        catch (RecordStoreException e)
        {
            // Closing sets store to null, which openStore checks to detect the failure.
            closeStore();
        }
    }

    /**
     * Open the record store
     */
    static void openStore()
    {
        try
        {
            // Opens or creates the store and leaves it open; the caller is responsible for closing
            // it.
            store = RecordStore.openRecordStore("HighScores", true);
            // Once loaded, the cached arrays are authoritative and only the open handle is needed.
            if (loaded)
            {
                return;
            }
            if (store.getNumRecords() == 0)
            {
                initRecords();
                // A failed initialisation has closed the store, so the table stays unloaded.
                if (store == null)
                {
                    return;
                }
            }
            for (int i = 0; i < scoreCount; i++)
            {
                // Record ids start at 1, so row i lives in record i + 1. A record that cannot be
                // read leaves that row's cached value unchanged.
                byte[] record = store.getRecord(i + 1);

                if (record != null)
                {
                    try
                    {
                        ByteArrayInputStream bytes = new ByteArrayInputStream(record);
                        DataInputStream in = new DataInputStream(bytes);
                        scores[i] = in.readShort();
                        names[i] = in.readUTF();
                        in.close();
                    }
                    catch (IOException e)
                    {
                    }
                }
            }
            // Stays false if any RecordStoreException occurs, so the next getScore tries again.
            loaded = true;
        }
        catch (RecordStoreException e)
        {
        }
    }

    /**
     * Close the record store
     */
    static void closeStore()
    {
        if (store != null)
        {
            try
            {
                store.closeRecordStore();
            }
            catch (RecordStoreException e)
            {
            }
            // Cleared even when closing fails, so the other methods can always treat null as a
            // closed store.
            store = null;
        }
    }

    /**
     * Save a score in the store
     */
    static void saveScore(int index, int score, String name)
    {
        try
        {
            byte[] array;
            try
            {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                DataOutputStream out = new DataOutputStream(bytes);
                // Scores are written as shorts, so values above 32767 wrap to negative.
                out.writeShort(score);
                out.writeUTF(name);
                array = bytes.toByteArray();
                out.close();
            }
            catch (IOException e)
            {
                throw new RecordStoreException();
            }
            // With no open store, one is opened just for this write and closed afterwards;
            // otherwise the write goes through the store that is already open.
            if (store == null)
            {
                openStore();
                try
                {
                    store.setRecord(index + 1, array, 0, array.length);
                }
                finally
                {
                    closeStore();
                }
            }
            else
            {
                store.setRecord(index + 1, array, 0, array.length);
            }
        }
        catch (RecordStoreException e)
        {
        }
        catch (NullPointerException e)
        {
            // No store could be opened; the score is kept in memory only.
        }

        // The cache is updated even if persisting failed, so the change still shows during this
        // run.
        scores[index] = (short) score;
        names[index] = name;
    }

    /**
     * Get saved score
     */
    static short getScore(int index)
    {
        // Loads only once per run; opening and then closing leaves just the cache.
        if (!loaded)
        {
            openStore();
            closeStore();
        }
        return scores[index];
    }

    /**
     * Get the lowest score in the highscore table
     */
    static int getLowestScore()
    {
        return getScore(scoreCount - 1);
    }

    /**
     * Insert a score into the high score table, with some shuffling about
     */
    static int insertScore(String name, int score)
    {
        // The new entry overwrites the lowest row, then bubbles up while it is strictly higher
        // than the row above, so ties stay below older scores. With rows 50, 40, 30, 20, 10, 0, 0,
        // 0 and a new 45, it swaps past every row from 0 up to 40 and lands in row 1, which is
        // returned.
        names[scoreCount - 1] = name;
        scores[scoreCount - 1] = (short) score;
        int i;
        for (i = scoreCount - 1; i > 0; i--)
        {
            if (scores[i] > scores[i - 1])
            {
                int scoreTemp = scores[i - 1];
                scores[i - 1] = scores[i];
                scores[i] = (short) scoreTemp;

                String stringTemp = names[i - 1];
                names[i - 1] = names[i];
                names[i] = stringTemp;

                // Persists the displaced entry at its new, lower row; the new entry's own row is
                // saved once, after the loop.
                saveScore(i, scoreTemp, stringTemp);
            }
            else
            {
                break;
            }
        }

        saveScore(i, scores[i], names[i]);
        return i;
    }

    /**
     * Number of rows; the record store holds exactly this many records.
     */
    protected static final int scoreCount = 8;
    private static short scores[] = new short[scoreCount];
    private static String names[] = new String[scoreCount];
    private static RecordStore store;
    private static boolean loaded;
}
