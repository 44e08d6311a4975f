import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One Egg tracks the whole throw sequence: its nest in a ring of nests, lives left and score.
 */
public class Egg {

    static final int SIZE = 12;
    static Image eggImage;      // egg sprite image
    /**
     * Shared by all eggs; reset() restores eggsLeft from it.
     */
    static int startEggs = 6;
    int eggsLeft = startEggs;
    private int eggX;         // egg x/y co-ords
    private int eggY;
    private int landY;        // target y co-ord
    private int frame = 0;
    Nest currentNest;           // currently falling towards this nest
    Nest topNest;
    boolean waiting = true;
    private boolean passedNest = false;
    private int fallFrames = 0;
    boolean missed = false;
    private EggsGameCanvas game;

    public Egg(EggsGameCanvas game) {
        loadImages();
        this.game = game;
    }

    /**
     * Reset for a new game.
     */
    void reset() {
        eggsLeft = startEggs;
        frame = 0;
        waiting = true;
        passedNest = false;
        fallFrames = 0;
        missed = false;
        showEgg = true;
        splashFrame = -1;
        score = 0;
        // topNest must already be linked, since the egg starts on the nest after the top one.
        currentNest = topNest.next;
        positionEgg();
    }

    /**
     * Load images.
     */
    static void loadImages()
    {
        // The sprite is static, so it is loaded once for all eggs; a failed load leaves eggImage
        // null.
        if (imagesLoaded) {
            return;
        }
        imagesLoaded = true;
        try {
            eggImage = Image.createImage("/res/eggs.png");
        } catch (IOException e) {
        }
    }

    int splashFrame = -1;
    int score = 0;
    boolean showEgg = true;

    /**
     * Advances the egg by one tick. Returns true when the egg has landed in the top nest.
     */
    boolean update() {
        // The first tick with a full supply uses up one egg and starts the splash, so a game
        // begins with startEggs - 1 eggs in reserve.
        if (eggsLeft == startEggs) {
            --eggsLeft;
            splashFrame = 0;
        } else if (waiting) {
            positionEgg();
        } else {    // egg is falling
            // Nest y is its bottom, so subtracting the nest height gives the top edge, lifted by
            // the bob.
            int scanY = currentNest.y + currentNest.bobOffset - Nest.getNestHeight();
            // scanY is the position of the first scanline on the top of the nest
            if (scanY - eggY - SIZE > 0)  // egg is above the line
            {
                passedNest = true;
                missed = false;
            }
            // A catch only counts when the egg was above the rim on an earlier tick and its bottom
            // is now within 8 pixels below the rim.
            if (passedNest &&    // check the previous line
                    (scanY - eggY - SIZE < 0) &&
                    (scanY - eggY > -8)) {
                // Compares the egg's offset from the nest centre; the catch window is 4 pixels
                // either side.
                if (Math.abs(eggX - currentNest.x + (SIZE - Nest.getNestWidth()) / 2) <= 4) {
                    score += 10;
                    resetEgg();
                    // True only when the caught nest is the top one, which tells the caller to
                    // scroll the nests.
                    return currentNest == topNest;
                } else {
                    passedNest = false;
                    missed = true;
                }
            }
            // The upward step shrinks each tick: fallFrames 0 gives 10, 2 gives 8, and from 10 on
            // it goes negative, so the egg drops.
            eggY -= ((9 - fallFrames) * 8) / 7;
            frame = fallFrames % 8;
            ++fallFrames;
            // Falling 30 pixels below the screen counts as a miss; the egg returns to the nest
            // below the one it aimed at.
            if (eggY > game.getHeight() + 30) {
                currentNest = currentNest.prev;
                // Game over comes only when a miss happens with no eggs left; otherwise the miss
                // costs one egg and plays the splash.
                if (eggsLeft <= 0) {
                    showEgg = false;
                    game.showGameOver();
                } else {
                    --eggsLeft;
                    splashFrame = 0;
                }
                resetEgg();
                return false;
            }
            // flag the egg as missed after its second frame of falling
            if (fallFrames == 2) {
                missed = true;
            }
        }
        return false;
    }

    /**
     * Called for eggs in the "waiting" state, to make them start falling, if appropriate.
     */
    void startDrop() {
        // A drop is ignored while the splash plays or while already in flight.
        if ((splashFrame < 0) && waiting) {
            landY = eggY;
            currentNest = currentNest.next;
            passedNest = false;
            fallFrames = 0;
            frame = 1;
            waiting = false;
        }
    }

    /**
     * Puts the egg back on its nest, ready to drop again.
     */
    void resetEgg() {
        missed = false;
        frame = 0;
        positionEgg();
        waiting = true;
    }

    int bounceOffset;

    void draw(Graphics g) {
        if (splashFrame >= 0) {
            // splash means egg is exploding
            if (splashFrame == 0) {
                bounceOffset = -3;
            } else {
                bounceOffset -= (3 - splashFrame);
            }
            // Ring radius grows quadratically: splashFrame 0 gives 0, 3 gives 6, 6 gives 17, with
            // each inner ring 3 pixels smaller.
            int d = (splashFrame + 4) * (splashFrame + 4) / 5 - 3;
            for (int j = 3; j >= 1; --j) {
                g.setColor((0xFF << 16) | ((0x44 * j) << 8));
                g.drawArc(eggX + SIZE / 2 - d, eggY + bounceOffset + SIZE / 2 - d, d * 2, d * 2, 0, 360);
                d -= 3;
            }
            drawEggFrame(g, frame, eggY + bounceOffset);

            // After seven frames the splash ends and the egg may be dropped again.
            if (++splashFrame == 7) {
                splashFrame = -1;
            }
        } else {
            drawEggFrame(g, frame, eggY);
        }
    }

    private void drawEggFrame(Graphics g, int fr, int y) {
        // The sheet holds four 12-pixel frames per row, so frame 5 is at (12, 12).
        int srcX = SIZE * (fr % 4);
        int srcY = SIZE * (fr / 4);

        // draw the first frame of the sprite sheet in the top-left corner
        g.setClip(1, 1, SIZE, SIZE);
        g.drawImage(eggImage, 1, 1, Graphics.LEFT | Graphics.TOP);
        // Clipping to one cell and offsetting the sheet by the frame origin shows only that frame.
        g.setClip(eggX, y, SIZE, SIZE);
        if (showEgg) {
            g.drawImage(eggImage, eggX - srcX, y - srcY, Graphics.LEFT | Graphics.TOP);
        }
        g.setClip(0, 0, game.getWidth(), game.getHeight());
    }

    /**
     * Use the current nest position to reset the egg position.
     */
    void positionEgg() {
        // Centres the egg on the nest and rests it 2 pixels above the rim.
        eggX = currentNest.x + ((Nest.getNestWidth() - SIZE) / 2);

        eggY = currentNest.y + currentNest.bobOffset - SIZE - 2;
    }

    /**
     * Once the top nest has reached the bottom of the screen, stacks the other nests
     * above it and makes the previous nest the top one.
     */
    boolean advanceNests() {
        positionEgg();

        if (topNest.y == game.getHeight() - 2) {
            topNest.y = game.getHeight() - 2;
            Nest n = topNest.next;
            // Walks the ring once, stacking each nest 40 pixels above its predecessor, then makes
            // the nest below the new top.
            while (n != topNest) {
                n.y = n.prev.y - 40;
                n = n.next;
            }
            topNest = topNest.prev;
            return true;
        }
        return false;
    }

    /**
     * Whether the images have been loaded yet.
     */
    private static boolean imagesLoaded = false;
}
