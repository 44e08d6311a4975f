import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A nest on which the player catches eggs.
 */
public class Nest {

    /**
     * Random number generator used for moving around.
     */
    static Random random = new Random();
    /**
     * The nest sprite image.
     */
    static Image nestImage;
    /**
     * X co-ordinate of the left edge of the nest.
     */
    int x;
    /**
     * Y co-ordinate of the bottom of the nest.
     */
    int y;
    /**
     * Y offset from basic position for bob animation.
     */
    int bobOffset;
    /**
     * Vertical bob speed.
     */
    int bobSpeed = 0;
    /**
     * Horizontal movement speed.
     */
    int moveSpeed = 0;
    /**
     * Timer for speed changes.
     */
    int moveTimer = 0;
    private EggsGameCanvas game;
    /**
     * Pointer to the previous nest.
     */
    Nest prev;
    /**
     * Pointer to the next nest.
     */
    Nest next;

    /**
     * Creates a new Nest at the given position.
     */
    public Nest(EggsGameCanvas game, int x, int y) {
        loadImage();
        this.game = game;
        this.x = x;
        this.y = y;
    }

    /**
     * Gives the nest a new random position and motion.
     */
    void reset() {
        respawn();
        bobSpeed = moveTimer = 0;
    }

    /**
     * Produce a random value between 0 and a given value.
     */
    static int randomInt(int max) {
        // The modulo keeps the result between 0 and max - 1; max must be positive.
        return Math.abs(random.nextInt()) % max;
    }

    /**
     * Respawn the nest in a random place with a random motion
     */
    void respawn() {
        // Rolls 0 to 13, one bucket for each motion kind in setMotion.
        setMotion(randomInt(14));
    }

    /**
     * Initialise motion using the given random seed value.
     */
    void setMotion(int roll) {
        // x is picked from 0 to width - nest width - 1, so the nest starts fully on screen; prev
        // must be linked first.
        x = randomInt(game.getWidth() - getNestWidth());
        moveTimer = bobSpeed = bobOffset = 0;
        // Roll 0-1: stationary; 2-7: constant speed -2..3 with 0 turned into -3; 8-9: speed -2 or
        // 2 with a timed change; 10-11: random speed with an optional bob; 12-13: copy prev.
        if (roll < 2) {
            // stationary
            moveSpeed = 0;
            // line up with the previous nest if it is stationary
            if (prev.moveSpeed == 0) {
                x = prev.x;
            }
        } else if (roll < 8) {
            // constant horizontal speed
            moveSpeed = roll - 4;
            if (moveSpeed == 0) {
                moveSpeed = -3;
            }
        } else if (roll < 10) {
            // horizontal speed that changes over time
            moveSpeed = roll * 4 - 34;
            // A negative timer counts up and then slows the nest; roll 8 gives speed -2, roll 9
            // gives 2.
            moveTimer = -5;
        } else if (roll < 12) {
            // random horizontal speed, bobbing if the previous nest moves without bobbing
            moveSpeed = randomInt(6) - 3;
            if (moveSpeed == 0) {
                moveSpeed = 3;
            }
            if (prev.bobSpeed == 0 && prev.moveSpeed != 0) {
                // Roll 10 gives bob speed -1 and roll 11 gives 1, so bobbing starts downward or
                // upward.
                bobSpeed = roll * 2 - 21;
            }
        } else if (roll < 14) {
            // copy prev
            x = prev.x;
            moveSpeed = prev.moveSpeed;
            moveTimer = prev.moveTimer;
        }
    }

    /**
     * Load image.
     */
    static void loadImage() {
        if (imageLoaded) {
            return;
        }
        imageLoaded = true;
        try {
            nestImage = Image.createImage("/res/nest.png");
        } catch (IOException e) {
        }
    }

    /**
     * Links this nest to its previous and next nests.
     */
    protected void link(Nest prev, Nest next) {
        this.prev = prev;
        this.next = next;
    }

    /**
     * Produce a new random value between 0 and a given value.
     */
    protected static final int nextRandom(int max) {
        return Math.abs(random.nextInt()) % max;
    }

    /**
     * Returns the width of a nest.
     */
    static int getNestWidth() {
        return nestImage.getWidth();
    }

    /**
     * Returns the height of a nest.
     */
    static int getNestHeight() {
        return nestImage.getHeight();
    }

    /**
     * Advances the nest horizontally and bobs it vertically.
     */
    void move() {
        // timed speed changes
        if (moveTimer > 0) {
            // Every five ticks the speed grows by one; reaching magnitude 3 flips the timer
            // negative to start slowing.
            if (--moveTimer == 0) {
                // increase speed
                if (moveSpeed > 0) {
                    ++moveSpeed;
                } else {
                    --moveSpeed;
                }
                // loop the timer
                moveTimer = 5;
                if (Math.abs(moveSpeed) == 3) {
                    moveTimer = -moveTimer;
                }
            }
        } else if (moveTimer < 0) {
            // Slowing steps down until magnitude 1, then flips back to speeding up, so speed
            // cycles between 1 and 3.
            if (++moveTimer == 0) {
                // decrease speed
                if (moveSpeed > 0) {
                    --moveSpeed;
                } else {
                    ++moveSpeed;
                }
                // loop the timer
                moveTimer = -5;
                if (Math.abs(moveSpeed) == 1) {
                    moveTimer = -moveTimer;
                }
            }
        }

        x += moveSpeed;
        // Reversing and clamping at either edge keeps the whole nest on screen.
        if (moveSpeed > 0 && x > game.getWidth() - getNestWidth()) {
            moveSpeed = -moveSpeed;
            x = game.getWidth() - getNestWidth();
        } else if (moveSpeed < 0 && x < 0) {
            moveSpeed = -moveSpeed;
            x = 0;
        }

        // bobbing movement kinematics
        bobOffset += bobSpeed;
        // The bob reverses once it passes 10 pixels either way, so it can overshoot by up to one
        // step.
        if (bobSpeed > 0 && bobOffset > 10) {
            bobSpeed = -bobSpeed;
        } else if (bobSpeed < 0 && bobOffset < -10) {
            bobSpeed = -bobSpeed;
        }
    }

    /**
     * Draw the nest onto the canvas.
     */
    void draw(Graphics g) {
        // Anchored at the bottom-left, so y is the nest's bottom edge.
        g.drawImage(nestImage, x, y + bobOffset, Graphics.BOTTOM | Graphics.LEFT);
    }

    /**
     * Moves the nest down the screen, respawning it above the previous nest once it has left the bottom.
     */
    void descend() {
        y += 5;
        // Once its top is below the screen, the nest respawns 40 pixels above its predecessor,
        // which keeps the ring stacked.
        if (y - getNestHeight() > game.getHeight()) {
            respawn();
            y = prev.y - 40;
        }
    }

    /**
     * Whether the image has been loaded yet.
     */
    private static boolean imageLoaded = false;
}
