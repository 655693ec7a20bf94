/*
 * Tests tap through dispatchTouchEvent, advance the main looper so MainActivity's stepper runs
 * Core.step, and then read the frame that MainDrawView's draw thread last posted to the proxy
 * holder. The draw thread writes lastFrame and frameCount while the test thread reads them. Core's
 * state is static, and each setup's onCreate resets it through Core.load. After each test,
 * surfaceDestroyed must stop the draw thread.
 */
package com.dortarix.drunkenguy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Proxy;
import java.time.Duration;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas;

/**
 * Starts MainActivity under Robolectric and lets MainDrawView's own draw thread paint on a test SurfaceHolder,
 * whose canvases draw on bitmaps the size of the view: Robolectric's own surface gives no canvas.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private MainActivity activity;
	private MainDrawView view;
	private SurfaceHolder holder;
	/**
	 * Written by whichever thread calls the holder and read by the test thread, so both fields are
	 * volatile.
	 */
	private volatile Canvas lastFrame;
	private volatile int frameCount;

	@Before
	public void start() {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		view = (MainDrawView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		// Every other holder method returns null. Each lockCanvas makes a fresh bitmap the size of
		// the view.
		holder = (SurfaceHolder) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { SurfaceHolder.class },
				(proxy, method, args) -> {
					if (method.getName().equals("lockCanvas")) {
						Thread.sleep(5); // as a display would; the draw thread itself never waits
						return new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
					}
					if (method.getName().equals("unlockCanvasAndPost")) {
						lastFrame = (Canvas) args[0];
						frameCount++;
					}
					return null;
				});
		view.surfaceCreated(holder);
	}

	@After
	public void stop() throws InterruptedException {
		assertTrue("surfaceDestroyed did not end the draw thread", destroyed());
	}

	/** Whether surfaceDestroyed, called off the test's thread, returns within two seconds. */
	private boolean destroyed() throws InterruptedException {
		// Runs on its own thread, so a surfaceDestroyed that never returns fails the test after
		// two seconds instead of hanging it.
		Thread destroy = new Thread(() -> view.surfaceDestroyed(holder));
		destroy.start();
		destroy.join(2000);
		return !destroy.isAlive();
	}

	/** What the first frame that the draw thread begins from now on shows: its bitmaps, then its texts. */
	private String nextFrame() throws InterruptedException {
		// A frame may already be locked when this is called, so the wait is for two more posts:
		// from 7 posted, it waits for 9. It gives up after 500 sleeps of 10 ms.
		int after = frameCount + 2;
		for (int i = 0; i < 500 && frameCount < after; i++)
			Thread.sleep(10);
		ShadowCanvas frame = shadowOf(lastFrame);
		StringBuilder shown = new StringBuilder(frame.getDescription());
		for (int i = 0; i < frame.getTextHistoryCount(); i++)
			shown.append("\ntext ").append(frame.getDrawnTextEvent(i).text);
		return shown.toString();
	}

	private void tap(float x) {
		// Only ACTION_DOWN throws a dish. ACTION_UP goes on to the superclass.
		activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 200, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 200, 0));
	}

	private void play(int ms) {
		// Each 40 ms runs one step, so 600 ms is 15 steps. A dish starts at depth 500 and gains
		// 1000 per step, so it reaches the target's 10000 on step 10.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private float targetX() {
		// The view's middle maps to lngE6 0, the target's.
		return view.getWidth() / 2f;
	}

	private Core.ARView lastDish() {
		return Core.laser_itemlist.get(Core.laser_itemlist.size() - 1).arView;
	}

	@Test
	public void startShowsTheBackgroundTheTargetAndTheObject() throws Exception {
		String frame = nextFrame();
		assertTrue(frame, frame.contains("drawable/back1 at (0.0,0.0) with height=" + view.getHeight() + ".0 and width="
				+ view.getWidth() + ".0"));
		// The target far off in the middle at half its 64x128 size, the object nearer on the right at 2/3 of its 64x96.
		assertTrue(frame, frame.contains("drawable/husband1 at (144.0,175.0) with height=64.0 and width=32.0"));
		assertTrue(frame, frame.contains("drawable/maid1 at (181.33334,200.875) with height=64.0 and width=42.666656"));
	}

	@Test
	public void tapsOnTheTargetHitItAndCountTheCombo() throws Exception {
		tap(targetX());
		play(600);
		assertTrue(nextFrame().contains("text Ha Ha Ha!"));

		tap(targetX());
		play(600);
		String frame = nextFrame();
		assertTrue(frame, frame.contains("text Combo 2"));
		assertFalse(frame, frame.contains("text Ha Ha Ha!"));
	}

	@Test
	public void tapOnTheObjectSaysNoAndResetsTheCombo() throws Exception {
		tap(targetX());
		play(600);
		// With a 320-wide view, 202 gives lngE6 2625. Then 625 * 320 = 200000 is under 5000 * 64,
		// so it hits the object at depth 7500.
		tap(202); // the object's middle, as the start test finds it drawn
		play(600);
		String frame = nextFrame();
		assertTrue(frame, frame.contains("text NO") || frame.contains("text What are you doing!"));
		assertFalse(frame, frame.contains("text Ha Ha Ha!"));
		assertEquals(0, Core.comboNum);
	}

	@Test
	public void tapBesideBothIsAMissThatEndsTheDish() throws Exception {
		tap(targetX());
		play(600);
		// This gives lngE6 -9375, which is far outside both the target and the object.
		tap(10);
		play(600);
		assertEquals(Core.ENDED, lastDish().latE6);
		assertEquals(0, Core.comboNum);
		assertFalse(Core.targetItem.isHit);
		String frame = nextFrame();
		assertFalse(frame, frame.contains("text"));
		assertFalse(frame, frame.contains("drawable/b1"));
	}

	@Test
	public void aFlyingDishLeavesATraceThenBreaksIntoPiecesThatEnd() throws Exception {
		tap(targetX());
		play(200);
		// Five steps, each adding one trace before the dish moves.
		assertEquals(5, Core.trace_itemlist.size());
		String frame = nextFrame();
		assertTrue(frame, frame.contains("drawable/b1 at"));

		play(400);
		assertTrue(lastDish().isHit);
		assertNull(Core.trace_itemlist);
		assertTrue(nextFrame().contains("drawable/b1_"));

		// Pieces drop 50 per step from height 0 and end below -400, so after 9 steps.
		play(1000);
		assertEquals(Core.ENDED, lastDish().latE6);
		frame = nextFrame();
		assertFalse(frame, frame.contains("drawable/b1"));
	}

	@Test
	public void focusBackThroughMainActivityResumesTheDrawThread() throws Exception {
		nextFrame();
		activity.getWindow().getDecorView().dispatchWindowFocusChanged(false);
		// Lets any frame in progress post before the count is taken.
		Thread.sleep(100);
		int paused = frameCount;
		Thread.sleep(200);
		assertEquals(paused, frameCount);

		activity.getWindow().getDecorView().dispatchWindowFocusChanged(true);
		nextFrame();
		assertTrue(frameCount > paused);
	}

	@Test
	public void surfaceDestroyedWhilePausedEndsTheDrawThread() throws Exception {
		nextFrame();
		// Goes straight to the view, bypassing MainActivity, so nothing resumes the paused draw
		// thread.
		view.onWindowFocusChanged(false);
		Thread.sleep(100);
		assertTrue(destroyed());
	}
}
