/*
 * Robolectric tests that drive the activity, the widget and PikaService together. The activity or
 * widget starts service intents, and deliver() feeds them in order to one service controller.
 * Assertions then read the camera the service holds, the RemoteViews it last published and the
 * activity's button. Nested Camera shadows, switched on per test through Config, simulate a phone
 * that rejects unlisted flash modes and a camera held elsewhere. JUnit builds a new instance per
 * test, so service and startId start fresh each time.
 */
package jp.gr.java_conf.kuniron.android.pika;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PikaTest {

	/**
	 * The application's shadow queues each intent passed to startService, and tests read that
	 * queue.
	 */
	Application app = RuntimeEnvironment.getApplication();
	/**
	 * Null until the first deliver(), then reused so later intents reach the same instance and its
	 * camera state.
	 */
	ServiceController<PikaService> service;
	/**
	 * Pre-incremented before each startCommand, so ids run 1, 2, 3 as the system would number
	 * them.
	 */
	int startId = 0;

	/** Hands each intent that was started to one running PikaService, as the phone does. */
	PikaService deliver() {
		Intent intent;
		// getNextStartedService removes the intent, so the queue is empty afterwards, while tests
		// use peekNextStartedService to inspect an intent without consuming it.
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			// The first intent builds and creates the service, and later ones only swap the intent
			// on the same controller.
			service = service == null ? Robolectric.buildService(PikaService.class, intent).create() : service.withIntent(intent);
			service.startCommand(0, ++startId);
		}
		return service.get();
	}

	/** The widget's button as the home screen shows it after the service's last update. */
	ImageView shown(PikaService s) {
		// Inflating the RemoteViews into a throwaway FrameLayout gives the real view tree that a
		// home screen would show.
		return s.remoteViews.apply(app, new FrameLayout(app)).findViewById(R.id.imageButton1);
	}

	int widgetImage(PikaService s) {
		// The resource the drawable came from: ic_pika1 when lit and ic_pika2 when off in these
		// tests.
		return shadowOf(shown(s).getDrawable()).getCreatedFromResId();
	}

	void swipe(A20120302PikaActivity activity, float downX, float upX) {
		// Both events share y = 10 and time 0, so only downX and upX decide the outcome: (10,
		// width/2 + 10) moves right by half the width, (10, 30) moves only 20 px, and (10, -10)
		// moves left.
		activity.button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, downX, 10, 0));
		activity.button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, upX, 10, 0));
	}

	void assertLook(A20120302PikaActivity activity, int gravity, int background, int textColor, String text) {
		// The mask drops the vertical bits so that only LEFT or RIGHT is compared.
		assertEquals(gravity, activity.linearLayout.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
		assertEquals(background, ((ColorDrawable) activity.button.getBackground()).getColor());
		assertEquals(textColor, activity.button.getCurrentTextColor());
		assertEquals(text, activity.button.getText().toString());
	}

	@Test
	public void openingTheScreenSizesTheButtonAndLeavesTheLightOff() {
		A20120302PikaActivity activity = Robolectric.setupActivity(A20120302PikaActivity.class);
		int width = activity.display.getWidth();
		assertEquals(width / 2, activity.button.getWidth());
		// getTextSize returns a float compared with zero tolerance against integer division, e.g.
		// width 480 gives a 240 button and text size 68.
		assertEquals(width / 7, activity.button.getTextSize(), 0);
		assertEquals("つける\n(ON)\n→", activity.button.getText().toString());

		// On opening, the activity sends IsOn true and the light stays off, while a right swipe
		// sends IsOn false and lights it.
		Intent intent = shadowOf(app).peekNextStartedService();
		assertTrue(intent.getBooleanExtra("FromActivity", false));
		assertTrue(intent.getBooleanExtra("IsOn", false));
		PikaService s = deliver();
		assertNull(s.camera);
		assertEquals(R.drawable.ic_pika2, widgetImage(s));
	}

	@Test
	public void swipingRightTurnsTheTorchOnAndSwipingLeftTurnsItOff() {
		A20120302PikaActivity activity = Robolectric.setupActivity(A20120302PikaActivity.class);
		deliver();
		int width = activity.display.getWidth();

		swipe(activity, 10, width / 2 + 10);
		assertFalse(shadowOf(app).peekNextStartedService().getBooleanExtra("IsOn", true));
		PikaService s = deliver();
		Camera camera = s.camera;
		// Being on needs both torch mode and a running preview.
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
		assertTrue(shadowOf(camera).isPreviewing());
		assertEquals(R.drawable.ic_pika1, widgetImage(s));
		assertLook(activity, Gravity.RIGHT, Color.YELLOW, Color.RED, "けす\n(OFF)\n←");

		swipe(activity, 10, -10);
		assertTrue(shadowOf(app).peekNextStartedService().getBooleanExtra("IsOn", false));
		deliver();
		// Turning off releases the camera, stops the preview and clears the field.
		assertTrue(shadowOf(camera).isReleased());
		assertFalse(shadowOf(camera).isPreviewing());
		assertNull(s.camera);
		assertEquals(R.drawable.ic_pika2, widgetImage(s));
		assertLook(activity, Gravity.LEFT, Color.DKGRAY, Color.WHITE, "つける\n(ON)\n→");
	}

	@Test
	public void aTapThatCrossesNoEdgeSendsNothing() {
		A20120302PikaActivity activity = Robolectric.setupActivity(A20120302PikaActivity.class);
		deliver();
		swipe(activity, 10, 30);
		// deliver() drained the queue, so null here means the short move started nothing.
		assertNull(shadowOf(app).getNextStartedService());
		assertEquals("つける\n(ON)\n→", activity.button.getText().toString());
	}

	@Test
	public void leavingTheScreenTurnsTheLightOffAndStopsTheService() {
		ActivityController<A20120302PikaActivity> controller = Robolectric.buildActivity(A20120302PikaActivity.class).setup();
		deliver();
		swipe(controller.get(), 10, controller.get().display.getWidth() / 2 + 10);
		Camera camera = deliver().camera;

		// Destroying the activity sends IsOn true to put the light out, and the service then stops
		// itself.
		controller.destroy();
		assertTrue(shadowOf(app).peekNextStartedService().getBooleanExtra("IsOn", false));
		deliver();
		assertTrue(shadowOf(camera).isReleased());
		assertEquals(PikaService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void tappingTheWidgetTwiceTurnsTheTorchOnThenOff() {
		// createWidget runs onUpdate, so the view already carries the click PendingIntent.
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		int widgetId = widgets.createWidget(PikaWidget.class, R.layout.widget);

		widgets.getViewFor(widgetId).findViewById(R.id.imageButton1).performClick();
		// Without FromActivity the service toggles instead of obeying IsOn.
		assertFalse(shadowOf(app).peekNextStartedService().hasExtra("FromActivity"));
		PikaService s = deliver();
		Camera camera = s.camera;
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
		assertEquals(R.drawable.ic_pika1, widgetImage(s));

		// The second tap goes through the service's own RemoteViews, proving its updates keep the
		// click intent.
		shown(s).performClick();
		deliver();
		assertTrue(shadowOf(camera).isReleased());
		assertEquals(R.drawable.ic_pika2, widgetImage(s));
	}

	@Test
	public void aCameraWithoutTorchOrOnIsReleasedAtOnce() {
		// Only FLASH_MODE_OFF is listed, and the test relies on that list still applying when the
		// service opens the camera.
		Camera camera = Camera.open();
		shadowOf(camera.getParameters()).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF);
		camera.release();

		Robolectric.setupActivity(A20120302PikaActivity.class);
		PikaService s = deliver();
		assertEquals("この機種では使えません。", ShadowToast.getTextOfLatestToast());
		assertNull(s.camera);
	}

	@Test
	public void aRestartWithNoIntentLeavesTheLightAlone() {
		PikaService s = Robolectric.buildService(PikaService.class).create().get();
		// A null intent, as the system passes when restarting a service, must not touch the
		// camera.
		s.onStartCommand(null, 0, 1);
		assertNull(s.camera);
	}

	/** A camera that, like a phone's, rejects a flash mode that it doesn't list. */
	@Implements(Camera.class)
	public static class ShadowStrictCamera extends ShadowCamera {
		@Implementation
		@Override
		protected void setParameters(Camera.Parameters parameters) {
			// A mode missing from the supported list is rejected, whereas the plain ShadowCamera
			// accepts any mode.
			if (!parameters.getSupportedFlashModes().contains(parameters.getFlashMode())) {
				throw new RuntimeException("setParameters failed");
			}
			super.setParameters(parameters);
		}
	}

	@Test
	@Config(shadows = ShadowStrictCamera.class)
	public void aCameraWithoutTorchLightsInOnMode() {
		A20120302PikaActivity activity = Robolectric.setupActivity(A20120302PikaActivity.class);
		swipe(activity, 10, activity.display.getWidth() / 2 + 10);
		// Under the strict shadow the service is expected to end up in FLASH_MODE_ON.
		assertEquals(Camera.Parameters.FLASH_MODE_ON, deliver().camera.getParameters().getFlashMode());
	}

	@Implements(Camera.class)
	public static class ShadowHeldCamera {
		@Implementation
		protected static Camera open() {
			// Every open fails, so no Camera is ever handed out.
			throw new RuntimeException("held by another app");
		}
	}

	@Test
	@Config(shadows = ShadowHeldCamera.class)
	public void aCameraHeldByAnotherAppLeavesTheLightAlone() {
		A20120302PikaActivity activity = Robolectric.setupActivity(A20120302PikaActivity.class);
		swipe(activity, 10, activity.display.getWidth() / 2 + 10);
		PikaService s = deliver();
		assertEquals("他のアプリのライトを消して下さい。\nまたはカメラが使用中です。", ShadowToast.getTextOfLatestToast());
		assertNull(s.camera);
		// After the failed open the service keeps no camera and the widget still shows the off
		// image.
		assertEquals(R.drawable.ic_pika2, widgetImage(s));
	}
}
