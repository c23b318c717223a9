/*
 * Supplies the rows of a home-screen widget's favorites list. onDataSetChanged loads a favorites
 * snapshot from the session database and records its size. getCount and getViewAt then read that
 * snapshot, so onDataSetChanged must run before any row is built. Each row shows a name, an action
 * icon, a user indicator and a photo, and carries a fill-in intent that the framework merges into
 * the provider's click template.
 */
package com.tortanor.ui.favoriteswidget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.teltelin.Buddy;
import com.teltelin.DrawableRes;
import com.teltelin.LayoutIds;
import com.teltelin.ViewIds;
import com.teltelin.contacts.ContactManager;
import com.teltelin.session.FavoritesTable;
import com.teltelin.session.SessionDatabase;
import com.teltelin.ui.addressbook.AddressBookImageLoader;
import com.teltelin.util.ActionIcons;

import java.util.ArrayList;

public final class FavoritesWidgetFactory
		implements RemoteViewsService.RemoteViewsFactory {

	private Context context = null;
	/**
	 * Each factory instance keeps its own count. getCount returns the size from this instance's
	 * last onDataSetChanged.
	 */
	private int itemCount = 0;
	private int appWidgetId = 0;
	/**
	 * Null until the first onDataSetChanged, and replaced wholesale on each reload.
	 */
	private ArrayList<Buddy> favorites;

	public FavoritesWidgetFactory(Context context, Intent intent) {
		this.context = context;
		// Falls back to INVALID_APPWIDGET_ID when the binding intent carries no widget id extra.
		this.appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
	}

	@Override
	public final void onCreate() {
	}

	@Override
	public final void onDestroy() {
	}

	@Override
	public final int getCount() {
		return itemCount;
	}

	/**
	 * The position must lie between 0 and getCount() minus 1, since it indexes the list directly.
	 */
	@Override
	public final RemoteViews getViewAt(int position) {
		RemoteViews view = new RemoteViews(this.context.getPackageName(), LayoutIds.favorites_widget_item);
		view.setTextViewText(android.R.id.text1, favorites.get(position).getDisplayName());
		view.setImageViewResource(ViewIds.action_icon, ActionIcons.getIconResource(favorites.get(position).getActionDetail()));

		if (favorites.get(position).isTeltelinUser()) {
			view.setViewVisibility(ViewIds.teltelin_user_indicator, View.VISIBLE);
		} else {
			view.setViewVisibility(ViewIds.teltelin_user_indicator, View.GONE);
		}

		// Photos are looked up by the contact id as a decimal string, and a null result falls back
		// to the default photo drawable.
		Bitmap sprite = AddressBookImageLoader.getPhoto(Long.toString(favorites.get(position).getContactId()));
		if (sprite != null) {
			view.setImageViewBitmap(ViewIds.contact_photo, sprite);
		} else {
			view.setImageViewResource(ViewIds.contact_photo, DrawableRes.default_contact_photo);
		}

		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// These extras are merged into the template intent that opens the splash activity. That
		// activity therefore receives the tapped favorite's action detail value, user id, contact
		// id and user flag under these keys.
		bundle.putInt("widget_action_detail", favorites.get(position).getActionDetail().getValue());
		bundle.putString("buddyUserId", favorites.get(position).getUserId().toString());
		bundle.putLong("buddyContactId", favorites.get(position).getContactId());
		bundle.putBoolean("is_teltelin_user", favorites.get(position).isTeltelinUser());
		intent.putExtras(bundle);

		view.setOnClickFillInIntent(ViewIds.favorite_item, intent);

		return view;
	}

	@Override
	public final RemoteViews getLoadingView() {
		// Returning null makes the framework show its default loading row.
		return null;
	}

	/**
	 * Every row uses the single favorites_widget_item layout.
	 */
	@Override
	public final int getViewTypeCount() {
		return 1;
	}

	/**
	 * The id is simply the row index within the current snapshot.
	 */
	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final boolean hasStableIds() {
		return true;
	}

	@Override
	public final void onDataSetChanged() {
		// Reloads the list from the database on every refresh and updates this instance's count.
		FavoritesTable table = (FavoritesTable) SessionDatabase.getInstance(this.context, "teltelin.db").getTable("Favorites_Table");
		favorites = table.getFavorites(ContactManager.getInstance());
		// The count is taken from this same list, so getCount never exceeds the rows that
		// getViewAt can index.
		itemCount = favorites.size();
	}
}
