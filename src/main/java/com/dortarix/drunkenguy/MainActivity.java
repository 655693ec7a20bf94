package com.dortarix.drunkenguy;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

/** The start: shows the game's scene, throws a dish where the user taps, and steps the game while resumed. */
public class MainActivity extends Activity {

	/** Milliseconds between two steps of the game. */
	static final int STEP_MS = 40;

	private MainDrawView view;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable stepper = new Runnable() {
		public void run() {
			Core.step(view.getWidth());
			handler.postDelayed(this, STEP_MS);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Core.load(getResources());
		view = new MainDrawView(this);
		setContentView(view);
	}

	@Override
	protected void onResume() {
		super.onResume();
		handler.postDelayed(stepper, STEP_MS);
	}

	@Override
	protected void onPause() {
		super.onPause();
		handler.removeCallbacks(stepper);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			Core.throwDish(event.getX(), view.getWidth());
			return true;
		}
		return super.onTouchEvent(event);
	}

	/** MainDrawView pauses its draw thread when the window loses focus; setRunning clears that pause. */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus && view.getThread() != null)
			view.getThread().setRunning(true);
	}
}
