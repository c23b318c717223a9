/*
 * For each widget id being updated, binds the list to WidgetService, attaches a click template
 * that opens the splash activity, and pushes the layout to that widget.
 */
package com.tortanor.ui.favoriteswidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import com.teltelin.LayoutIds;
import com.teltelin.ViewIds;
import com.tortanor.ui.SplashActivity;

public class WidgetProvider extends AppWidgetProvider {
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

		for (int i = 0; i < appWidgetIds.length; i++) {
			Intent intent = new Intent(context, WidgetService.class);

			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[i]);
			// Extras are ignored when intents are compared, so this writes the whole intent,
			// widget id included, into its data URI. That makes each widget's service intent
			// distinct and gives each widget its own factory.
			intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));

			RemoteViews views = new RemoteViews(context.getPackageName(), LayoutIds.favorites_widget);
			views.setRemoteAdapter(appWidgetIds[i], ViewIds.favorites_list, intent);

			Intent intent1 = new Intent(context, SplashActivity.class);
			intent1.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
			intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intent1.putExtra("launched_from_widget", true);

			// Request code 0 means all widgets share one pending intent, and FLAG_UPDATE_CURRENT
			// refreshes its extras in place.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent1, PendingIntent.FLAG_UPDATE_CURRENT);
			views.setPendingIntentTemplate(ViewIds.favorites_list, pendingIntent);
			appWidgetManager.updateAppWidget(appWidgetIds[i], views);
		}
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}
}
