/*
 * Drives the camera flash as a torch from start requests and shows its state on the widget's image
 * button. Each start either takes the wanted state from an activity request or, without
 * FromActivity, flips the current one. It opens the camera and reads its parameters when none are
 * held, then turns the torch on or releases the camera. The camera and its parameters stay in
 * fields between starts and are nulled together on release, so the next start opens them again.
 */
package jp.gr.java_conf.kuniron.android.pika;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import java.util.List;

public class PikaService extends Service {

	Camera camera = null;
	Camera.Parameters cParam = null;
	RemoteViews remoteViews = null;
	/**
	 * Light state after the last handled request; an activity's IsOn is the state to leave, so
	 * true leads to off.
	 */
	boolean isOn = false;
	/**
	 * Set once a torch or on flash mode is found, and never cleared.
	 */
	boolean isUse = false;

	@Override
	public void onCreate() {
		super.onCreate();
		Log.d("service", "onCreate");
	}

	@Override
	public void onStart(Intent intent, int startID) {

		super.onStart(intent, startID);
		// A restart after the process was killed brings no intent, and so no request.
		if (intent == null) {
			return;
		}
		if (intent.getBooleanExtra("FromActivity", false)) {
			isOn = intent.getBooleanExtra("IsOn", false);
		}
		Log.d("ison", String.valueOf(isOn));
		Log.d("service", "onStart");
		Log.d("camera", String.valueOf(camera));
		Log.d("cParam", String.valueOf(cParam));

		if (remoteViews == null) {
			remoteViews = PikaWidget.remoteViews(this);
		}

		if (camera == null) {
			try {
				camera = Camera.open();
			} catch (RuntimeException e) {
				Toast.makeText(getApplicationContext(), "他のアプリのライトを消して下さい。\nまたはカメラが使用中です。", Toast.LENGTH_SHORT).show();
			}
		}

		if (cParam == null) {
			try {
				cParam = camera.getParameters();
				cParam.setFlashMode(Parameters.FLASH_MODE_OFF);
				List<String> supportedFlashModes = cParam.getSupportedFlashModes();
				if (supportedFlashModes != null) {
					for (String supportedFlashMode : supportedFlashModes) {
						Log.d("SupportedFlashModes", supportedFlashMode);
						if (supportedFlashMode.equals(Parameters.FLASH_MODE_TORCH) || supportedFlashMode.equals(Parameters.FLASH_MODE_ON)) {
							isUse = true;
						}
					}
				}
				remoteViews.setImageViewResource(R.id.imageButton1, R.drawable.ic_pika2);
			}	catch (NullPointerException e) {
			}
		}

		// Off sets the ic_pika2 image and on sets ic_pika1; either way the widget is updated and
		// isOn flipped, so IsOn false turns the light on and leaves isOn true.
		if (isUse && camera != null) {
			if (!isOn) {

				// If the camera rejects torch mode, ON mode is used instead.
				try{
					cParam.setFlashMode(Parameters.FLASH_MODE_TORCH);
					camera.setParameters(cParam);
				} catch (RuntimeException e) {
					cParam.setFlashMode(Parameters.FLASH_MODE_ON);
					camera.setParameters(cParam);
				}
				camera.startPreview();

				remoteViews.setImageViewResource(R.id.imageButton1, R.drawable.ic_pika1);

			} else {
				cParam.setFlashMode(Parameters.FLASH_MODE_OFF);
				camera.setParameters(cParam);
 				camera.startPreview();
 				camera.stopPreview();
 				// Releasing and clearing both fields lets the next start reopen the camera and
 				// read its parameters again.
 				camera.release();
 				camera = null;
 				cParam = null;

 				remoteViews.setImageViewResource(R.id.imageButton1, R.drawable.ic_pika2);

			}

			AppWidgetManager awm = AppWidgetManager.getInstance(this);
			awm.updateAppWidget(new ComponentName(this, PikaWidget.class), remoteViews);
			Log.d("service", "updateAppWidget");

			isOn = !isOn;

		} else if (!isUse && camera != null) {
			// Without a torch or on mode the camera is released at once, and isOn is left
			// unchanged.
			Toast.makeText(getApplicationContext(), "この機種では使えません。", Toast.LENGTH_SHORT).show();
			cParam.setFlashMode(Parameters.FLASH_MODE_OFF);
			camera.setParameters(cParam);
			camera.startPreview();
			camera.stopPreview();
			camera.release();
			camera = null;
			cParam = null;

			remoteViews.setImageViewResource(R.id.imageButton1, R.drawable.ic_pika2);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d("service", "onDestroy");
	}

	@Override
	public IBinder onBind(Intent intent) {
		// The service is only started, never bound.
		return null;
	}
}
