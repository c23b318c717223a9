/*
 * Runs the chat screen for one conversation, a group, or a group still being created. It builds
 * the layout and hands conversation state to a ChatStateHelper chosen from the launch extras or
 * saved state, and media attachment to a RichMessageHelper; each helper talks back through one of
 * the two anonymous callback fields. Typing, the send button, the send-method toggle and the panel
 * manager all feed one set of checks: participants present, text or media present, all buddies
 * native. These checks decide which of the send button, the toggle and the voice button are shown
 * and enabled. Sending always ends in sendText, which picks native delivery, SMS fallback or a
 * reconnect. Group notifications are posted to the UI thread with runOnUiThread before they touch
 * any view, and mChatStateHelper must exist before any view setup because nearly every method
 * reads it.
 */
package com.tortanor.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerTabStrip;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teltelin.AppState;
import com.teltelin.AnimationResIds;
import com.teltelin.Buddy;
import com.teltelin.ChatGroup;
import com.teltelin.ChatUserListener;
import com.teltelin.GroupIdConverter;
import com.teltelin.GroupResponseListener;
import com.teltelin.LayoutIds;
import com.teltelin.TeltelinApplication;
import com.teltelin.GroupService;
import com.teltelin.Strings;
import com.teltelin.TServiceId;
import com.teltelin.TextStyleIds;
import com.teltelin.TypingEngine;
import com.teltelin.UserId;
import com.teltelin.ViewIds;
import com.teltelin.account.AccountManager2;
import com.teltelin.call.ActiveCall;
import com.teltelin.call.CallType;
import com.teltelin.callhistory.CallDateComparator;
import com.teltelin.chat.BottomPanelHost;
import com.teltelin.chat.ChatMessage;
import com.teltelin.chat.ChatStateCallback;
import com.teltelin.chat.ChatStateHelper;
import com.teltelin.chat.ChatTextPanel;
import com.teltelin.chat.GroupChatState;
import com.teltelin.chat.GroupCreationChatState;
import com.teltelin.chat.PanelManager;
import com.teltelin.chat.RichMessageCallback;
import com.teltelin.chat.RichMessageHelper;
import com.teltelin.chat.wallpaper.WallpaperManager;
import com.teltelin.comm.ConnectionManager;
import com.teltelin.comm.ConnectivityChecker;
import com.teltelin.comm.MiniServerConnectionMonitor;
import com.teltelin.comm.handler.CommHandler;
import com.teltelin.config.FeatureFlags;
import com.teltelin.contacts.Contact;
import com.teltelin.contacts.DrawerMovementListener;
import com.teltelin.logging.Logger;
import com.teltelin.db.GroupsTable;
import com.teltelin.stickers.StickersHelper;
import com.teltelin.ui.Dialogs;
import com.teltelin.util.ImageHelper;
import com.teltelin.util.MessageSender;
import com.teltelin.ui.HintLayout;
import com.teltelin.ui.MapViewHelper;
import com.teltelin.ui.NavigationManager;
import com.teltelin.ui.NavigationSection;
import com.teltelin.ui.menu.MenuActivity;
import com.teltelin.ui.topbar.TopBarSection;
import com.teltelin.ui.widget.BaseAlertDialogFragment;
import com.teltelin.ui.widget.ProgressOverlay;
import com.ixroto.kandy.api.services.groups.IKandyGroupDestroyed;
import com.ixroto.kandy.api.services.groups.IKandyGroupParticipantJoined;
import com.ixroto.kandy.api.services.groups.IKandyGroupParticipantKicked;
import com.ixroto.kandy.api.services.groups.IKandyGroupParticipantLeft;
import com.ixroto.kandy.api.services.groups.IKandyGroupUpdated;
import com.ixroto.kandy.api.services.groups.KandyGroupParams;
import com.ixroto.kandy.api.services.groups.KandyGroupServiceNotificationListener;
import com.google.android.gms.maps.GoogleMap;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Chat screen for one-to-one and group conversations: text, media and contact shares,
 * calls from the chat and group change notifications.
 */
public class TimeLineActivity extends MenuActivity implements ChatUserListener, BottomPanelHost, DrawerMovementListener,
		KandyGroupServiceNotificationListener {

	/**
	 * Bundle key under which mTextingMethod is written in onSaveInstanceState and read back in
	 * restoreFromState.
	 */
	private static final String TEXTING_METHOD = "texting_method";
	//constants
	public static final int TAKE_PICTURE_FROM_CAMERA = 101;
	/**
	 * Request codes for startActivityForResult; results are offered first to mRichMessageHelper
	 * and then to mChatStateHelper in onActivityResult, so each code must be claimed by at most
	 * one of them.
	 */
	public static final int SELECT_PHOTO = 100;
	public static final int CAPTURE_VIDEO_FROM_CAMERA = 102;
	public static final int SELECT_AUDIO_FILE = 103;
	/**
	 * MIME type for shared contact cards, used when a contact is sent as a vCard.
	 */
	public static final String VCF_MIMETYPE = "text/vcard";
	public static final int VALIDATE_SEND_MEDIA = 104;
	public static final int REQUEST_PICK_CONTACT = 105;
	public static final int FORWARD_IM = 106;
	public static final int OPEN_MAP_FOR_SHARE = 107;
	
	/**
	 * Item ids for the message context menu; onContextItemSelected passes menu items to the
	 * helpers, which decide what these ids do.
	 */
	public static final int CONTEXT_DELETE_ACTION = 91;
	public static final int CONTEXT_DELETE_ALL_ACTION = 92;
	public static final int CONTEXT_CANCEL_ACTION = 93;
	public static final int CONTEXT_DELETE_CONTACT_ACTION = 94;
	
	//widgets
	CheckBox mSendMethodToggleButton; 
	EditText mChatTextInput;
	ImageView mChatSend;
	ImageView mToggleIconsKeyboardButton;
	ImageView mVoiceRecording;
	ViewGroup mGroupSendWrapper;
	/**
	 * Chosen by ChatStateHelper.create from the extras and replaced in onNewIntent, so callbacks
	 * must read this field at call time rather than keep a copy.
	 */
	ChatStateHelper mChatStateHelper;
	/**
	 * Owns the bottom panels (stickers when enabled, then the text panel) and is built in onCreate
	 * after the views exist.
	 */
	PanelManager mPanelManager;
	/**
	 * Label for the SMS rate; it stays INVISIBLE until setSMSRateText gives it text and the
	 * texting method is TEXT_OUT.
	 */
	private TextView mSMSRate;
	
	/**
	 * Created only when the stickers feature flag is on; otherwise it stays null and no stickers
	 * panel is added.
	 */
	private StickersHelper mChatStickersHelper;
	
	//Media Helper - this helpers hold all Media share attribute and methods
	private RichMessageHelper mRichMessageHelper;
	
	/**
	 * Request code used by startChildActivity when the state helper opens a child screen for a
	 * result.
	 */
	public static final int NEW_CHAT_REQUEST_CODE = 1000;
	
	/**
	 * Texting method shared with the state helper; it starts as UNKNOWN until the toggle, saved
	 * state or the helper's setTextingMethod callback sets it. A checked toggle means TEXT_OUT and
	 * an unchecked one means TELTELIN_CHAT.
	 */
	ChatSource mTextingMethod;
	/**
	 * Built once in the constructor and handed to the state helper through getTypingEngine, so
	 * every helper made in onNewIntent shares the same engine.
	 */
	TypingEngine mTypingEngine ;
	/**
	 * Set only when a new group came back with fewer participants than were picked; onResume shows
	 * it once and then clears it.
	 */
	String mGroupCreationMessage;
	
	/**
	 * Progress overlay shown while a group is being created; onDestroy dismisses it if it is still
	 * up.
	 */
	Dialog mDialog;
	
	/**
	 * Assigned in sendText from the state helper once the network checks pass;
	 * checkNetworkConnection reuses whichever monitor was assigned last.
	 */
	MiniServerConnectionMonitor mMiniServerConnectionMonitor;

	private boolean mGroupListenerRegistered;
	
	public TimeLineActivity() {
		mTextingMethod = ChatSource.UNKNOWN;
		mTypingEngine  = new TypingEngine();
	}
	/**
	 * Bridge used by RichMessageHelper and StickersHelper to reach the activity: dialogs, activity
	 * launches, sending, and enabling the send controls.
	 */
	final RichMessageCallback mRichMessageCallback = new RichMessageCallback() {

		@Override
		public void showDialog(BaseAlertDialogFragment fragment) {
			try {
				// FragmentManager throws IllegalStateException when a dialog is shown after the
				// state was saved; here the dialog is logged and dropped instead of crashing the
				// screen.
				fragment.show(getSupportFragmentManager(), "dialog");
			} catch (IllegalStateException e) {
				Logger.debug("TimeLineActivity:showDialog failed to show dialog " + e);
			}
		}

		@Override
		public void startActivityForResult(Intent intent, int requestCode) {
			TimeLineActivity.this.startActivityForResult(intent, requestCode);

		}

		@Override
		public ArrayList<Contact> getChatContacts() {
			return mChatStateHelper.getContacts();
		}

		@Override
		public void startActivity(Intent intent) {
			TimeLineActivity.this.startActivity(intent);
		}

		@Override
		public void sendMessages(final ArrayList<ChatMessage> list) {
			// A group that is still being created must exist before anything can be sent. This
			// path first shows a progress overlay, creates the group and sends the list only after
			// success. Every other chat sends straight away.
			if (FeatureFlags.isEnabled("featureEnable_groupChat")
					&& mChatStateHelper.isGroupChatAvailable() && mChatStateHelper instanceof GroupCreationChatState) {

				mDialog = ProgressOverlay.show(TimeLineActivity.this,
						getString(Strings.PROGRESS_CREATING_GROUP), false);
				((GroupCreationChatState) mChatStateHelper)
						.createGroup(new GroupResponseListener() {
							@Override
							public void onRequestSucceeded(final ChatGroup group) {
								Logger.debug("TimeLineActivity.initChatSend().new OnClickListener() {...}.onClick(...).new TeltelinGroupResponseListener() {...}:onRequestSucceded: teltelinGroup: "
										+ group);
								// Compares picked contacts with returned participants: for
								// example, 5 picked and 3 returned gives the message formatted
								// with 2 and 5, which is stored for onResume to show.
								int originalContactsCount = ((GroupCreationChatState) mChatStateHelper).getContacts().size();
								int participantsCount = group.getParticipants().size();
								if (originalContactsCount > participantsCount) {
									mGroupCreationMessage = 
										getString(Strings.GROUP_PARTICIPANTS_REMOVED_FORMAT, originalContactsCount - participantsCount, originalContactsCount);
								}

								// The listener may be called outside the UI thread, while the group's
								// title and its action bar (which opens the group's details), sendText
								// and the button update change views, so all are posted.
								runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										((GroupCreationChatState) mChatStateHelper).setGroup(group);
										setActionBar();
										sendText(list, null);
										onParticipentOrDataToSendChanged();
									}
								});
								if(mDialog.isShowing()){
									mDialog.dismiss();
								}
							}

							@Override
							public void onRequestFailed(int responseCode, final java.lang.String error) {
								if(mDialog.isShowing()){
									mDialog.dismiss();
								}
								Logger.error("TimeLineActivity.initChatSend().new OnClickListener() {...}.onClick(...).new TeltelinGroupResponseListener() {...}:onRequestFailed: responseCode: "
										+ responseCode + " err: " + error);
								// Only the toast is posted to the UI thread; the failure leaves
								// the picked contacts in place so the user can try again.
								runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										Toast.makeText(TimeLineActivity.this, error, Toast.LENGTH_LONG)
										.show();										
									}
								});
							}
						});
			} else {
				sendText(list, null);
			}
		}

		@Override
		public boolean containsParticipants() {
			return isContainParticipents();
		}

		@Override
		public void onMediaToSendChanged() {
			// A media change reruns the send-state checks; if the toggle is visible at that
			// moment, toggelSendButtonVisibility decides whether the send button should replace
			// it.
			onParticipentOrDataToSendChanged();
			if (mSendMethodToggleButton.isShown()) {
				Logger.debug("TimeLineActivity:addMediaToSend toggelSendButtonVisibility()");
				toggelSendButtonVisibility();
			}
		}

		@Override
		public void refreshChat() {
			mChatStateHelper.refresh();
		}

		@Override
		public AlertDialog.Builder createAlertDialogBuilder() {
			return new AlertDialog.Builder(TimeLineActivity.this);
		}

		@Override
		public DisplayMetrics getDisplayMetrics() {
			// Fresh metrics are read on every call, so rotation and display changes are reflected.
			DisplayMetrics displayMetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
			return displayMetrics;
		}

		@Override
		public void setSendEnabled(boolean enabled) {
			// Enables or disables both the send button and the send-method toggle together, so the
			// two never disagree.
			Logger.debug("TimeLineActivity:updateChatSendAndToggleButtonEnabled = " + enabled);
			mChatSend.setEnabled(enabled);
			mSendMethodToggleButton.setEnabled(enabled);
		}

		@Override
		public View getTextInput() {
			return mChatTextInput;
		}

		@Override
		public MapViewHelper createMapHelper(GoogleMap map) {
			return new MapViewHelper(TimeLineActivity.this, map);
		}

		@Override
		public void resetPanel() {
			mChatStateHelper.resetPanel();
		}

		@Override
		public void startAudioCall() {
			mChatStateHelper.startCall(CallType.AUDIO);
		}
	};
	/**
	 * Bridge through which ChatStateHelper reaches the activity's views, texting method, sending
	 * paths and navigation.
	 */
	private ChatStateCallback mChatStateHelperCallback = new ChatStateCallback() {

		@Override
		public TypingEngine getTypingEngine() {
			return mTypingEngine;
	 	}

		@Override
		public EditText getTextInput() {
			return mChatTextInput;
		}

		@Override
		public void openIntent(Intent intent, boolean finishAfter) {
			// Starts the intent and, when asked, finishes this screen right after, so the new
			// screen replaces the chat.
			startActivity(intent);
			if (finishAfter) {
				finish();
			}
		}

		@Override
		public Context getContext() {
			return TimeLineActivity.this;
		}

		@Override
		public ChatSource getTextingMethod() {
			return mTextingMethod;
		}

		@Override
		public boolean sendViaSms(ArrayList<ChatMessage> list, Buddy buddy) {
			return MessageSender.send(TimeLineActivity.this, list, buddy);
		}

		@Override
		public boolean isFinishing() {
			return TimeLineActivity.this.isFinishing();
		}

		@Override
		public void onChatClosed(UserId userId) {
			// Same teardown as the final branch of onBackPressed: close any open panel, drop the
			// chat from navigation, clear the user on CommHandler, then finish.
			mPanelManager.closeIfOpen();
			NavigationManager.getInstance().clearSection(NavigationSection.Chat, userId);
			CommHandler.getInstance().setUserId((UserId) null);
			finish();
		}

		@Override
		public void showCall(ActiveCall call) {
			call.openCallScreen(TimeLineActivity.this);
		}

		@Override
		public boolean isMediaRequired() {
			// media is required when SMS text is disabled or media is attached
			return !FeatureFlags.isEnabled("featureEnable_SMSText")
					|| isContainMediaToSend();
		}

		@Override
		public void updateToggleAndSend() {
			updateToggleAndSendButtons();
		}

		@Override
		public FragmentManager getFragmentManager() {
			return getSupportFragmentManager();
		}

		@Override
		public void setTabStripFont(PagerTabStrip strip) {
			setTabStrinpFont(strip);
		}

		@Override
		public void runOnUi(Runnable runnable) {
			runOnUiThread(runnable);
		}

		@Override
		public void setToggleIconsVisibility(int visibility) {
			mToggleIconsKeyboardButton.setVisibility(visibility);
		}

		@Override
		public void checkNetworkConnection() {
			// Connects the monitor that sendText last assigned; it depends on sendText having run
			// at least once.
			mMiniServerConnectionMonitor.connect(TimeLineActivity.this);
		}

		@Override
		public void sendMessages(ArrayList<ChatMessage> list,
				TServiceId serviceId) {
			// Messages from the state helper go through the same sendText checks as the send
			// button, with the service id the helper picked.
			sendText(list, serviceId);
		}

		@Override
		public boolean sendMessagesWithDialog(ArrayList<ChatMessage> messages) {
			return MessageSender.send(TimeLineActivity.this, messages, false);
		}

		@Override
		public void onParticipantsChanged() {
			onParticipentOrDataToSendChanged();
			// A participant change can switch between SMS and chat, so the send controls are
			// rechecked and the title rebuilt.
			setTitle(mChatStateHelper.getTitle());
		}

		@Override
		public void startChildActivity(Intent intent) {
			// Every child screen uses NEW_CHAT_REQUEST_CODE; its result returns through
			// onActivityResult to mChatStateHelper.handleActivityResult.
			startActivityForResult(intent, NEW_CHAT_REQUEST_CODE);
		}

		@Override
		public boolean isContainTextToSend() {
			return TimeLineActivity.this.isContainTextToSend();
		}

		@Override
		public View getSendButton() {
			return mChatSend;
		}

		@Override
		public void showSmsDialog() {
			MessageSender.showSendDialog(TimeLineActivity.this, null, null);
		}

		@Override
		public void setSmsRateText(String rate) {
			TimeLineActivity.this.setSMSRateText(rate);
		}

		@Override
		public void setTextingMethod(ChatSource source) {
			// Only the field changes here; the toggle and layout follow it the next time
			// updateToggleButton runs.
			TimeLineActivity.this.mTextingMethod = source;
		}

		@Override
		public void showTyping(boolean typing) {
			// the last seen line makes way for the typing sign, and is asked for again after it
			((TeltelinTitleActivity) TimeLineActivity.this).setFilterMenuTextLowerLine(typing ? getString(Strings.chat_typing) : "");
			if (mLastSeenHandler != null && typing) {
				mLastSeenHandler.pause();
			} else if (mLastSeenHandler != null) {
				mLastSeenHandler.resume();
			}
		}

	};
	
	//<editor-fold desc="Lifecycle">
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Three outcomes: the app is not ready; a multi-share is over the item limit, which shows
		// a toast and finishes; or the full setup runs. Only the last one creates the helpers,
		// which is why onDestroy checks them for null.
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		Bundle extras = getIntent().getExtras();
		if (!isApplicationReady) {
			onApplicationNotReady();
		} else if (!validSharedFilesCount(intent)) {
			Toast.makeText(this,
					getString(Strings.SHARE_ITEMS_LIMIT_ERROR) + " "
							+ FeatureFlags.getInt("feature_mediaSharing_maximum_number_of_share_items"), Toast.LENGTH_LONG)
					.show();
			finish();
		} else {
			mRichMessageHelper = new RichMessageHelper(this, mRichMessageCallback, this);
			// Launch extras win over saved state when choosing the helper type, so a relaunch with
			// new extras opens the chat they name.
			mChatStateHelper = ChatStateHelper.create(mChatStateHelperCallback, extras != null ? extras : savedInstanceState);

			// Saved state has priority over extras for restoring contents; extras are parsed only
			// on a fresh start.
			if (savedInstanceState != null) {
				restoreFromState(savedInstanceState);
			} else if(extras !=  null){
				parseInputExtras(extras);
			}
			overridePendingTransition(AnimationResIds.ENTER_ANIM, AnimationResIds.EXIT_ANIM);
			setContentView(LayoutIds.CHAT_LAYOUT);
			ViewGroup chatContainer = (ViewGroup) findViewById(ViewIds.CHAT_CONTAINER);
			// A zero-by-zero SurfaceView is added to the container so it takes no space in the
			// layout.
			SurfaceView surfaceView = new SurfaceView(getApplicationContext());
			surfaceView.setLayoutParams(new ViewGroup.LayoutParams(0, 0));
			chatContainer.addView(surfaceView);
			
			// Must run before the panel manager and the button setup below, since they use
			// mChatTextInput, mChatSend and the toggle found here.
			initChatViews();

			if (RichMessageHelper.isSupported()) {
				mRichMessageHelper.attachView(chatContainer);
				findViewById(ViewIds.RICH_MESSAGE_BUTTON).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						openRichMediaPanel();
					}
				});
			} else {
				findViewById(ViewIds.RICH_MESSAGE_BUTTON).setVisibility(View.GONE);
			}

			mChatStateHelper.attachViews(chatContainer);

			// The stickers panel is added before the text panel, so the panel manager gets them in
			// that order.
			mPanelManager = new PanelManager(this, chatContainer, mChatStateHelper.getPanelState(), this);
			if (FeatureFlags.isEnabled("feature_enable_stickers")) {
				mChatStickersHelper = new StickersHelper(this, chatContainer, mRichMessageCallback);
				mPanelManager.addPanel(mChatStickersHelper);
				// The toggle opens the stickers panel in place of the keyboard, and closes it again.
				mToggleIconsKeyboardButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (mChatStickersHelper.isOpen()) {
							mPanelManager.closeIfOpen();
						} else {
							mPanelManager.openPanel();
							mChatStickersHelper.open();
						}
					}
				});
			}
			mPanelManager.addPanel(new ChatTextPanel(this, chatContainer, mChatTextInput));

			// Shared images or videos from a SEND intent are queued only after the rich message
			// view is attached.
			handleIntentAction(intent);
			initSmsRate();
			initChatSendEditTextSettings();
			initSendMethodToggleButtonSettings();
			// Sets the starting toggle, attach and send state before the send click listener is
			// installed.
			updateToggleAndSendButtons();
			initChatSend();
			
			// Group notifications are registered only for an existing group chat; onDestroy
			// removes them if they were registered.
			if (mChatStateHelper instanceof GroupChatState){
				mHintLayout.show("layHint1");
				GroupService.getInstance().register((KandyGroupServiceNotificationListener)this);
				mGroupListenerRegistered = true;
			}
			
			GroupService.getInstance().register((ChatUserListener)this);			
		}
	}

	/**
	 * The shared rate cache is created here if nothing else has made it yet; the label starts
	 * invisible until a rate arrives.
	 */
	private void initSmsRate() {
		if (isSmsRateSupported()) {
			if (AccountManager2.smsRateCache == null) {
				AccountManager2.smsRateCache = new HashMap<>();
			}
			mSMSRate.setTypeface(TeltelinApplication.getInstance().getTypeface(Strings.SMS_RATE_FONT));
			mSMSRate.setVisibility(View.INVISIBLE);
		}
	}

	private boolean isSmsRateSupported() {
		return FeatureFlags.isEnabled("featureEnable_operationRate");
	}

	/**
	 * ACTION_SEND reads one EXTRA_STREAM uri and ACTION_SEND_MULTIPLE reads a list, and the
	 * intent's type applies to every uri. A null type is ignored, and the collected list is passed
	 * to setMedia even if it is empty.
	 */
	private void handleIntentAction(Intent intent) {
		if (intent != null) {
			String action = intent.getAction();
			String type = intent.getType();

			if (Intent.ACTION_SEND.equals(action) || Intent.ACTION_SEND_MULTIPLE.equals(action)) {
				if (type != null) {
					ArrayList<CallDateComparator> media = new ArrayList<CallDateComparator>();
					if (Intent.ACTION_SEND.equals(action)) {
						Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
						handleSharedUri(type, media, uri);
					} else if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {
						ArrayList<Uri> uriList = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
						if (uriList != null) {
							for (Uri uri : uriList) {
								handleSharedUri(type, media, uri);
							}
						}
					}
					mRichMessageHelper.setMedia(media);
				}
			}
		}
	}

	/**
	 * An unsupported type, or a uri that does not convert, is logged and skipped; the other items
	 * in a multi-share are still kept.
	 */
	private void handleSharedUri(String type, ArrayList<CallDateComparator> media, Uri uri) {
		String mediaType = getTypeByIntentType(type);
		if (mediaType != null) {
			CallDateComparator md = convertUriToMediaDTO(uri, mediaType);
			if (md != null) {
				media.add(md);
			} else {
				Logger.debug("TimeLineActivity:Media sharing one item convertUriToMediaDTO is failed");
			}
		} else {
			Logger.debug("TimeLineActivity:Media sharing multiple items : type " + mediaType + " is not supported");
		}
	}

	/**
	 * Only uris whose last segment is a number are accepted. For example, a uri ending in 42 gives
	 * position 42, the given type as title and the uri itself; a uri ending in a file name returns
	 * null.
	 */
	private CallDateComparator convertUriToMediaDTO(Uri uri, String type) {
		if (uri == null) {
			return null;
		}
		String lastPathSegment = uri.getLastPathSegment();
		int id;
		try {
			id = Integer.parseInt(lastPathSegment);
		} catch (NumberFormatException e) {
			// the uri does not end with a numeric media id
			return null;
		}
		CallDateComparator md = new CallDateComparator();
		md.position = id;
		md.contentUri = uri;
		md.title = type;
		return md;
	}

	private String getTypeByIntentType(String intentType) {
		if (intentType.startsWith("image")) {
			return "image";
		} else if (intentType.startsWith("video")) {
			return "video";
		}
		return null;
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
        Bundle extras = intent.getExtras();
		mChatStateHelper = ChatStateHelper.create(mChatStateHelperCallback, extras);
		if (extras != null) {
			parseInputExtras(extras);
		}
        ViewGroup chatContainer = (ViewGroup) findViewById(ViewIds.CHAT_CONTAINER);
		mChatStateHelper.attachViews(chatContainer);
		updateToggleAndSendButtons();
		setTopMenu();
		setActionBar();
	}

	@Override
	protected void setTopMenu() {
		super.setTopMenu();
		mChatStateHelper.setTitleFragment(mTitleFragment);
		setTitle(mChatStateHelper.getTitle());
		if (FeatureFlags.isEnabled("featureShow_lastSeen")) {
			setShowLastSeenOn(getChatUserId());
		}
	}
	
	@Override
	protected void setActionBar(){
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		if(mChatStateHelper.isGroup()){
			setTitleTextAppearance(this, TextStyleIds.GROUP_TITLE);
			getSupportActionBar().setDisplayShowHomeEnabled(true);
			Drawable groupImage = createGroupIcon();
			getSupportActionBar().setIcon(groupImage);
			setOnTitleClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(TimeLineActivity.this, GroupDetailsActivity.class);
					intent.putExtra(GroupDetailsActivity.GROUP_ID, mChatStateHelper.getUserId().getValue());
					startActivity(intent);
				}
			});
		} else {
			setTitleTextAppearance(this, TextStyleIds.CHAT_TITLE);
			getSupportActionBar().setDisplayShowHomeEnabled(false);
		}
		super.setActionBar();
	}
	
	/**
	 * Draws a 40 dp round icon. For example, at density 2.0 the size is 80 px and the circle has
	 * radius 40 centred at (40,40). With no group image, a blank 1×1 bitmap is scaled up, so only
	 * the white fill shows.
	 */
	private Drawable createGroupIcon() {
		Buddy groupBuddy = mChatStateHelper.getGroupBuddy();
		if(groupBuddy == null){
			groupBuddy = new Buddy();
		}
		
		int sizePx = 40;
		int scaledSizePx = (int) (sizePx * getResources()
				.getDisplayMetrics().density);
		Path path = new Path();
		// min of the size and half the size is always half, which gives a circle that fits the
		// square exactly.
		int radius = Math.min(scaledSizePx, scaledSizePx / 2);
		
		Bitmap bm = groupBuddy.getImage();
		if ( bm == null){
			Logger.error("TimeLineActivity: Can't load group image.");
			bm = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_4444);
		}
		Bitmap sc = Bitmap.createScaledBitmap(bm, scaledSizePx, scaledSizePx, false);
		bm = Bitmap.createBitmap(scaledSizePx,
				scaledSizePx, Bitmap.Config.ARGB_8888);

		path.addCircle(scaledSizePx / 2, scaledSizePx / 2, radius,
				Path.Direction.CCW);

		Canvas c = new Canvas(bm);
		// Clipping before any drawing keeps both the white fill and the scaled image inside the
		// circle, leaving the corners transparent.
		c.clipPath(path);

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setDither(true);

		c.drawColor(Color.WHITE);
		c.drawBitmap(sc, 0, 0, paint);
		Drawable d = new BitmapDrawable(getResources(), bm);
		return d;
	}

	/**
	 * Looks up the send widgets and decides whether the user may send at all. A chat with a
	 * service contact hides the send area. In a group chat, GroupsTable.matches on the group id
	 * and an id built from the logged-in username chooses between the send area and the non-member
	 * notice.
	 */
	private void initChatViews() {

		mGroupSendWrapper = (ViewGroup) findViewById(ViewIds.GROUP_SEND_WRAPPER);
		mSendMethodToggleButton = (CheckBox) findViewById(ViewIds.SEND_METHOD_TOGGLE);
		mChatTextInput = (EditText) findViewById(ViewIds.CHAT_TEXT_INPUT);
		mChatSend = (ImageView) findViewById(ViewIds.CHAT_SEND);
		mSMSRate = (TextView) findViewById(ViewIds.SMS_RATE);
		mToggleIconsKeyboardButton = (ImageView) findViewById(ViewIds.TOGGLE_ICONS_KEYBOARD);
		mVoiceRecording = (ImageView) findViewById(ViewIds.VOICE_RECORDING);
		mHintLayout=(HintLayout)findViewById(ViewIds.HINT_LAYOUT);
		
		if (isContainServiceParticipents()) {
			mGroupSendWrapper.setVisibility(View.GONE);
		} else {
			if (mChatStateHelper.isGroup() && mChatStateHelper instanceof GroupChatState) {
				UserId groupId = mChatStateHelper.getUserId();
				UserId sessionOwner = new UserId(TeltelinApplication.getInstance().getUsername(),
						TServiceId.EOFServiceId);
				boolean isMember = GroupsTable.matches(groupId, sessionOwner);
				if (!isMember) {
					mGroupSendWrapper.setVisibility(View.GONE);
					RelativeLayout nonMemberNotice = (RelativeLayout) findViewById(ViewIds.NON_MEMBER_NOTICE);
					nonMemberNotice.setVisibility(View.VISIBLE);
				} else {
					mGroupSendWrapper.setVisibility(View.VISIBLE);
					RelativeLayout nonMemberNotice = (RelativeLayout) findViewById(ViewIds.NON_MEMBER_NOTICE);
					nonMemberNotice.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Only typed text is sent here, as one "text/plain" message through
	 * mRichMessageCallback.sendMessages, so group creation is handled the same way as for media.
	 * Whitespace-only input returns without sending and without clearing the field.
	 */
	private void initChatSend() {
		mChatSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				//Check have enabled state
				if (!shouldEnableChatSendBtn()) {
					Logger.warning("TimeLineActivity:this should not be happed, someone change chatSend button setClickable in wrong condition");
					return;
				}

				ArrayList<ChatMessage> list = new ArrayList<ChatMessage>();
				String text = mChatTextInput.getText().toString().trim();
				if (text.length() > 0) {
					list.add(new ChatMessage(text, "text/plain"));
					mRichMessageCallback.sendMessages(list);
				} else {
					return;
				}
			}
		});
	}

	private void initChatSendEditTextSettings() {
		mChatTextInput
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int event, KeyEvent arg2) {
						// the keyboard's 'send' action acts like the send button
						if ((event == EditorInfo.IME_ACTION_SEND) && shouldEnableChatSendBtn()){
							mChatSend.performClick();
							return true;
						}
						return false;
					}
				});

		mChatTextInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Each edit sends a typing notice and then rechecks the send controls.
				sendIsTyping(s);
				onParticipentOrDataToSendChanged();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// An empty input shows the voice button when that design flag is on, and shows the
				// toggle only when SMS text is enabled and all buddies are native. Once there is
				// text or media, a visible toggle gives way to the send button.
				boolean isEmpty = !isContainDataToSend();
				if (isEmpty) {
					if (FeatureFlags.isEnabled("design_voice_recording_on_chat_send_group_layout")) {
						mVoiceRecording.setVisibility(View.VISIBLE);
						mChatSend.setVisibility(View.GONE);
					}
					if (!mSendMethodToggleButton.isShown() && FeatureFlags.isEnabled("featureEnable_SMSText")) {
						if (isAllBuddysFringers()) {
							Logger.debug("TimeLineActivity.initChatSendGroup().new TextWatcher() {...}:afterTextChanged isEmpty=true && isShown=false toggelSendButtonVisibility()");
							toggelSendButtonVisibility();
						}
					}
				} else {
					if (FeatureFlags.isEnabled("design_voice_recording_on_chat_send_group_layout")) {
						mChatSend.setVisibility(View.VISIBLE);
						mVoiceRecording.setVisibility(View.GONE);
					}
					if (mSendMethodToggleButton.isShown()) {
						Logger.debug("TimeLineActivity.initChatSendGroup().new TextWatcher() {...}:afterTextChanged isEmpty=false && isShown=true toggelSendButtonVisibility()");
						toggelSendButtonVisibility();
					
					}
				}

			}
	
		});
	}

	/**
	 * Helpers are resumed before super.onResume; the intent handed to mRichMessageHelper is the
	 * one onNewIntent last set.
	 */
	@Override
	protected void onResume() {
		//Resizes the layout when the soft keyboard is shown.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		updateBackground();
		mRichMessageHelper.handleIntent(getIntent());
		mChatStateHelper.onResume();
		initChatViews(); // the send area or the notice again: she may have left the group from its details meanwhile
		mPanelManager.resume(mChatStateHelper); 

		// Shows the group-created notice once and clears it, so a later resume does not show it
		// again.
		if (!TextUtils.isEmpty(mGroupCreationMessage)) {
			Dialogs.showMessage(this, getString(Strings.GROUP_CREATED_TITLE), mGroupCreationMessage);
			mGroupCreationMessage = null;
		}
		setActionBar();
		// Keeps the keyboard focus on a draft that is already typed, for example text restored
		// after recreation.
		if (!TextUtils.isEmpty(mChatTextInput.getText())) {
			mChatTextInput.requestFocus();
		}
		
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		// Pauses the chat state, media and panels in that order after the superclass.
		super.onPause();
		mChatStateHelper.onPause();
		mRichMessageHelper.onPause();
		mPanelManager.pause();
	}

	@Override
	public void onBackPressed() {
		if (mRichMessageHelper.isOpen()) {
			mRichMessageHelper.close();
		} else if (!mPanelManager.closeIfOpen()){
			UserId userId = getChatUserId();
			if (userId != null) {
				NavigationManager.getInstance().clearSection(NavigationSection.Chat, userId);
				CommHandler.getInstance().setUserId((UserId) null);
			}

			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// Null checks are needed because onCreate can finish early without creating the helpers or
		// the dialog.
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		if (mRichMessageHelper != null) {
			mRichMessageHelper.onDestroy();
		}
		if (mChatStateHelper != null) {
			mChatStateHelper.onDestroy();
		}
		 
		if (mGroupListenerRegistered) {
			GroupService.getInstance().unregister((KandyGroupServiceNotificationListener)this);
			mGroupListenerRegistered = false;
		}
		GroupService.getInstance().unregister((ChatUserListener)this);
		super.onDestroy();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();

		if (mRichMessageHelper != null) {
			mRichMessageHelper.onLowMemory();
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		if(mRichMessageHelper.handleMenuItem(item)){
			return true;
		}
		if (mChatStateHelper.handleMenuItem(item)) {
			return true;
		}
		
		return super.onContextItemSelected(item);
	}

	/**
	 * Uses the wallpaper from WallpaperManager if there is one, otherwise the default background
	 * resource.
	 */
	private void updateBackground() {
		Drawable wallpaper = WallpaperManager.getInstance().getWallpaper();
		
		ImageView wallpaperImage = (ImageView) findViewById(ViewIds.BACKGROUND);
		if (wallpaper != null) {
			ImageHelper.applyDrawable(wallpaperImage, wallpaper);
		} else {
			wallpaperImage.setBackgroundResource(WallpaperManager.getDefaultResId());
		}
	}

	/**
	 * Only typed multi-shares are limited. For example, with a limit of 10, 12 uris fail and 10
	 * pass; a missing list counts as valid.
	 */
	private boolean validSharedFilesCount(Intent intent) {
		if (isSendMultipleAction(intent) && intent.getType() != null) {
			ArrayList<Uri> mediaUriList = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
			return mediaUriList == null
					|| mediaUriList.size() <= FeatureFlags.getInt("feature_mediaSharing_maximum_number_of_share_items");
		}
		return true;
	}

    private boolean isSendMultipleAction(Intent intent) {
        return intent == null ? false : Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction());
    }

    /**
     * Runs from onCreate and again from onRestoreInstanceState; media, chat state and texting
     * method are all read from the same bundle that onSaveInstanceState filled.
     */
    private void restoreFromState(Bundle state) {
        mRichMessageHelper.restoreState(state);
        mChatStateHelper.restoreState(state);
		mTextingMethod = (ChatSource) state.getSerializable(TEXTING_METHOD);
    }

    private void parseInputExtras(Bundle extras) {
    	mChatStateHelper.loadFromExtras(extras);
    }

	final boolean isAllBuddysFringers() {
		return mChatStateHelper.isAllBuddysFringers();	
	}

	final boolean isContainParticipents() {
		return mChatStateHelper.isContainParticipants();
	}
	
	private boolean isContainServiceParticipents() {
		ArrayList<Contact> contacts = mChatStateHelper.getContacts();
		for (Contact contact : contacts) {
			if (contact.info.isService()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * By operator precedence, this is true when there are both participants and data, or in any
	 * group or group-creation chat. For example, a group chat with an empty input still returns
	 * true.
	 */
	final boolean shouldEnableChatSendBtn() {
		return isContainParticipents() && isContainDataToSend() || mChatStateHelper instanceof GroupCreationChatState
				|| mChatStateHelper.isGroup();
	}

	/**
	 * Data means attached media or non-blank text; text is trimmed first, so spaces alone do not
	 * count.
	 */
	final boolean isContainDataToSend() {
		boolean hasMedia = isContainMediaToSend();
		boolean hasText = isContainTextToSend();
		return hasMedia || hasText;
	}

	final boolean isContainTextToSend() {
		return !TextUtils.isEmpty(mChatTextInput.getText().toString().trim());
	}
	final boolean isContainMediaToSend() {
		return mRichMessageHelper.hasMedia();
	}
	
	/**
	 * Sends the messages: through the native chats only when configured and connected,
	 * otherwise after checking the network, as SMS when there is no connection,
	 * or after reconnecting when the session is not created.
	 * 
	 * @param messages
	 * @param serviceId
	 */
	public void sendText(ArrayList<ChatMessage> messages, TServiceId serviceId) {
        if(FeatureFlags.isEnabled("cellularData_useNativeChatsOnly")){
        	if(ConnectivityChecker.isConnected()){
        		mChatTextInput.setText(null);
        		mChatStateHelper.sendMessages(messages, serviceId);
        		return;
        	}
        }
        
		if (showNoNetwrokDialogIfNeeded()) {
			return;
		}
		
		// The monitor keeps the messages and the service id, so a reconnect started below still
		// has what it needs to send.
		mMiniServerConnectionMonitor = mChatStateHelper.getConnectionMonitor();
		mMiniServerConnectionMonitor.setMessages(messages);
		mMiniServerConnectionMonitor.setServiceId(serviceId);
		boolean canSend = false;
		// With the SMS fallback flag on and either connection down, the messages go as regular SMS
		// and canSend is whatever MessageSender returns. If the session is not created, a
		// reconnect starts and canSend stays false.
		if (FeatureFlags.isEnabled("featureEnable_sendRegularSMSOnNoNetwork")
				&& !(ConnectionManager.isConnected() && ConnectivityChecker.isConnected())) {
			canSend = MessageSender.send(this, messages, true);
		} else if (showNoNetwrokDialogIfNeeded()) {
			Logger.debug("ChatBaseActivity:isSendMessageAllowed not sending IM no network");
		} else if (TeltelinApplication.getInstance().getAppState() != AppState.SESSION_CREATED) {
			mMiniServerConnectionMonitor.connect(this);
		} else {
			canSend = true;
		}
		if (!canSend) {
			Logger.debug("TimeLineActivity:sendText not allwoed 1");
			return;
		}
		
		// The input is cleared only when sending goes ahead, so a blocked send keeps the user's
		// text.
		mChatTextInput.setText(null);

		mChatStateHelper.sendMessages(messages, serviceId);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The texting method, media and chat state are saved under their own keys, which
		// restoreFromState reads back.
		super.onSaveInstanceState(outState);
		outState.putSerializable(TEXTING_METHOD, mTextingMethod);
		mRichMessageHelper.saveState(outState);
		mChatStateHelper.saveState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		restoreFromState(savedInstanceState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.debug("TimeLineActivity:onActivityResult requestCode=" + requestCode + " , resultCode=" + resultCode);
		if(mRichMessageHelper.handleActivityResult(requestCode, resultCode, data)){
			Logger.info("TimeLineActivity:onActivityResult, handled by mRichMessageHelper");
			return;
		}
		if (mChatStateHelper.handleActivityResult(requestCode, resultCode, data)) {
			Logger.info("TimeLineActivity:onActivityResult, handled by mRichMessageHelper");
			return;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware call key starts an audio call; if startCall returns false, the case falls
		// through to the superclass's handling.
		switch (keyCode) {
		case KeyEvent.KEYCODE_CALL:
			if (mChatStateHelper.startCall(CallType.AUDIO)) {
				return true;
			}
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	//</editor-fold>
	
	/** Gives the chat pager's tab titles the app's font. */
	final void setTabStrinpFont(PagerTabStrip strip) {
		Typeface typeface = TeltelinApplication.getInstance().getTypeface(Strings.fontName);
		for (int i = 0; i < strip.getChildCount(); i++) {
			if (strip.getChildAt(i) instanceof TextView) {
				((TextView) strip.getChildAt(i)).setTypeface(typeface);
			}
		}
	}

	//<editor-fold desc='Super class methods'>
	@Override
	protected TopBarSection getSectionName() {
		return TopBarSection.CHAT;
	}

	@Override
	public UserId getChatUserId() {
		return mChatStateHelper.getUserId();
	}
	//</editor-fold>
	
	@Override
	public void handleFirstDrawerMovement() {
		// The first movement of the drawer closes any open bottom panel so the two do not overlap.
		mPanelManager.closeIfOpen();
	}

	protected void sendIsTyping(CharSequence s) {
		mChatStateHelper.sendTyping(s);
	}
	
	/**
	 * Picks the send layout state from the participants, the data to send
	 * and the send method toggle.
	 */
	final void updateSendLayoutState() {
		// Participants override the default state. For example, all buddies native with SMS text
		// on and the toggle checked gives CHAT_SMS_PARTICIPENT, and any non-native buddy gives
		// SMS_PARTICIPENT. With no participants, an empty input with the voice flag gives
		// NO_INPUT_VOICE_ENABLED and anything else gives NO_PARTICIPENT.
		ParticipantType participantType = ParticipantType.NO_PARTICIPENT;
		if (!isContainDataToSend() && FeatureFlags.isEnabled("design_voice_recording_on_chat_send_group_layout")) {
			participantType = ParticipantType.NO_INPUT_VOICE_ENABLED;
		}
		if (isContainParticipents()) {
			boolean allFringers = isAllBuddysFringers();
			if (allFringers) {
				if (!FeatureFlags.isEnabled("featureEnable_SMSText")) {
					participantType = ParticipantType.CHAT_PARTICIPENT;
				} else {
					boolean isReallySmsShare = mSendMethodToggleButton.isChecked();
					participantType = isReallySmsShare ? ParticipantType.CHAT_SMS_PARTICIPENT : ParticipantType.CHAT_CHAT_PARTICIPENT;
				}
			} else {
				participantType = ParticipantType.SMS_PARTICIPENT;
			}
		}
		changeSendLayoutState(participantType);
	}

	/**
	 * Both SMS states turn off attachments, ask for the rate label and hide the voice button.
	 * NO_PARTICIPENT disables sending and clears the hint. NO_INPUT_VOICE_ENABLED swaps the send
	 * button for the voice button and falls into the default break.
	 */
	private void changeSendLayoutState(ParticipantType type) {
		Logger.debug("TimeLineActivity:changeSendLayoutState " + type);
		switch (type) {
			case NO_PARTICIPENT:
				mRichMessageHelper.setAttachEnabled(false);
				updateChatSendVisibility(true);
				mChatSend.setEnabled(false);
				updateSMSRateVisibility(false);
				mChatTextInput.setHint("");
				break;
			case SMS_PARTICIPENT:
				mRichMessageHelper.setAttachEnabled(false);
				updateChatSendVisibility(true);
				updateSMSRateVisibility(true);
				mChatTextInput.setHint(Strings.HINT_SMS_TEXT);
				mVoiceRecording.setVisibility(View.GONE);
				break;
			case CHAT_PARTICIPENT:
				mRichMessageHelper.setAttachEnabled(shouldEnableAttachBtn());
				updateChatSendVisibility(true);
				updateSMSRateVisibility(false);
				mChatTextInput.setHint(Strings.HINT_CHAT_TEXT);
				break;
			case CHAT_CHAT_PARTICIPENT:
				mRichMessageHelper.setAttachEnabled(shouldEnableAttachBtn());
				updateChatSendVisibility(shouldEnableChatSendBtn());
				updateSMSRateVisibility(false);
				mChatTextInput.setHint(Strings.HINT_CHAT_TEXT);
				break;
			case CHAT_SMS_PARTICIPENT:
				mRichMessageHelper.setAttachEnabled(false);
				updateChatSendVisibility(shouldEnableChatSendBtn());
				updateSMSRateVisibility(true);
				mChatTextInput.setHint(Strings.HINT_SMS_TEXT);
				mVoiceRecording.setVisibility(View.GONE);
				break;
			case NO_INPUT_VOICE_ENABLED:
				mRichMessageHelper.setAttachEnabled(shouldEnableAttachBtn());
				mChatSend.setVisibility(View.GONE);
				mVoiceRecording.setVisibility(View.VISIBLE);
			default:
				break;
		}
	}

	/**
	 * Participants plus data enable sending. Without data, the voice button replaces the send
	 * button when its flag is on; otherwise the layout is recomputed with sending disabled. Data
	 * without participants keeps the send button visible but disabled.
	 */
	final void onParticipentOrDataToSendChanged() {
		if (isContainParticipents() && isContainDataToSend()) {
			updateChatSendVisibility(true);
			mChatSend.setEnabled(true);
		} else if (!isContainDataToSend()) {
			if (FeatureFlags.isEnabled("design_voice_recording_on_chat_send_group_layout")) {
				mVoiceRecording.setVisibility(View.VISIBLE);
				mChatSend.setVisibility(View.GONE);
			} else {
				updateSendLayoutState();
				mChatSend.setEnabled(false);
			}
		} else { // in case No participants but have data we want chatSend to be visible even toggle button
			updateChatSendVisibility(true);
			mChatSend.setEnabled(false);
		}
	}

	private void updateToggleButton() {
		Logger.debug("TimeLineActivity:updateToggleButton mTextingMethod = " + mTextingMethod);
		// setChecked calls the toggle's change listener whenever the state flips, which then
		// rewrites mTextingMethod and updates the panels. UNKNOWN leaves the toggle as it is.
		switch (mTextingMethod) {
			case UNKNOWN:
				Logger.debug("mTextingMethod is UNKNOWN it should be TELTELIN_CHAT or TEXT_OUT");
				break;
			case TELTELIN_CHAT:
				mSendMethodToggleButton.setChecked(false);
				break;
			case TEXT_OUT:
				mSendMethodToggleButton.setChecked(true);
				break;
			default:
				break;
		}
		updateSendLayoutState();
	}
	
	private void initSendMethodToggleButtonSettings() {
		// Checked means sending out as text (TEXT_OUT) and unchecked means native chat
		// (TELTELIN_CHAT); each change updates the layout and the panel manager.
		mSendMethodToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					mTextingMethod = ChatSource.TEXT_OUT;
				} else {
					mTextingMethod = ChatSource.TELTELIN_CHAT;
				}
				updateSendLayoutState();
				mPanelManager.updateState(mChatStateHelper);
			}
		});
	}

	/**
	 * Updates the send method toggle, the attach and send buttons and the send layout state
	 * from the current participants, texting method and data to send.
	 */
	final void updateToggleAndSendButtons() {
		// Order matters: the rate refresh and the attach state come first, then the toggle, which
		// may fire its listener. After that, the send button is forced visible when SMS text is
		// off, a buddy is non-native or there is data. Last, either the voice button or a fresh
		// layout state wins.
		if (isSmsRateSupported()) {
			mChatStateHelper.refreshSmsRate();
		}
		mRichMessageHelper.setAttachEnabled(shouldEnableAttachBtn());
		updateToggleButton();
		mPanelManager.updateState(mChatStateHelper);
		if (!FeatureFlags.isEnabled("featureEnable_SMSText") || !isAllBuddysFringers()) {
			updateChatSendVisibility(true);
		}
		if (isContainDataToSend()) {
			updateChatSendVisibility(true);
			onParticipentOrDataToSendChanged();
		}
		if (!isContainDataToSend() && FeatureFlags.isEnabled("design_voice_recording_on_chat_send_group_layout")) {
			mVoiceRecording.setVisibility(View.VISIBLE);
			mChatSend.setVisibility(View.GONE);
		} else {
			updateSendLayoutState();
		}
	}

	final void setSMSRateText(String text) {
		// The rate label's visibility is then set by updateSMSRateVisibility, which uses the new
		// text and the texting method.
		mSMSRate.setText(text);
		updateSMSRateVisibility(text != null);
	}

	private void updateSMSRateVisibility(boolean visible) {
		// Changes nothing while finishing or while the label is empty. Otherwise the label is
		// visible only when asked for and the method is TEXT_OUT, and stays INVISIBLE so the
		// layout does not shift.
		if (!isFinishing() && !TextUtils.isEmpty(mSMSRate.getText())) {
			if (visible && ChatSource.TEXT_OUT.equals(mTextingMethod)) {
				mSMSRate.setVisibility(View.VISIBLE);
			} else {
				mSMSRate.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Shows the send method toggle instead of the send button when the toggle
	 * is hidden and sending is not possible, otherwise shows the send button.
	 */
	final void toggelSendButtonVisibility() {
		// The toggle replaces the send button only when it is hidden and sending is not allowed;
		// in every other case the send button is shown.
		if (!mSendMethodToggleButton.isShown() && !shouldEnableChatSendBtn()) {
			updateChatSendVisibility(false);
		} else {
			updateChatSendVisibility(true);
		}
	}

	/**
	 * The toggle and the send button share one place on screen, so showing one always hides the
	 * other.
	 */
	private void updateChatSendVisibility(boolean showSend) {
		if (showSend) {
			mSendMethodToggleButton.setVisibility(View.GONE);
			mChatSend.setVisibility(View.VISIBLE);
		} else {
			mSendMethodToggleButton.setVisibility(View.VISIBLE);
			mChatSend.setVisibility(View.GONE);
		}
	}

	/**
	 * Attachments need all three: only native buddies, attachments enabled by
	 * FeatureFlags.isAttachmentEnabled, and the TELTELIN_CHAT texting method.
	 */
	private boolean shouldEnableAttachBtn() {
		boolean allFringers = isAllBuddysFringers();
		boolean isSession = FeatureFlags.isAttachmentEnabled();
		boolean isNative = ChatSource.TELTELIN_CHAT.equals(mTextingMethod);
		boolean enable = allFringers && isSession && isNative;
		return enable;
	}

	@Override
	protected boolean handleBackToCall() {
		return mChatStateHelper.handleBackToCall();
	}

	@Override
	public boolean isBottomPanelShown() {
		return mPanelManager.isPanelShown();
	}

	@Override
	public void closeBottomPanel() {
		mPanelManager.closeIfOpen();
	}

	@Override
	public void onKeyboardHeightChanged(int height) {
		mRichMessageHelper.setKeyboardHeight(height);
	}

	@Override
	public void openRichMediaPanel() {
		// The bottom panel is opened first, then the rich message panel toggles between open and
		// closed.
		mPanelManager.openPanel();
		if (mRichMessageHelper.isOpen()) {
			mRichMessageHelper.close();
		} else {
			mRichMessageHelper.open();
		}
	}

	@Override
	public boolean isRichMessageOpen() {
		return mRichMessageHelper.isOpen();
	}

	@Override
	public void closeRichMessagePanel(Runnable runnable) {
		// An open panel closes with its animation and runs the runnable afterwards; otherwise the
		// panel is closed at once.
		if(mRichMessageHelper.isOpen()) {
			mRichMessageHelper.closeWithCallback(false, runnable);
		} else {
			mRichMessageHelper.closeImmediately();
		}
	}

	@Override
	public void onGroupDestroyed(IKandyGroupDestroyed groupDestroyed) {
	}

	@Override
	public void onGroupUpdated(IKandyGroupUpdated groupUpdated) {

		// Only an update for this chat's group matters. An empty or missing name keeps the current
		// title, and a new image rebuilds the action bar so createGroupIcon redraws the icon.
		KandyGroupParams params = groupUpdated.getGroupParams();
		final String name = params.getGroupName();
		final Uri uri = params.getImageUri();
		UserId groupId = GroupIdConverter.toUserId(groupUpdated.getGroupId());
		if (groupId.equals(mChatStateHelper.getUserId())) {
			
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if (name != null && !name.isEmpty()) {
						getSupportActionBar().setTitle(name);
					}
					if (uri != null) {
						setActionBar();
					}					
				}
			});
		}
	}

	@Override
	public void onParticipantJoined(IKandyGroupParticipantJoined participantJoined) {
		// Membership can change when someone joins, so the send area and the non-member notice are
		// rechecked on the UI thread, the same way initChatViews does, and the action bar is
		// rebuilt.
		if (mChatStateHelper instanceof GroupChatState) {
			final UserId id = mChatStateHelper.getUserId();
			final UserId sessionOwner = new UserId(TeltelinApplication.getInstance().getUsername(),
					TServiceId.EOFServiceId);
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					boolean isMember = GroupsTable.matches(id, sessionOwner);
					if (!isMember) {
						mGroupSendWrapper.setVisibility(View.GONE);
						RelativeLayout nonMemberNotice = (RelativeLayout) findViewById(ViewIds.NON_MEMBER_NOTICE);
						nonMemberNotice.setVisibility(View.VISIBLE);
					} else {
						mGroupSendWrapper.setVisibility(View.VISIBLE);
						RelativeLayout nonMemberNotice = (RelativeLayout) findViewById(ViewIds.NON_MEMBER_NOTICE);
						nonMemberNotice.setVisibility(View.GONE);
					}
					setActionBar();
				}
			});
		}

	}

	@Override
	public void onParticipantKicked(IKandyGroupParticipantKicked participantKicked) {
		// Same recheck as for a join: if this user was the one removed, the send area is hidden
		// and the non-member notice is shown.
		if (mChatStateHelper instanceof GroupChatState) {
			final UserId id = mChatStateHelper.getUserId();
			final UserId sessionOwner = new UserId(TeltelinApplication.getInstance().getUsername(),
					TServiceId.EOFServiceId);
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					boolean isMember = GroupsTable.matches(id, sessionOwner);
					if (!isMember) {
						mGroupSendWrapper.setVisibility(View.GONE);
						RelativeLayout nonMemberNotice = (RelativeLayout) findViewById(ViewIds.NON_MEMBER_NOTICE);
						nonMemberNotice.setVisibility(View.VISIBLE);
					} else {
						mGroupSendWrapper.setVisibility(View.VISIBLE);
						RelativeLayout nonMemberNotice = (RelativeLayout) findViewById(ViewIds.NON_MEMBER_NOTICE);
						nonMemberNotice.setVisibility(View.GONE);
					}
					setActionBar();
				}
			});
		}

	}

	@Override
	public void onParticipantLeft(IKandyGroupParticipantLeft participantLeft) {
		// Only the action bar is rebuilt; the group icon and title click are set up again.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				setActionBar();		
			}
		});
	}

	@Override
	public void onGroupNameChanged(String groupName) {
		// The new name is stored in the group state first, so setTopMenu on the UI thread reads it
		// through getTitle.
		if (mChatStateHelper instanceof GroupChatState) {
			((GroupChatState) mChatStateHelper).setGroupName(groupName);
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					setTopMenu();				
				}
			});
		}
	}

	@Override
	public void onGroupImageChanged() {
		// The stored name is cleared with null, then the action bar is rebuilt, which draws the
		// icon again from getGroupBuddy.
		if (mChatStateHelper instanceof GroupChatState) {
			((GroupChatState) mChatStateHelper).setGroupName((String)null);
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					setActionBar();					
				}
			});
		}
	}
	
	@Override
	public void onGroupsListChanged() {}
	
}
