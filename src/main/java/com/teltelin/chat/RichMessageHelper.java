/*
 * Keeps the pictures and videos picked for sending, and a bottom panel that shows how many are
 * pending. On send it turns them into chat messages. Picks arrive through handleActivityResult,
 * which appends gallery results through setMedia. sendMedia encodes each picture as a scaled JPEG
 * item, and uploads each video through the SDK's cloud storage before its message goes out. The
 * panel view exists only after attachView, so the other methods check it for null. Pending media
 * outlives the view and is carried across recreation by saveState and restoreState.
 */
package com.teltelin.chat;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.util.Base64;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixroto.kandy.api.services.chats.IKandyTransferProgress;
import com.ixroto.kandy.api.services.common.KandyUploadProgressListener;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.core.services.chat.model.messages.KandyVideoMessageData;
import com.ixroto.kandy.core.services.storage.KandyCloudStorageService;
import com.teltelin.BuddyEvents;
import com.teltelin.LayoutIds;
import com.teltelin.Strings;
import com.teltelin.ViewIds;
import com.teltelin.callhistory.CallDateComparator;
import com.teltelin.config.FeatureFlags;
import com.teltelin.logging.Logger;
import com.teltelin.chat.gallerymultiselect.GalleryItem;
import com.tortanor.ui.MapActivity;
import com.tortanor.ui.MultiSelectGalleryActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The media panel of the chat: pick pictures and videos in the gallery multi-select (kept until
 * sent with the panel's send button), send a contact card, or share the location. Shared text given to the screen goes
 * into the text field.
 */
public final class RichMessageHelper {

	/**
	 * Request codes that handleActivityResult claims as its own; any other code is left to the
	 * screen's other handlers.
	 */
	static final int PICK_PICTURE = 7401;
	static final int PICK_VIDEO = 7402;
	static final int PICK_CONTACT = 7403;
	/**
	 * Wildcard MIME types, used as the type of the outgoing picture and video messages.
	 */
	static final String IMAGES = "image/" + '*';
	static final String VIDEOS = "video/" + '*';
	/**
	 * Bundle key under which saveState stores the pending media and restoreState reads it back.
	 */
	static final String MEDIA_KEY = "rich_media";

	private final Activity activity;
	private final RichMessageCallback callback;
	private final BottomPanelHost host;
	/**
	 * Pending picks in pick order. An item's title "video" marks a video and anything else is sent
	 * as a picture; contentUri points at the media. Only setMedia, restoreState and onDestroy
	 * change it.
	 */
	private final ArrayList<CallDateComparator> media = new ArrayList<CallDateComparator>();
	/**
	 * Null until attachView inflates it.
	 */
	private View panel;
	/**
	 * While false, open does nothing.
	 */
	private boolean attachEnabled = true;

	public RichMessageHelper(Activity activity, RichMessageCallback callback, BottomPanelHost host) {
		this.activity = activity;
		this.callback = callback;
		this.host = host;
	}

	public static boolean isSupported() {
		return FeatureFlags.isAttachmentEnabled();
	}

	public void attachView(ViewGroup container) {
		// Inflated without attaching, so it can be added below with its own bottom-gravity frame
		// params; it starts hidden.
		panel = activity.getLayoutInflater().inflate(LayoutIds.rich_message_panel, container, false);
		container.addView(panel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM));
		panel.setVisibility(View.GONE);
		pick(ViewIds.rich_picture, MultiSelectGalleryActivity.MULTI_SELECT_IMAGE, PICK_PICTURE);
		pick(ViewIds.rich_video, MultiSelectGalleryActivity.MULTI_SELECT_VIDEO, PICK_VIDEO);
		panel.findViewById(ViewIds.rich_contact).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callback.startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), PICK_CONTACT);
			}
		});
		View location = panel.findViewById(ViewIds.rich_location);
		// The location button appears only when the location sharing flag is on.
		location.setVisibility(FeatureFlags.isEnabled("featureEnable_locationSharing") ? View.VISIBLE : View.GONE);
		location.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, MapActivity.class);
				intent.putParcelableArrayListExtra("intent_selected_user_info_list", callback.getChatContacts());
				callback.startActivity(intent);
				// The map screen opens with the chat's contacts, and the panel is closed behind
				// it.
				close();
			}
		});
		panel.findViewById(ViewIds.rich_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendMedia();
			}
		});
		// Media restored before the views existed is counted here.
		showPending();
	}

	/** The gallery multi-select picks the pictures or videos */
	private void pick(int buttonId, final int type, final int requestCode) {
		panel.findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The gallery is told which kind to list, and the request code routes its result
				// back to handleActivityResult.
				Intent intent = new Intent(activity, MultiSelectGalleryActivity.class);
				intent.putExtra(MultiSelectGalleryActivity.MULTI_SELECT_TYPE, type);
				callback.startActivityForResult(intent, requestCode);
			}
		});
	}

	public boolean isOpen() {
		return panel != null && panel.getVisibility() == View.VISIBLE;
	}

	public void open() {
		// A panel disabled through setAttachEnabled stays hidden.
		if (panel != null && attachEnabled) {
			panel.setVisibility(View.VISIBLE);
		}
	}

	public void close() {
		closeImmediately();
	}

	public void closeImmediately() {
		if (panel != null) {
			panel.setVisibility(View.GONE);
		}
	}

	/**
	 * Hides the panel at once, then runs the runnable on the calling thread; a null runnable is
	 * skipped.
	 */
	public void closeWithCallback(boolean animate, Runnable runnable) {
		closeImmediately();
		if (runnable != null) {
			runnable.run();
		}
	}

	public void setAttachEnabled(boolean enabled) {
		attachEnabled = enabled;
		// Disabling also hides an open panel, so it cannot stay visible while attachments are off.
		if (!enabled) {
			closeImmediately();
		}
	}

	/** The panel takes the keyboard's room */
	public void setKeyboardHeight(int height) {
		// A zero or negative height is ignored and the last height is kept.
		if (panel != null && height > 0) {
			panel.getLayoutParams().height = height;
			panel.requestLayout();
		}
	}

	/**
	 * Clears before copying, so callers pass a new list built from media; passing media itself
	 * would empty it. Afterwards the count is refreshed and the screen is told the pending media
	 * changed.
	 */
	public void setMedia(List<CallDateComparator> items) {
		media.clear();
		media.addAll(items);
		showPending();
		callback.onMediaToSendChanged();
	}

	public boolean hasMedia() {
		return !media.isEmpty();
	}

	private void showPending() {
		if (panel == null) {
			return;
		}
		((TextView) panel.findViewById(ViewIds.rich_pending)).setText(activity.getString(Strings.rich_pending, media.size()));
		// With nothing pending the send button is disabled.
		panel.findViewById(ViewIds.rich_send).setEnabled(!media.isEmpty());
	}

	/**
	 * Pictures are gathered into one list and sent together, while each video is uploaded on its
	 * own and sent later. The pending list is emptied and the panel closed right away, before any
	 * upload finishes.
	 */
	final void sendMedia() {
		ArrayList<ChatMessage> messages = new ArrayList<ChatMessage>();
		for (CallDateComparator item : media) {
			if ("video".equals(item.title)) {
				sendVideo(item.contentUri);
				continue;
			}
			String picture = picture(item.contentUri);
			// A picture that cannot be read goes out as its content URI string instead of the
			// encoded item.
			messages.add(new ChatMessage(picture != null ? picture : item.contentUri.toString(), IMAGES));
		}
		callback.sendMessages(messages);
		setMedia(new ArrayList<CallDateComparator>());
		close();
	}

	/**
	 * A video is too big for one chat message: it goes to the SDK's content store first, and its
	 * message then names it there (content_uuid)
	 */
	private void sendVideo(final Uri uri) {
		final KandyVideoMessageData video;
		// A video the SDK rejects here is logged and dropped; it does not go back into the pending
		// list.
		try {
			video = new KandyVideoMessageData(null, uri);
		} catch (KandyIllegalArgumentException | IllegalArgumentException e) {
			Logger.error("RichMessageHelper: video not sent " + uri + " " + e);
			return;
		}
		KandyCloudStorageService.getInstance().uploadKandyFile(video, new KandyUploadProgressListener() {
			@Override
			public void onRequestSucceded() {
				final ArrayList<ChatMessage> messages = new ArrayList<ChatMessage>();
				// The message carries the video's SDK JSON with type set to video, so it names the
				// uploaded file.
				messages.add(new ChatMessage(new ChatItem(ChatItem.put(video.toJson(), "type", "video")).toJson(), VIDEOS));
				// The send runs on the UI thread, whichever thread the listener is called on.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						callback.sendMessages(messages);
					}
				});
			}

			@Override
			public void onRequestFailed(int code, String error) {
				Logger.error("RichMessageHelper: video not uploaded " + code + " " + error);
				// A failed upload puts the video back among the pending media on the main thread,
				// so the send button can try it again.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						CallDateComparator item = new CallDateComparator();
						item.title = "video";
						item.contentUri = uri;
						ArrayList<CallDateComparator> items = new ArrayList<CallDateComparator>(media);
						items.add(item);
						setMedia(items);
					}
				});
			}

			@Override
			public void onProgressUpdate(IKandyTransferProgress progress) {
			}
		});
	}

	/** The longer side of a picture as it travels with its message */
	static final int PICTURE_SIDE = 320;

	/** A picked picture as the item that carries it (a JPEG, base64 in "data"); null when it cannot be read */
	static String picture(Uri uri) {
		Bitmap bitmap = BuddyEvents.loadBitmap(uri);
		if (bitmap == null) {
			return null;
		}
		// Example: a 1280x960 picture gives scale 320/1280 = 0.25, so it becomes 320x240. A
		// 200x100 picture gets scale 1, so it is never enlarged.
		float scale = Math.min(1f, PICTURE_SIDE / (float) Math.max(bitmap.getWidth(), bitmap.getHeight()));
		// Each side is kept at least 1 pixel: in a 4000x2 picture the 2 scales to 0.16, which
		// would round to 0.
		bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
				Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		// Compressed as JPEG at quality 70, then base64 without line breaks so it sits in one JSON
		// string.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 70, jpeg);
		return new ChatItem(ChatItem.put(ChatItem.create("image"), "data", Base64.encodeToString(jpeg.toByteArray(), Base64.NO_WRAP))).toJson();
	}

	/** Text shared to the chat screen goes into its text field, once */
	public void handleIntent(Intent intent) {
		if (intent != null && Intent.ACTION_SEND.equals(intent.getAction()) && intent.hasExtra(Intent.EXTRA_TEXT)) {
			View input = callback.getTextInput();
			if (input instanceof EditText) {
				((EditText) input).setText(intent.getStringExtra(Intent.EXTRA_TEXT));
			}
			// With the extra removed, handling the same intent again leaves the field as the user
			// edited it.
			intent.removeExtra(Intent.EXTRA_TEXT);
		}
	}

	/** The attach item of the chat menu opens and closes the panel */
	public boolean handleMenuItem(MenuItem item) {
		// Any other menu item is left to the screen's other handlers.
		if (item.getItemId() != ViewIds.menu_attach) {
			return false;
		}
		host.openRichMediaPanel();
		return true;
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != PICK_PICTURE && requestCode != PICK_VIDEO && requestCode != PICK_CONTACT) {
			return false;
		}
		// A cancelled pick, or one with no data, is still consumed: it returns true and adds
		// nothing.
		if (resultCode != Activity.RESULT_OK || data == null) {
			return true;
		}
		if (requestCode == PICK_CONTACT) {
			// A contact card is sent at once as a vCard message; it does not join the pending
			// media.
			VcfChatItem card = data.getData() == null ? null : readCard(data.getData());
			if (card != null) {
				ArrayList<ChatMessage> messages = new ArrayList<ChatMessage>();
				messages.add(new ChatMessage(card.toJson(), "text/x-vcard"));
				callback.sendMessages(messages);
			}
			return true;
		}
		@SuppressWarnings("unchecked")
		ArrayList<GalleryItem> picked = (ArrayList<GalleryItem>) data.getSerializableExtra(MultiSelectGalleryActivity.MULTI_SELECT_RESULT);
		if (picked != null) {
			ArrayList<CallDateComparator> items = new ArrayList<CallDateComparator>(media);
			for (GalleryItem item : picked) {
				items.add(item.toMedia());
			}
			setMedia(items);
		}
		return true;
	}

	/**
	 * The picked contact's card, copied to a file; null when the address book gives none
	 */
	private VcfChatItem readCard(Uri contact) {
		ContentResolver resolver = activity.getContentResolver();
		// The projection order fixes the columns read below: 0 is the id, 1 the lookup key, 2 the
		// display name.
		Cursor cursor = resolver.query(contact, new String[] { ContactsContract.Contacts._ID, ContactsContract.Contacts.LOOKUP_KEY,
				ContactsContract.Contacts.DISPLAY_NAME }, null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			if (!cursor.moveToFirst()) {
				return null;
			}
			// The vCard address is built from the lookup key. The cache file is named by the
			// contact id, so picking the same contact again overwrites it.
			Uri vcard = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_VCARD_URI, cursor.getString(1));
			File file = new File(activity.getCacheDir(), "contact_" + cursor.getString(0) + ".vcf");
			InputStream in = resolver.openInputStream(vcard);
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[4096];
				int read;
				// Copies in 4 KB chunks until read returns no more bytes.
				while ((read = in.read(buffer)) > 0) {
					out.write(buffer, 0, read);
				}
			} finally {
				// Both streams are closed even when the copy fails; the IOException then reaches
				// the outer catch.
				in.close();
				out.close();
			}
			VcfChatItem card = new VcfChatItem(cursor.getString(0), cursor.getString(2), file.getPath());
			// The card text is read back from the copied file as UTF-8.
			card.setCard(new String(java.nio.file.Files.readAllBytes(file.toPath()), "UTF-8"));
			return card;
		} catch (IOException e) {
			Logger.error("RichMessageHelper: no card for " + contact + ": " + e);
			return null;
		} finally {
			// Once the query returned a cursor, it is closed on every path, including the early
			// return when it is empty.
			cursor.close();
		}
	}

	public void saveState(Bundle out) {
		ArrayList<String> uris = new ArrayList<String>();
		for (CallDateComparator item : media) {
			// Each item is saved as its title, one space, then its URI; a video saves as "video "
			// followed by its URI.
			uris.add(item.title + " " + item.contentUri);
		}
		out.putStringArrayList(MEDIA_KEY, uris);
	}

	public void restoreState(Bundle in) {
		ArrayList<String> uris = in.getStringArrayList(MEDIA_KEY);
		if (uris == null) {
			return;
		}
		ArrayList<CallDateComparator> items = new ArrayList<CallDateComparator>();
		for (String saved : uris) {
			// Splits at the first space, so the title must contain none, while the URI part keeps
			// any spaces it has.
			int space = saved.indexOf(' ');
			CallDateComparator item = new CallDateComparator();
			item.title = saved.substring(0, space);
			item.contentUri = Uri.parse(saved.substring(space + 1));
			items.add(item);
		}
		// the screen restores this before it has its views, which show the media once attached
		media.addAll(items);
	}

	/**
	 * Pausing hides the panel but keeps the pending media.
	 */
	public void onPause() {
		closeImmediately();
	}

	/** Frees the panel's views when memory runs short; they are made again on attach */
	public void onLowMemory() {
		closeImmediately();
	}

	/**
	 * Drops the pending media; for it to survive, saveState must already have stored it.
	 */
	public void onDestroy() {
		media.clear();
	}
}
