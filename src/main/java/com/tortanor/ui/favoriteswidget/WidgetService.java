/*
 * Hands the system a new favorites row factory for each bind, built from the application context
 * and the binding intent.
 */
package com.tortanor.ui.favoriteswidget;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class WidgetService
		extends RemoteViewsService {

	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		return new FavoritesWidgetFactory(getApplicationContext(), intent);
	}
}
