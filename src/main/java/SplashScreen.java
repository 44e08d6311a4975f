import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The splash screen displayed before the game starts. It shows for five seconds or until a key
 * press, then hands the display to the game.
 */
public class SplashScreen extends Canvas implements Runnable
{

    private Display display;
    private EggsGameCanvas nextScreen;
    private Timer timer;
    private Image splashImage, logoImage;
    private int textX = 0;
    private int logoY = 0;

    /** Creates a new instance of SplashScreen */
    public SplashScreen(Display display, EggsGameCanvas nextScreen)
    {
        this.display = display;
        this.nextScreen = nextScreen;
        try
        {
            splashImage = Image.createImage("/res/splash.png");
            logoImage = Image.createImage("/res/lyx.png");
        }
        catch (IOException e)
        {
        }
        // The timer doubles as a flag; startGame clears it, which stops the animation loops.
        timer = new Timer();
        timer.schedule(
                new TimerTask()
        {
            public void run()
            {
                startGame();
            }
        }, 5000);
        // Animation runs on its own thread so paint stays free; it checks the timer field to end.
        new Thread(this).start();
    }

    /**
     * Paints the splash screen.
     */
    protected void paint(Graphics g)
    {
        int width = getWidth();
        int height = getHeight();

        g.setColor(0x00FFFFFF);
        g.fillRect(0, 0, width, height);
        g.drawImage(splashImage, width / 2, height / 2, Graphics.HCENTER | Graphics.VCENTER);
        g.setColor(0xAA);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
        g.drawImage(logoImage, width / 2, logoY, Graphics.HCENTER | Graphics.BOTTOM);
        // Drawn centred on textX, so the title slides from the left edge to the middle.
        g.drawString("Crazy Cast", textX, height / 2 + splashImage.getHeight() / 2, Graphics.HCENTER | Graphics.TOP);
    }

    /**
     * Any key skips the splash screen.
     */
    protected void keyPressed(int keyCode)
    {
        startGame();
    }

    /**
     * Moves onto the next screen.
     */
    final void startGame()
    {
        // A key press and the timer can both arrive here, so startGame on the game may run twice.
        display.setCurrent(nextScreen);
        nextScreen.startGame();
        // the timer is null once the splash screen has already been left
        if (timer != null)
        {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Animation thread
     */
    public void run()
    {
        // slide the title in from the left
        int stop = getWidth() / 2;
        textX = 0;
        // The step grows by one each frame, so the title accelerates.
        for (int i = 1; textX < stop && timer != null; i++)
        {
            repaint();
            try
            {
                Thread.sleep(30);
            }
            catch (InterruptedException e)
            {
            }
            textX += i;
        }
        textX = stop;
        repaint();

        int speed = 2;
        int rebound = 3;
        int logoStop = getHeight() / 2 - splashImage.getHeight() / 2;
        logoY = 0;
        while (timer != null)
        {
            // slide down the logo
            while (logoY < logoStop && timer != null)
            {
                repaint();
                try
                {
                    Thread.sleep(80);
                }
                catch (InterruptedException e)
                {
                }
                // The fall accelerates and the landing is clamped to the top of the splash image.
                logoY += (speed++);
            }
            logoY = logoStop;
            repaint();
            // bounce back up
            if (rebound > 30) {
            	break;
            }
            while (logoY > logoStop - logoStop / rebound && timer != null)
            {
                repaint();
                try
                {
                    Thread.sleep(50);
                }
                catch (InterruptedException e)
                {
                }
                // Speed decreases while rising and is kept for the next fall, so later drops start
                // slower.
                logoY -= (speed--);
            }
            logoY = logoStop - logoStop / rebound;
            repaint();
            rebound *= 2;
        }
    }

}
