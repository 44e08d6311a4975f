/*
 * Keeps a fixed set of cloud sprites drifting behind the game. Positions are stored in fixed-point
 * units: x in tenths of a pixel and y in halves. The arrays stay sorted by image height, so
 * shorter clouds are drawn first and the taller ones, which also move faster, are painted over
 * them. initClouds must run before draw or either move method, because until then the sprite slots
 * are null. moveDown recycles clouds that leave the bottom through resetCloud, which re-sorts only
 * the slot it changed.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The parallax background layer of clouds.
 */
public class CloudLayer
{
    /** Master set of cloud images to randomly choose from */
    static Image[] cloudImages;
    /** Cycles to next cloud image */
    static int nextCloud = 0;
    /** list of x co-ordinates */
    private int[] xPos;
    /** list of y co-ordinates */
    private int[] yPos;
    /** list of clouds */
    private Image[] sprites;
    private EggsGameCanvas game;

    /** Creates a new instance of CloudLayer */
    public CloudLayer(EggsGameCanvas game, int numClouds)
    {
        loadImages();
        xPos = new int[numClouds];
        yPos = new int[numClouds];
        sprites = new Image[numClouds];
        this.game = game;
    }

    /**
     * Perform initialisation.
     */
    void initClouds()
    {
        for (int i = 0; i < sprites.length; i++)
        {
            // Takes the master images in order, so numClouds must not exceed the four loaded
            // images.
            sprites[i] = cloudImages[i];
            xPos[i] = Nest.randomInt(game.getWidth()) * 10;
            // Spaces the clouds 30 pixels apart upward, starting 15 pixels above the bottom; on a
            // 160-pixel screen cloud 0 is drawn at y 145, stored as 290.
            yPos[i] = 2 * (game.getHeight() - 15 - 30 * i);
        }
        // Recycled clouds continue the image cycle after the ones already placed.
        nextCloud = sprites.length;

        // Exchange sort on height; swapClouds moves the coordinates along with the image, so each
        // cloud keeps its own position.
        for (int i = 0; i < sprites.length - 1; i++)
        {
            for (int j = i + 1; j < sprites.length; j++)
            {
                if (sprites[i].getHeight() > sprites[j].getHeight())
                {
                    swapClouds(i, j);
                }
            }
        }
    }

    private void swapClouds(int i, int j)
    {
        Image t = sprites[i];
        int tx = xPos[i];
        int ty = yPos[i];
        xPos[i] = xPos[j];
        yPos[i] = yPos[j];
        sprites[i] = sprites[j];
        xPos[j] = tx;
        yPos[j] = ty;
        sprites[j] = t;
    }

    void resetCloud(int i)
    {
        // The counter is static, so it is shared by every layer and cycles through the four images
        // modulo their count.
        sprites[i] = cloudImages[nextCloud++ % cloudImages.length];
        xPos[i] = Nest.randomInt(game.getWidth()) * 10;
        yPos[i] = 0;
        // Only this slot changed, so a single insertion pass restores ascending height order. Slot
        // 0 can only be out of order with its right neighbour; any other slot moves left or right
        // depending on how it compares with its left neighbour.
        if (i == 0)
        {
            for (int j = 0; j < sprites.length - 1; j++)
            {
                if (sprites[j].getHeight() <= sprites[j + 1].getHeight())
                {
                    break;
                }
                swapClouds(j, j + 1);
            }
        }
        else if (sprites[i].getHeight() < sprites[i - 1].getHeight())
        {
            for (int j = i; j > 0; j--)
            {
                if (sprites[j].getHeight() >= sprites[j - 1].getHeight())
                {
                    break;
                }
                swapClouds(j, j - 1);
            }
        }
        else if (sprites[i].getHeight() > sprites[i - 1].getHeight())
        {
            for (int j = i; j < sprites.length - 1; j++)
            {
                if (sprites[j].getHeight() <= sprites[j + 1].getHeight())
                {
                    break;
                }
                swapClouds(j, j + 1);
            }
        }
    }

    /**
     * Load images.
     */
    static void loadImages()
    {
        // The flag is set before loading, so a failed load is not retried and the missing images
        // stay null.
        if (loaded)
            return;
        loaded = true;

        try
        {
            cloudImages = new Image[4];
            for (int i = 0; i < cloudImages.length; i++)
            {
                cloudImages[i] =
                        Image.createImage("/res/cloud" + (i + 1) + ".png");
            }
        }
        catch (IOException e)
        {
        }
    }

    /**
     * Draws all the clouds.
     */
    void draw(Graphics g)
    {
        for (int i = 0; i < sprites.length; i++)
        {
            // Converts back from the fixed-point units; each cloud is centred on its position.
            g.drawImage(sprites[i], xPos[i] / 10, yPos[i] >> 1, Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    /**
     * Moves all the clouds down the screen.
     */
    void moveDown()
    {
        for (int i = 0; i < sprites.length; i++)
        {
            // Taller clouds fall faster: a 30-pixel image adds 10 half-pixels, which is 5 pixels
            // per call.
            yPos[i] += sprites[i].getHeight() / 3;
            if (yPos[i] > 2 * game.getHeight())
            {
                resetCloud(i);
            }
        }
    }

    /**
     * Moves all the clouds horizontally.
     */
    void moveSideways()
    {
        for (int i = 0; i < sprites.length; i++)
        {
            xPos[i] += sprites[i].getHeight() / 3;
            // Wraps once the cloud's left edge passes the right border. A 40-pixel cloud then
            // restarts at -190, which is pixel -19, so its right edge sits at the left border.
            if (xPos[i] > (game.getWidth() + sprites[i].getWidth() / 2 - 1) * 10)
            {
                xPos[i] = 10 - 5 * sprites[i].getWidth();
            }
        }
    }

    /**
     * Whether the images have been loaded already.
     */
    private static boolean loaded = false;
}
