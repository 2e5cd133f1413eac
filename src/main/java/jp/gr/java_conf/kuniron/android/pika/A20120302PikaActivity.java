/*
 * Shows one button that asks PikaService to switch the flash light on or off by a sideways drag,
 * then restyles the button to show the next action. Every request reuses one intent: FromActivity
 * makes the service take IsOn, where true asks for off and false for on. Starting the activity
 * asks for off, and destroying it asks for off, then stops the service.
 */
package jp.gr.java_conf.kuniron.android.pika;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

public class A20120302PikaActivity extends Activity {

	Intent intent;
	WindowManager windowManager;
	Display display;
	LinearLayout linearLayout;
	Button button;
	/**
	 * Touch x of the last press and release, relative to the button; both go back to 0 once a
	 * swipe is acted on.
	 */
	int downX = 0;
	int upX = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		intent = new Intent(this, PikaService.class);
		intent.putExtra("FromActivity", true);
		intent.putExtra("IsOn", true);
		startService(intent);

		windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		display = windowManager.getDefaultDisplay();
		linearLayout = (LinearLayout)findViewById(R.id.linearLayout1);

		button = (Button)findViewById(R.id.button1);
		// Button is half the display wide, with text size in pixels. A 480 px display
		// gives a 240 px button with 68 px text.
		button.setWidth(display.getWidth() / 2);
		button.setTextSize(TypedValue.COMPLEX_UNIT_PX, display.getWidth() / 7);

		// Swipe right across the screen middle turns the light on, swipe left turns it off
		button.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent e) {
				switch (e.getAction()) {
				case MotionEvent.ACTION_DOWN:

					downX = (int) e.getX();
					break;

				case MotionEvent.ACTION_UP:

					upX = (int) e.getX();

					break;
				}

				// The button is half the display wide, so upX above half the width means the
				// finger was lifted past its right edge; on a 480 px display, down at 100 and up
				// at 260 asks for on.
				if (downX < display.getWidth()/2 && upX > display.getWidth()/2) {
					intent.putExtra("FromActivity", true);
					intent.putExtra("IsOn", false);
					startService(intent);

					linearLayout.setGravity(Gravity.RIGHT);
					button.setBackgroundColor(Color.YELLOW);
					button.setTextColor(Color.RED);
					button.setText("けす\n(OFF)\n←");

					// The checks run on every event, moves included, so resetting keeps stale
					// values from firing during the next gesture.
					downX = 0;
					upX = 0;

				} else if (downX + display.getWidth()/2 > display.getWidth()/2 && upX + display.getWidth()/2 < display.getWidth()/2) {
					// Reached when the press started right of the button's left edge (downX above
					// 0) and ended left of it (upX below 0), because both sides add the same half
					// width.
					intent.putExtra("FromActivity", true);
					intent.putExtra("IsOn", true);
					startService(intent);

					linearLayout.setGravity(Gravity.LEFT);
					button.setBackgroundColor(Color.DKGRAY);
					button.setTextColor(Color.WHITE);
					button.setText("つける\n(ON)\n→");

					downX = 0;
					upX = 0;

				}

				// Not consuming the event lets the button's own touch handling run as well.
				return false;
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		intent = new Intent(this, PikaService.class);
		intent.putExtra("FromActivity", true);
		intent.putExtra("IsOn", true);
		startService(intent);
		stopService(intent);
	}

}
