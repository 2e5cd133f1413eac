/*
 * Builds the widget's view so that a tap on its button starts PikaService with a bare intent, and
 * applies that view to every placed widget whenever the system asks for an update.
 */
package jp.gr.java_conf.kuniron.android.pika;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

/**
 * Home-screen widget. A tap on its button starts PikaService without FromActivity, so the
 * service toggles the light.
 */
public class PikaWidget extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		// Every id gets the same views, so each placed widget starts the same service.
		appWidgetManager.updateAppWidget(appWidgetIds, remoteViews(context));
	}

	// An update replaces the widget's whole view, so PikaService's updates carry the tap too.
	static RemoteViews remoteViews(Context context) {
		Intent intent = new Intent(context, PikaService.class);
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget);
		// Request code 0 with no flags yields the same PendingIntent on every call, so rebuilding
		// the views never adds a second target for the tap.
		remoteViews.setOnClickPendingIntent(R.id.imageButton1, PendingIntent.getService(context, 0, intent, 0));
		return remoteViews;
	}
}
