/*
 * Builds the stickers panel once, adds it hidden at the bottom of the chat container and attaches
 * a StickersPagerAdapter with this helper as its sticker listener. Opening registers for manager
 * updates and reloads the package list, and closing hides the panel and unregisters, so updates
 * reach it only while it is open. A picked sticker is sent as a single STICKER_MIME message,
 * recorded with the manager, and the pages are then refreshed.
 */
package com.teltelin.stickers;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.teltelin.LayoutIds;
import com.teltelin.TeltelinApplication;
import com.teltelin.ViewIds;
import com.teltelin.chat.ChatMessage;
import com.teltelin.chat.ChatPanel;
import com.teltelin.chat.RichMessageCallback;
import com.teltelin.chat.StickerChatItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The stickers panel of the chat: the downloaded popup packages, a page each. A picked sticker
 * is sent at once and becomes recently used.
 */
public final class StickersHelper implements ChatPanel, StickerSelectedListener, UpdateListener {

	/** Mime type of a sticker message: its content is the StickerChatItem JSON */
	public static final String STICKER_MIME = "application/x-sticker";

	private final StickerManager manager;
	private final RichMessageCallback callback;
	private final View panel;
	private final StickersPagerAdapter adapter;
	/**
	 * While false, open does nothing, and disabling an open panel closes it at once.
	 */
	private boolean enabled = true;

	public StickersHelper(Activity activity, ViewGroup container, RichMessageCallback callback) {
		this.manager = TeltelinApplication.getInstance().getStickerManager();
		this.callback = callback;
		panel = activity.getLayoutInflater().inflate(LayoutIds.stickers_panel, container, false);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
		container.addView(panel, params);
		panel.setVisibility(View.GONE);
		adapter = new StickersPagerAdapter(activity, manager);
		adapter.addStickerSelectedListener(this);
		((ViewPager) panel.findViewById(ViewIds.stickers_pager)).setAdapter(adapter);
	}

	@Override
	public void open() {
		if (!enabled) {
			return;
		}
		manager.addUpdateListener(this);
		update();
		panel.setVisibility(View.VISIBLE);
	}

	@Override
	public void close() {
		panel.setVisibility(View.GONE);
		manager.removeUpdateListener(this);
	}

	@Override
	public boolean isOpen() {
		// The open state is read from the view's visibility rather than kept in a field, so the
		// constructor's GONE makes a new helper closed.
		return panel.getVisibility() == View.VISIBLE;
	}

	@Override
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		if (!enabled && isOpen()) {
			close();
		}
	}

	/** Downloads changed: the packages are read again */
	@Override
	public void update() {
		manager.loadPopupPackages(new PackageListCallback() {
			@Override
			public void onPackagesLoaded(List<StickerPackage> packages) {
				adapter.setPackages(packages);
			}
		});
	}

	@Override
	public void onStickerSelected(Sticker sticker) {
		// The message content is the StickerChatItem JSON built from the sticker's package id,
		// sticker id and URL.
		StickerChatItem item = new StickerChatItem(sticker.getPackageId(), sticker.getStickerId(), sticker.getUrl());
		ArrayList<ChatMessage> messages = new ArrayList<ChatMessage>();
		messages.add(new ChatMessage(item.toJson(), STICKER_MIME));
		callback.sendMessages(messages);
		// After sending, the sticker is recorded with the manager and the adapter refreshed, so
		// the pages show the sticker's new place.
		manager.updateStickerItem(sticker.getPackageId(), sticker.getStickerId());
		adapter.refresh();
	}
}
