/*
 * Runs a canvas that repaints the shared scene while a loader works on its own thread. The
 * constructors record which scene to show and whether to restore saved state, turn off input and
 * mark a scene as loading. start() positions `GameConfig.scene`, optionally restores
 * `GameConfig.savedState`, shows the loader, starts it on a new thread and sets the state to
 * loading. run() repaints every 100 ms while `running` is set, and each paint steps and draws the
 * scene. finish() ends the loop, re-enables input and hands the display back to the game core.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public class GameLoop extends Canvas
implements ConstantsTable, Runnable {

	public static final int STATE_NONE = -1;
	public static final int STATE_LOADING = 0;
	public static final int STATE_RUNNING = 1;
	public static final int STATE_PAUSED = 2;
	public static final int STATE_FINISHED = 3;

	/**
	 * Static, so every instance shares one state; the getters and predicates below all read this
	 * value.
	 */
	static int state = STATE_NONE;

	boolean running = false;

	Graphics screen = null;

	int sceneType = -1;

	long lastTickTime = 0;
	long currentTime = 0;
	boolean timedOut = false;
	int sceneId = 0;
	boolean restoreScene = false;

	Thread thread = null;

	static Widget handler;

	Display display = null;

	public GameLoop(int sceneType) {
		this(sceneType, null);
	}

	public GameLoop(int sceneType, int sceneId, boolean restoreScene) {
		this(sceneType, sceneId, restoreScene, null);
	}

	public GameLoop(int sceneType, int sceneId, boolean restoreScene,
			Widget handler) {
		this.sceneType = sceneType;
		this.sceneId = sceneId;
		this.restoreScene = restoreScene;
		GameConfig.inputEnabled = false;
		GameConfig.loadingScene = true;
		GameLoop.handler = handler;
	}

	public GameLoop(int sceneType, Widget handler) {
		this(sceneType, 0, false, handler);
	}

	public void drawScene(Graphics g) {
		// Limits drawing to a 320 by 480 area, whose centre is the 160,240 position set in
		// start().
		g.setClip(0, 0, 320, 480);

		// The scene is stepped before it is drawn, so each paint advances it by one frame.
		GameConfig.scene.step();
		GameConfig.scene.draw(g, 0, 0);
	}

	public void start() {
		GameConfig.loaderRunning = true;
		running = true;

		GameConfig.scene.setFrame(sceneId);
		GameConfig.scene.setPosition(160, 240);
		if (restoreScene) {
			GameConfig.restoreState(GameConfig.savedState);
		}
		GameConfig.loadStarted = true;
		Display.getDisplay(IMARPGAndroid.instance).setCurrent(GameConfig.loader);
		thread = new Thread(GameConfig.loader);
		thread.start();
		state = STATE_LOADING;
	}

	@Override
	public void paint(Graphics screen) {
		this.screen = screen;
		if (this.screen != null) {
			drawScene(this.screen);
		}
	}

	public void setState(int newState) {
		state = newState;
	}

	public boolean hasElapsed(int delay) {
		currentTime = System.currentTimeMillis();
		// The test is strict. With lastTickTime 1000 and a delay of 10000, a time of 11000 is not
		// timed out but 11001 is.
		timedOut = (currentTime - lastTickTime) > delay;
		return timedOut;
	}

	public void finish() {
		// skipPause works once: it blocks the move to paused and is then cleared.
		if (!isDone() && !GameConfig.skipPause) setState(STATE_PAUSED);
		if (GameConfig.skipPause) GameConfig.skipPause = false;
		running = false;
		GameConfig.inputEnabled = true;
		handler = null;
		Display.getDisplay(IMARPGAndroid.instance).setCurrent(IMARPGAndroid.gameCore);
	}

	public int getState() {
		return state;
	}

	public boolean isActive() {
		// PAUSED and FINISHED are inactive. NONE, LOADING and RUNNING count as active.
		return state != STATE_PAUSED && state != STATE_FINISHED;
	}

	boolean isDone() {
		return state == STATE_FINISHED || state == STATE_PAUSED;
	}

	public boolean isTimedOut() {
		// Until resetTimer() is called, lastTickTime is 0, so the elapsed time is the whole clock
		// value and this reports a timeout at once.
		return hasElapsed(10000);
	}

	public void resetTimer() {
		lastTickTime = System.currentTimeMillis();
		currentTime = lastTickTime;
	}

	@Override
	public void run() {
		while (running) {
			try {
				repaint();
				serviceRepaints();
				// Each pass marks the state RUNNING again, so any state set by another thread is
				// overwritten until `running` turns false.
				state = STATE_RUNNING;
				Thread.sleep(100);
			} catch (final Exception e) {
				// do nothing
			}
		}

		// Calls finish only when not already paused or finished, so it does not run twice.
		if (isActive()) finish();

        // 等待至少三个周期
        long startTick = GameConfig.tickCount;
        while (GameConfig.tickCount - startTick < 3) Thread.yield();

        GameConfig.loaderRunning = false;
	}

}
