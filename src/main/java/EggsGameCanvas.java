import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * This class handles all the game logic and drawing.
 *
 */
public class EggsGameCanvas extends Canvas implements Runnable {
	/** path used to load resources */
	protected static final String RES_PATH = "/res/";
	/** anchor point for images */
	protected static final int ANCHOR_TOP_LEFT = Graphics.LEFT | Graphics.TOP;
	int speed = 100;
	private Display display;
	private EggsMidlet midlet;
	boolean ready = false;
	boolean stopped = true;
	boolean wasStopped;
	/** the thread that runs the game loop; an older loop ends when it sees it was replaced */
	private Thread gameThread;
	boolean highScore;
	protected boolean gameOver;
	private Nest[] nests;
	private Egg player;
	private CloudLayer scenery;
	private boolean inRound = false;
	private Image buffer;

	/**
	 * Constructor, creates the images to be used, and gets the size of the game
	 * canvas from it's parent class.
	 */
	public EggsGameCanvas(Display display, EggsMidlet midlet) {
		this.midlet = midlet;
		this.display = display;

		buffer = Image.createImage(getWidth(), getHeight());
		init();
		restart();
	}

	private final void init() {
		player = new Egg(this);
		Nest.loadImage();

		// One nest per 40 pixels of height above the first nest and a 12 pixel margin, so the
		// first nest always counts. Fewer than two nests ends the app, and more than three are
		// capped at three.
		int numNests = ((getHeight() - Nest.getNestHeight()) - 12) / 40 + 1;
		if (numNests < 2)
			midlet.destroyApp(false);
		else if (numNests > 3)
			numNests = 3;

		nests = new Nest[numNests];
		// The cloud layer is given one more band than there are nests.
		scenery = new CloudLayer(this, numNests + 1);

		for (int i = 0; i < numNests; i++)
			nests[i] = new Nest(this, getWidth() / 2, getHeight() - 40 * i - 2);

		for (int i = 0; i < nests.length; i++) {
			// Links each nest to its neighbours with wraparound, so nest 0's lower neighbour is
			// the top nest and the top nest's upper neighbour is nest 0.
			nests[i].link(nests[(i - 1 + nests.length) % nests.length],
					nests[(i + 1) % nests.length]);
		}

		player.currentNest = nests[0];
		player.topNest = nests[numNests - 1];
	}

	void restart() {
		// Ignored while the screen is scrolling between nests, so a reset cannot land in the
		// middle of that step.
		if (inRound)
			return;

		pause();
		inRound = false;
		gameOver = false;
		highScore = false;

		for (int i = 0; i < nests.length; i++)
			nests[i].reset();

		scenery.initClouds();
		player.reset();

		// Short pause before the round starts
		try {
			Thread.sleep(200);
		} catch (InterruptedException e) {
		}

		// Forces stopped back to true so startGame always launches a fresh game thread here.
		stopped = true;
		startGame();
	}

	/** fills in the various elements instances */
	protected void paint(Graphics g) {
		Graphics gr = buffer.getGraphics();
		int width = getWidth();
		int height = getHeight();
		gr.setColor(0x0055CC);
		gr.fillRect(0, 0, width, height);
		
		// background is painted first
		scenery.draw(gr);
		// player is drawn behind the nests unless it missed
		if (!player.missed)	player.draw(gr);
		
		// draw the nests
		for (int i = 0; i < nests.length; i++)
			nests[i].draw(gr);
		
		// player missed, draw it above the nests
		if (player.missed)	player.draw(gr);
		
		
		// EGG Count
		gr.setColor(0x000000);
		gr.drawString("x" + player.eggsLeft, 14, 1, Graphics.TOP
				| Graphics.LEFT);
		
		// Current SCORE
		gr.drawString("SCORE " + player.score, width, 0, Graphics.TOP
				| Graphics.RIGHT);
		
		// Game over message
		if (gameOver) {
			gr.setColor(0x000000);
			gr.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD,
					Font.SIZE_MEDIUM));
			gr.drawString("GAME OVER", width / 2, height / 2, Graphics.BOTTOM
					| Graphics.HCENTER);
			if (highScore) {
				gr.setColor(0xFF0000);
				gr.drawString("HIGH SCORE " + player.score, width / 2,
						height / 2 + 15, Graphics.BOTTOM | Graphics.HCENTER);
			} else
				gr.drawString("SCORE " + player.score, width / 2,
						height / 2 + 15, Graphics.BOTTOM | Graphics.HCENTER);

			gr.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
					Font.SIZE_MEDIUM));
		}

		g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
	}

	protected void stopGame() {
		stopped = true;
	}

	void pause() {
		if (!stopped) {
			stopped = true;
		}

		repaint();
	}

	void startGame() {

		// Only starts a thread when stopped, and the new thread replaces any loop still sleeping,
		// because a second loop would move everything twice per tick.
		if (stopped) {
			stopped = false;
			gameThread = new Thread(this);
			gameThread.start();

			repaint();
		}
	}

	/** handles key presses */
	public void keyPressed(int keyCode) {
		// Input is ignored after game over and while the screen scrolls to the next nest.
		if (gameOver || inRound)
			return;

		switch (getGameAction(keyCode)) {
		case UP:
		case FIRE:
			player.startDrop();

			break;
		case LEFT:
			// Speed is the sleep per tick in milliseconds, so LEFT slows the game down to at most
			// 200 and RIGHT speeds it up to at least 25. DOWN resets it to 100.
			if (speed < 200)
				speed += 25;
			break;
		case RIGHT:
			if (speed > 25)
				speed -= 25;
			break;
		case DOWN:
			speed = 100;
			break;
		}

		repaint();
	}

	/** pauses the game if hidden */
	public void hideNotify() {
		super.hideNotify();
		// Remembers whether the game was already stopped, so showNotify only resumes a game that
		// was running when the canvas was hidden.
		wasStopped = stopped;

		if (!stopped)
			pause();
	}

	/** restarts the game if shown */
	public void showNotify() {
		super.showNotify();

		if (!wasStopped)
			startGame();
	}

	void showGameOver() {
		// Commands are detached while the game-over screen is showing and put back afterwards.
		setCommandListener(null);
		pause();

		// Test for High Score
		highScore = HighScoreCanvas.getLowestScore() < player.score;

		gameOver = true;
		repaint();
		if (highScore) {
			try {
				// Leave Game Over screen visible to signify game end
				Thread.sleep(2000);
			} catch (InterruptedException e) {
			}

			// Show the high score entry screen
			new HighScoreCanvas(display, this, true, player.score);
		}
		setCommandListener(midlet);
	}

	/** runs the game, slowly moves the characters while active */
	public void run() {
		while (!stopped && gameThread == Thread.currentThread()) {
			if (inRound) {
				scenery.moveDown();
				for (int i = 0; i < nests.length; i++)
					nests[i].descend();

				// The round ends once the player reports that advancing the nests is finished.
				inRound = !player.advanceNests();
			} else {
				
				for (int i = 0; i < nests.length; i++)
					nests[i].move();
				scenery.moveSideways();
				if (player.update())
					inRound = true;
			}

			repaint();

			try {
				// The game speed is set by the length of this sleep.
				Thread.sleep(speed);
			} catch (InterruptedException e) {
			}
		}
	}
}
