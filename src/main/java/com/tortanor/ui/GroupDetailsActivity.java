/*
 * Shows one group chat's details screen, with its name, avatar, creation date and participant
 * list, and lets the user rename the group, change its photo, add or remove participants, or
 * leave. The group id arrives as an intent extra. refreshUi reloads the Group record from the
 * local groups table on a background thread, and it starts the cursor loader that fills the
 * participant list only once mGroup is set. Each edit updates the view or table first, sends the
 * change through GroupService, then shows a toast and refreshes or rolls back, switching to the UI
 * thread before touching views. Push events arrive through the Kandy group listener, registered in
 * onResume and unregistered in onPause, and lead into refreshUi or refreshParticipantsList.
 */
package com.tortanor.ui;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teltelin.Connection;
import com.teltelin.DrawableRes;
import com.teltelin.TeltelinApplication;
import com.teltelin.Group;
import com.teltelin.GroupCallback;
import com.teltelin.GroupService;
import com.teltelin.LayoutIds;
import com.teltelin.RecordConverter;
import com.teltelin.Buddy;
import com.teltelin.ViewIds;
import com.teltelin.Strings;
import com.teltelin.TServiceId;
import com.teltelin.UserId;
import com.teltelin.compat.Platform;
import com.teltelin.config.FeatureFlags;
import com.teltelin.contacts.Contact;
import com.teltelin.contacts.ContactActions;
import com.teltelin.contacts.ServiceContact;
import com.teltelin.ContactFactory;
import com.teltelin.logging.Logger;
import com.teltelin.db.GroupsTable;
import com.teltelin.util.ImageCropper;
import com.teltelin.util.Serializer;
import com.teltelin.util.ViewUtils;
import com.teltelin.ui.addressbook.AddressBookSource;
import com.teltelin.ui.menu.MenuActivity;
import com.teltelin.ui.topbar.ImageLoadTask;
import com.teltelin.ui.topbar.TopBarSection;
import com.teltelin.ui.topbar.UserMenuFragment;
import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.services.groups.IKandyGroupDestroyed;
import com.ixroto.kandy.api.services.groups.IKandyGroupParticipantJoined;
import com.ixroto.kandy.api.services.groups.IKandyGroupParticipantKicked;
import com.ixroto.kandy.api.services.groups.IKandyGroupParticipantLeft;
import com.ixroto.kandy.api.services.groups.IKandyGroupUpdated;
import com.ixroto.kandy.api.services.groups.KandyGroupServiceNotificationListener;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.tortanor.ui.recent.RecentContactsAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Serves both as the loader callback for the participants cursor and as the group notification
 * listener, so both paths end in the same refresh methods.
 */
public class GroupDetailsActivity extends MenuActivity implements LoaderManager.LoaderCallbacks<Cursor>, KandyGroupServiceNotificationListener {
    private static final String TAG = GroupDetailsActivity.class.getSimpleName();
    /**
     * Intent extra key under which callers pass the group's id string; onCreate reads it and every
     * refreshUi looks the group up by it.
     */
    public static String GROUP_ID = "group_id";
    private RecentContactsAdapter mAdapter;
    private Cursor mCursor;

    String mGroupId;
    private TextView mParticipantsHeaderTextView;
    private TextView mLeaveAndDeleteButton;
    /**
     * Replaced on a background thread inside refreshUi and null until the first load finishes, so
     * the loader, click handlers and service callbacks that dereference it rely on that load
     * having completed.
     */
    Group mGroup;
    /**
     * Participant whose row last opened the context menu. onCreateContextMenu overwrites it each
     * time, and removeParticipant, onContextItemSelected and the add-to-existing-contact result
     * all read it afterwards.
     */
    private Buddy mselectedGSMContact;
    /**
     * Context menu item ids. They start at 100, above the image request codes 1 to 3.
     * ACTION_ADD_PARTICIPANTS and ACTION_ADD_TO_EXISTING_CONTACTS also serve as
     * startActivityForResult request codes, so onActivityResult can tell every result apart.
     */
    private final static int ACTION_MESSAGE = 100;
    private final static int ACTION_CALL = ACTION_MESSAGE + 1;
    private final static int ACTION_CALLOUT = ACTION_MESSAGE + 2;
    private final static int ACTION_VIEW = ACTION_MESSAGE + 3;
    private final static int ACTION_REMOVE = ACTION_MESSAGE + 4;
    private final static int ACTION_ADD_TO_CONTACTS = ACTION_MESSAGE + 5;
    private final static int ACTION_ADD_TO_EXISTING_CONTACTS = ACTION_MESSAGE + 6;
    private static final int ACTION_ADD_PARTICIPANTS = ACTION_MESSAGE + 7;
    View mFooterView;
    TextView mLeaveButton;
    TextView mGroupNameTextView;
    ImageView mGroupAvatar;
    RelativeLayout mEditGroupButtonImageButton;
    ListView mDetailsListView;
    TextView mCreationDateTextView;
    /**
     * True when the first row of the participants cursor belongs to the logged-in user; it decides
     * whether the add-participant entry and the remove menu item appear.
     */
    private boolean amIAdmin;
    private View mAddParticipantView;
    /** The requestCode, While starting the Photo-Gallery activity*/
    private static final int PICK_IMAGE_REQUEST = 1;
    /** The requestCode, While starting the Camera module */
    private static final int TAKE_PHOTO_REQUEST = 2;
    public static final float MAX_IMAGE_DIMENSION = 720.0f;
    private Typeface mFont;
    /**
     * Target file uri for a new group photo, created in selectImage before the source is chosen;
     * gallery and crop results are saved onto its path, and it is what finally gets uploaded.
     */
    Uri mGroupPhotoUri;
    /**
     * Current time in milliseconds as text, used only to name the image uri so each photo
     * selection gets its own file.
     */
    private String mGroupphotoName;
    private static final int PIC_CROP = 3;


    /**
     * Builds the views in a fixed order: the list view must exist before the header and footer are
     * added, and both are added before setAdapter, which older ListView versions require. A
     * missing or empty group id shows a toast and calls finish(), which does not return from
     * onCreate, so the remaining setup still runs before the activity closes.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.group_details);

        mGroupId = getIntent().getStringExtra(GROUP_ID);
        Logger.error("NULL_EXCEPTION: mGroupId is null? " + (mGroupId == null ? "yes" : "no"));

        if (TextUtils.isEmpty(mGroupId)) {
            Toast.makeText(this, "Missing Group User Id", Toast.LENGTH_LONG).show();
            Logger.error(TAG + " Missing Group User Id");
            finish();
        }

        mCreationDateTextView = (TextView) findViewById(ViewIds.creation_date);
        mCreationDateTextView.setVisibility(View.VISIBLE);
        mFont = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
        mCreationDateTextView.setTypeface(mFont);

        mGroupNameTextView = (TextView) findViewById(ViewIds.group_name);
        mEditGroupButtonImageButton = (RelativeLayout) findViewById(ViewIds.edit_group_button);

        initParticipantsLIstView();

        mGroupAvatar = (ImageView) findViewById(ViewIds.group_avatar);
        intitGroupAvatarListeners();


        // Starts the asynchronous group load. Its onPostExecute is posted to the main thread and
        // so runs after onCreate returns, when the header and footer created below already exist.
        refreshUi();

        initParticipansListHeader();
        initFooter();
        setUpActionbar();

        mAdapter = new RecentContactsAdapter(this);
        mDetailsListView.setAdapter(mAdapter);
        mDetailsListView.setOnScrollListener(mAdapter);
    }

    /**
     * Tapping the avatar starts the photo flow. Tapping the edit button opens the rename dialog
     * prefilled with the text currently shown, which can be the untitled_group placeholder.
     */
    private void intitGroupAvatarListeners() {
        mGroupAvatar.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(final View v) {
                selectImage();
            }
        });

        mEditGroupButtonImageButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(final View v) {
                changeName(mGroupNameTextView.getText().toString());
            }
        });
    }

    /**
     * Every row tap opens the context menu for that row, so the menu is the only way to act on a
     * single participant.
     */
    private void initParticipantsLIstView() {
        mDetailsListView = (ListView) findViewById(ViewIds.participants_list);
        registerForContextMenu(mDetailsListView);
        mDetailsListView.setItemsCanFocus(true);
        mDetailsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(final AdapterView<?> a, final View v, final int position, final long id){

                GroupDetailsActivity.this.openContextMenu(v);
            }
        });
        // The cast applies to scale before the multiplication, so the edge length moves in whole
        // density steps: density 2.75 gives (int)2.75 * 4 = 8 pixels, and density 1.5 gives 4.
        final float scale = getResources().getDisplayMetrics().density;
        mDetailsListView.setVerticalFadingEdgeEnabled(true);
        mDetailsListView.setFadingEdgeLength((int)scale * 4);


    }

    /**
     * The footer holds the leave controls. It is added to the list here, and refreshUi removes it
     * again when the logged-in user is not a participant.
     */
    private void initFooter() {
        mFooterView = getLayoutInflater().inflate(LayoutIds.group_details_footer, null);

        mLeaveAndDeleteButton = (TextView) mFooterView.findViewById(ViewIds.leave_and_delete_button);
        mLeaveAndDeleteButton.setFocusable(true);
        mLeaveAndDeleteButton.setClickable(true);
        mLeaveAndDeleteButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public final void onClick(final View v){
                Toast.makeText(GroupDetailsActivity.this, "You have left the group", Toast.LENGTH_LONG).show();
            }

        });

        mLeaveButton = (TextView) mFooterView.findViewById(ViewIds.leave_button);
        mLeaveButton.setFocusable(true);
        mLeaveButton.setClickable(true);
        // Uses the this_group text when the group has no name, then asks for confirmation;
        // leaveGroup runs only if the yes button is pressed.
        mLeaveButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public final void onClick(final View v){
                String groupName = mGroup.getName();

                if (TextUtils.isEmpty(groupName)) {
                    groupName = getString(Strings.this_group);
                }

                String promptMessage = getString(Strings.confirm_leave_group, groupName);

                showConfirmation(promptMessage, new Refreshable() {
                    @Override public final void refresh() {
                        leaveGroup(mGroup.getGroupId());
                    }
                });
            }
        });

        mDetailsListView.addFooterView(mFooterView);
    }

    /**
     * Removes the participant chosen in the context menu, sent as a single Connection that pairs
     * the group id with mselectedGSMContact's user id. On success, refreshParticipantsList posts
     * the reload to the UI thread itself; on error only a toast is shown and the list stays as it
     * was.
     */
    final void removeParticipant(){
        List<Connection> participants = new ArrayList<Connection>();
        participants.add(new Connection(mGroup.getGroupId(), mselectedGSMContact.getUserId()));
        GroupService.getInstance().removeParticipants(mGroup.getGroupId(),participants , new GroupCallback() {

            @Override
            public void onSuccess(Group group) {
                refreshParticipantsList();
                runOnUiThread(new Runnable(){

                    @Override public final void run() {
                        Toast.makeText(GroupDetailsActivity.this, "Participant removed", Toast.LENGTH_SHORT).show();
                    }});
            }

            @Override
            public void onError(int code, final String msg) {
                runOnUiThread(new Runnable(){

                    @Override public final void run() {
                        Toast.makeText(GroupDetailsActivity.this, "Cann't remove participant(s)", Toast.LENGTH_SHORT).show();
                    }});
            }
        });
    }

    /**
     * On success the activity finishes and opens MessageLogActivity, since this screen no longer
     * applies to a group the user has left. On failure the screen stays open and shows the
     * service's error text. Both callbacks switch to the UI thread before touching views.
     */
    final void leaveGroup(final UserId groupId) {
        GroupService.getInstance().leaveGroup(groupId, new KandyResponseListener() {

            @Override public final void onRequestFailed(final int errorCode, final String errorMessage) {
                runOnUiThread(new Runnable(){

                    @Override
                    public final void run() {
                        Toast.makeText(GroupDetailsActivity.this, "You did not leave the group: " + errorMessage, Toast.LENGTH_LONG).show();
                    }});
            }

            @Override public final void onRequestSucceded() {
                runOnUiThread(new Runnable(){

                    @Override
                    public final void run() {
                        Toast.makeText(GroupDetailsActivity.this, "You have left the group", Toast.LENGTH_LONG).show();
                        finish();
                        startActivity(new Intent(GroupDetailsActivity.this, MessageLogActivity.class));
                    }});
            }
        });
    }

    /**
     * Yes-or-no dialog. The Refreshable serves as a plain callback and runs only on the positive
     * button, before the dialog is dismissed; the negative button just dismisses, so cancelling
     * has no side effects.
     */
    final void showConfirmation(final String message, final Refreshable onConfirm) {
        new AlertDialog.Builder(this)
        .setMessage(message)
        .setPositiveButton(getString(Strings.confirm_yes),
                new DialogInterface.OnClickListener() {

                    @Override
                    public final void onClick(final DialogInterface dialog, final int which) {
                        onConfirm.refresh();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(getString(Strings.confirm_no),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public final void onClick(final DialogInterface dialog, final int which) {
                                dialog.dismiss();
                            }
                        }).show();
    }

    private void setUpActionbar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        setTitle(Strings.group_details_title);
    }

    /**
     * Header with the add-participant entry and the participant count. The count starts as 0
     * against the feature-flag maximum and is rewritten in onLoadFinished, where the add entry is
     * also hidden unless amIAdmin is set.
     */
    private void initParticipansListHeader() {
        View header = getLayoutInflater().inflate(LayoutIds.group_details_header, null);

        mAddParticipantView = header.findViewById(ViewIds.add_participant);
        ((TextView)mAddParticipantView).setTypeface(mFont);
        mAddParticipantView.setFocusable(true);
        mAddParticipantView.setClickable(true);

        mAddParticipantView.setOnClickListener(new View.OnClickListener(){

            @Override
            public final void onClick(final View v){
                startSelectContactActivity();
            }

        });

        mParticipantsHeaderTextView = (TextView) header.findViewById(ViewIds.participants_header);
        mParticipantsHeaderTextView.setTypeface(mFont);
        mParticipantsHeaderTextView.setText(getResources().getString(Strings.participants_count, 0, FeatureFlags.getInt("groupChat_maxParticipants")));
        // Returning true consumes every touch on the count text, so those touches are not passed
        // on to the list and its row click handling.
        mParticipantsHeaderTextView.setOnTouchListener(new View.OnTouchListener() {

            @Override public final boolean onTouch(final View v, final MotionEvent event) {
                return true;
            }
        });

        mDetailsListView.addHeaderView(header);
    }

    /**
     * Handles four separate kinds of result in sequence: a new photo from gallery or camera, a
     * crop result, contacts picked for adding, and a contact picked to receive a number. Each
     * block checks its own request code, so at most one of them applies per call.
     */
    @Override protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (((PICK_IMAGE_REQUEST == requestCode) || (TAKE_PHOTO_REQUEST == requestCode))
                && RESULT_OK == resultCode) {
            // Grab the selected image
            if(requestCode == PICK_IMAGE_REQUEST){
                try {
                    // A gallery pick is decoded and written into the file behind mGroupPhotoUri,
                    // so later steps use that path. If decoding yields no bitmap, the picked uri
                    // replaces mGroupPhotoUri instead. A camera result skips this block and uses
                    // mGroupPhotoUri as it is.
                    Bitmap endBitmap = ImageLoadTask.decodeBitmap(this, data.getData());

                    if(endBitmap != null){
                        Serializer.saveBitmap(endBitmap, mGroupPhotoUri.getPath());
                    }else{
                        mGroupPhotoUri = data.getData();
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(this, "There was a problem to change group image", Toast.LENGTH_LONG).show();
                    return;
                }
            }

            // With the crop flag on, the image goes to the cropper and is saved only when the crop
            // result returns; otherwise it is saved locally and uploaded straight away.
            if(FeatureFlags.isEnabled("feature_enable_crop_profile_image")){
                ImageCropper.startCrop(this, mGroupPhotoUri);
            }else{
                saveImagePath(mGroupPhotoUri);
            }
        }

        // The cropped bitmap is read from the result extras under data and written onto the path
        // of mGroupPhotoUri, then that same uri is saved and uploaded. A result without extras
        // only shows a toast.
        if(requestCode==PIC_CROP){

            if (data != null && data.getExtras() != null) {
                Bundle extras = data.getExtras();
                // get the cropped bitmap
                Bitmap cropped = (Bitmap) extras.getParcelable("data");

                // A null storage path is only logged; the save below is still attempted.
                if( Serializer.getStoragePath() == null) Logger.warn(UserMenuFragment.class.getSimpleName()+":CROP: failed to get external storage path");

                String portraitUri = Serializer.saveBitmap(cropped,mGroupPhotoUri.getPath());

                Logger.error(TAG +"File saved to the path " + portraitUri);
                saveImagePath(mGroupPhotoUri);
                
            }else{
                Toast.makeText(this, "There was a problem to change group image", Toast.LENGTH_LONG).show();
            }
        }
        if(requestCode == ACTION_ADD_PARTICIPANTS && resultCode == RESULT_OK){
            if(data != null){
                // Picked contacts come back as a parcelable list under multiple_contact. Each one
                // becomes a Connection of this group and the contact's user id, and all of them
                // are sent in one addParticipants call.
                ArrayList<Contact> addressContacts = data.getExtras().getParcelableArrayList("multiple_contact");

                // The old size is the participant cursor's row count, captured before the request,
                // so the toast can compare it with the size the service reports.
                final int oldGroupSize = mAdapter.getCursor().getCount();
                final int contactsToAddListSize = addressContacts.size();

                List<Connection> participants = new ArrayList<Connection>();

                for(Contact c : addressContacts){
                    participants.add(new Connection(mGroup.getGroupId(), c.userId));
                }

                GroupService.getInstance().addParticipants(mGroup.getGroupId(), participants, new GroupCallback() {

                    @Override public void onSuccess(final Group group) {
                        runOnUiThread(new Runnable(){
                            @Override public final void run() {
                                int newGroupSize = group.getParticipants().size();
                                int participantsAdded = newGroupSize - oldGroupSize;
                                // If fewer participants were added than requested, the toast shows
                                // added/requested; otherwise it shows only the requested count.
                                // Example: 3 rows before, 2 contacts picked and 4 participants
                                // after gives participantsAdded = 1 and the text 1/2.
                                String participants = participantsAdded != contactsToAddListSize ? participantsAdded + "/" + contactsToAddListSize : String.valueOf(contactsToAddListSize);
                                Toast.makeText(GroupDetailsActivity.this, "Participants: " + participants + " were added", Toast.LENGTH_LONG).show();
                                // Restarting the loader queries the table again, so the list and
                                // the count header show the new members.
                                getSupportLoaderManager().restartLoader(URL_LOADER, null, GroupDetailsActivity.this);
                                refreshGroupImage();
                            }
                        });
                    }
                    
                    @Override
                    public void onError(int code, final String msg) {

                        runOnUiThread(new Runnable(){
                            @Override public final void run() {
                                Toast.makeText(GroupDetailsActivity.this, "No Participants were added: " + msg, Toast.LENGTH_LONG).show();
                            }
                        });

                    }
                });


            }

        }
        // Opens the picked contact's uri in the contacts editor with the participant's user id
        // prefilled as a phone number. Every result extra is logged at verbose level first.
        if(requestCode == ACTION_ADD_TO_EXISTING_CONTACTS && resultCode == RESULT_OK && data != null){
            Bundle extras = data.getExtras();

            if (extras != null) {
                for (String key: extras.keySet()){
                    Logger.verbose(TAG +key + "[" + extras.get(key) + "]");
                }
            }
            Uri contactData = data.getData();
            Intent intent = new Intent(Intent.ACTION_EDIT);
            intent.setData(contactData);
            intent.putExtra(ContactsContract.Intents.Insert.PHONE, mselectedGSMContact.getUserId().getUserId());


            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Logger.warn("DialerActivity:onClick failed to insert new contact" + e);
            }
        }
    }

    /**
     * Applies the new photo locally first, in the groups table and in the avatar view, then
     * uploads it. The previous uri is captured before the local write so the error path can write
     * it back to the table. Both paths then call refreshUi, which reloads the group and redraws
     * the avatar from whatever the table now holds.
     */
    private void saveImagePath(Uri photoUri) {
        final Uri currentPhoto = mGroup.getPhotoUri();

        saveGroupImageInGroupTable(photoUri);

        updateUserPhoto(mGroupAvatar, photoUri);

        GroupService.getInstance().setGroupImage(mGroup.getGroupId(), photoUri, new GroupCallback() {

            @Override
            public final void onSuccess(final Group group) {
                // A successful upload clears the service's pending image.
                GroupService.getInstance().clearPendingImage();

                runOnUiThread(new Runnable() {

                    @Override public final void run() {
                        Toast.makeText(GroupDetailsActivity.this, "Image changed", Toast.LENGTH_SHORT).show();
                        refreshUi();
                    };
                });
            }

            @Override public final void onError(final int errorCode, final String errorMessage) {
                if (currentPhoto == null) {
                    // setPhotoUri refuses null, so the group is stored again without a picture.
                    GroupsTable table = (GroupsTable)mGroup.getTable();
                    table.save(new Group(table, mGroup.getGroupId(), mGroup.getName(), null, mGroup.getCreationDate()));
                } else {
                    saveGroupImageInGroupTable(currentPhoto);
                }

                runOnUiThread(new Runnable() {

                    @Override public final void run() {
                        Toast.makeText(GroupDetailsActivity.this, "Image wasn't changed: " + errorMessage, Toast.LENGTH_SHORT).show();
                        refreshUi();
                    };
                });
            }
        });
    }

    /**
     * A null uri is skipped entirely and leaves the table unchanged. An argument exception from
     * setPhotoUri or save is printed and otherwise ignored.
     */
    protected void saveGroupImageInGroupTable(Uri photoUri) {
        if (photoUri != null) {
            try {
                mGroup.setPhotoUri(photoUri);
                ((GroupsTable)mGroup.getTable()).save(mGroup);

            } catch (KandyIllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the group from Groups_Table off the main thread and applies it to the views in
     * onPostExecute on the main thread. It runs on create, on resume, on group-updated events and
     * after name or image changes, so everything it writes must be safe to repeat.
     */
    final void refreshUi() {

        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                GroupsTable groupActivityTable = (GroupsTable) TeltelinApplication.getInstance().getDatabase().getTable("Groups_Table");
                // This assignment replaces mGroup for the whole activity; every handler sees the
                // new object from here on.
                mGroup = groupActivityTable.getGroup(mGroupId, false);

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // A group missing from the table closes the screen before any view is updated.
                if(mGroup == null){
                    Toast.makeText(GroupDetailsActivity.this, getString(Strings.group_not_found), Toast.LENGTH_SHORT).show();
                    finish();
                    Logger.error("GroupDetailsActivity:refreshUI:onPostExecute: mGroup is NULL");
                    return;
                }

                // The loader is started only here, once mGroup is known to be non-null, because
                // its loadInBackground reads mGroup. initLoader reuses an existing loader with the
                // same id, and the running-loaders check skips the call while a load is in
                // progress.
                if(!getSupportLoaderManager().hasRunningLoaders()){
                    getSupportLoaderManager().initLoader(URL_LOADER, null, GroupDetailsActivity.this);
                }

                updateUserPhoto(mGroupAvatar, mGroup.getPhotoUri());
                Date creationDate = mGroup.getCreationDate();


                // Date and time are formatted with the device's locale and 12/24-hour setting and
                // then placed into the created_on string.
                String dateStr = android.text.format.DateFormat.getDateFormat(GroupDetailsActivity.this).format(creationDate);
                String timeStr = android.text.format.DateFormat.getTimeFormat(GroupDetailsActivity.this).format(creationDate);

                mCreationDateTextView.setText(getResources().getString(Strings.created_on, dateStr, timeStr));

                // An empty or null name is shown as the untitled_group text.
                String name = TextUtils.isEmpty(mGroup.getName()) ? getResources().getString(Strings.untitled_group) : mGroup.getName();
                mGroupNameTextView.setText(name);

                super.onPostExecute(result);

                TeltelinApplication app = TeltelinApplication.getInstance();
                final String loggedInUserName = app.getUsername();

                // The logged-in user's id is built from the app username and the EOF service id,
                // the same form used for participant ids elsewhere in this class.
                final UserId loggedInUserID = new UserId(loggedInUserName, TServiceId.EOFServiceId);

                // For a user who is not a participant, the screen becomes read-only: the leave
                // button is hidden, rename and avatar are disabled, the avatar mask is hidden, the
                // not-participant notice is shown and the footer is removed. No code here reverses
                // these changes.
                if(!GroupsTable.isParticipant(mGroup.getGroupId(), loggedInUserID)) {
                    if (mLeaveButton != null) {
                        mLeaveButton.setVisibility(View.GONE);
                    }
                    if (mEditGroupButtonImageButton!= null) {
                        mEditGroupButtonImageButton.setEnabled(false);
                    }
                    if (mGroupAvatar != null) {
                        mGroupAvatar.setEnabled(false);
                    }
                    ImageView avatarMask = (ImageView) findViewById(ViewIds.avatar_mask);
                    avatarMask.setVisibility(View.GONE);
                    TextView header = (TextView) findViewById(ViewIds.not_participant_text);
                    header.setVisibility(View.VISIBLE);
                    if (mFooterView != null) {
                        mDetailsListView.removeFooterView(mFooterView);
                    }
                }
            }
        };

        // Uses the thread-pool executor where the platform provides it, so this load runs in
        // parallel with other tasks; otherwise it falls back to the default execute.
        if (Platform.SUPPORTS_EXECUTOR) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }
    }

    @Override
    protected void onDestroy() {
        closeCursor();
        super.onDestroy();
    }

    /**
     * Null-checked because mCursor may not be set when back, pause or destroy calls this.
     */
    private void closeCursor() {
        if (mCursor != null) mCursor.close();
    }

    @Override public void onBackPressed() {
        closeCursor();
        super.onBackPressed();
    }

    /**
     * Returning null reports no top-bar section for this screen.
     */
    @Override
    protected TopBarSection getSectionName() {
        return null;
    }

    /**
     * Unregistering here pairs with the register in onResume, so group notifications reach the
     * activity only while it is in the foreground.
     */
    @Override protected void onPause() {
        GroupService.getInstance().unregister(this);
        closeCursor();
        super.onPause();
    }

    /**
     * Loader id shared by initLoader and every restartLoader call; reusing one id keeps a single
     * participants loader.
     */
    private static final int URL_LOADER = 0; // A unique identifier for the loader

    /**
     * The CursorLoader is built with no content uri and overrides loadInBackground to read the
     * participants cursor for mGroup directly from the groups table. It therefore depends on
     * mGroup being set, which refreshUi ensures before starting the loader.
     */
    @Override
    public Loader<Cursor>
    onCreateLoader(int id, Bundle args) {
        return new CursorLoader(this, null, null, null, null, null) {

            @Override
            public final Cursor loadInBackground() {
                mGroup.getTable();

                Cursor c = GroupsTable.getParticipantsCursor(mGroup.getGroupId());

                return c;
            }
        };
    }

    /**
     * amIAdmin becomes true when the first row's user_Id equals the logged-in username, and the
     * add-participant entry is shown or hidden to match. The header count is the cursor's row
     * count against the feature-flag maximum: 4 rows and a maximum of 10 format participants_count
     * with 4 and 10. moveToPrevious puts the cursor back before the first row for the adapter. An
     * empty cursor is handed to the adapter as well.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

        if(data.moveToFirst()){
            String currentUserId = data.getString(data.getColumnIndex("user_Id"));
            String LoggedInuserId = TeltelinApplication.getInstance().getUsername();
            amIAdmin = LoggedInuserId.equals(currentUserId);
            mAddParticipantView.setVisibility(amIAdmin ? View.VISIBLE : View.GONE);

            data.moveToPrevious();
        }

        mParticipantsHeaderTextView.setText(
                getResources().getString(Strings.participants_count, data.getCount(), FeatureFlags.getInt("groupChat_maxParticipants")));
        mAdapter.swapCursor(data);

    }

    /**
     * Detaches the cursor from the adapter when the loader is reset.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        mAdapter.changeCursor(null);
    }

    /**
     * Builds the menu for one participant row; the logged-in user's own row gets no items. Message
     * and call are always offered, call-out only with the fringout flag, and remove only when
     * amIAdmin is set. The participant gets either a view-contact item or the two add-to-contacts
     * items, depending on whether it maps to a local contact.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        AdapterView.AdapterContextMenuInfo info =
                (AdapterView.AdapterContextMenuInfo) menuInfo;

        // List positions count the header view as row 0, so the first participant at list position
        // 1 is cursor row 0.
        int position = info.position -1 ; // due to header
        if (position < 0 || position >= mAdapter.getCount()) {
            return;
        }

        final Cursor contactCursor = (Cursor)mAdapter.getItem(position);

        // Moves the adapter's shared cursor to the tapped row before reading user_Id and
        // cached_display_name.
        contactCursor.moveToPosition(position);

        String userId = contactCursor.getString(contactCursor.getColumnIndex("user_Id"));

        if(!TeltelinApplication.getInstance().getUsername().equals(userId)){
            String displayName = contactCursor.getString(contactCursor.getColumnIndex("cached_display_name"));
            contactCursor.getColumnIndex("data_2");

            menu.add(0, ACTION_MESSAGE, 0, getResources().getString(Strings.menu_message_participant, displayName));

            menu.add(0, ACTION_CALL, 0, getResources().getString(Strings.menu_call_participant, displayName));

            if (FeatureFlags.isEnabled("featureEnable_fringoutCall")) {
                menu.add(0, ACTION_CALLOUT, 0, getResources().getString(Strings.menu_callout_participant, displayName));
            }

            if (amIAdmin) {
                menu.add(0, ACTION_REMOVE, 0, getResources().getString(Strings.menu_remove_participant, displayName));
            }

            UserId participantUserId = new UserId(userId, TServiceId.EOFServiceId);
            
            // The participant is wrapped as a Buddy and kept in mselectedGSMContact for the item
            // handlers. A contact id above 0 means a known contact that can be viewed; otherwise
            // the add options are offered.
            mselectedGSMContact = ContactFactory.createContactWithName(participantUserId, displayName);
            mselectedGSMContact.setUserId(participantUserId);

            if(mselectedGSMContact.getContactId() > 0){
                menu.add(0, ACTION_VIEW, 0, getResources().getString(Strings.menu_view_contact, displayName));
            }else{
                menu.add(0, ACTION_ADD_TO_CONTACTS, 0, getResources().getString(Strings.menu_add_to_contacts, displayName));
                menu.add(0, ACTION_ADD_TO_EXISTING_CONTACTS, 0, getResources().getString(Strings.menu_add_to_existing_contact, displayName));
            }

        }

    }

    /**
     * Dispatches on the item id to the ContactActions helpers or to dialogs and intents, all
     * acting on mselectedGSMContact from the most recent menu build. super is called for every
     * item, and its result is returned.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {

        if(item.getItemId() == ACTION_VIEW){
            ContactActions.viewContact(mselectedGSMContact, this);
        }else if(item.getItemId() == ACTION_CALL){
            ContactActions.callContact(mselectedGSMContact, this, false);
        }else if(item.getItemId() == ACTION_CALLOUT){
            ContactActions.callOut(mselectedGSMContact, getSupportFragmentManager(), this);
        }else if(item.getItemId() == ACTION_MESSAGE){
            ContactActions.messageContact(mselectedGSMContact, this, false);
        }else if(item.getItemId() == ACTION_REMOVE){

            // Removal is confirmed first with a message naming both the participant and the group,
            // with this_group as the fallback group name.
            String groupName = mGroup.getName();
            if (TextUtils.isEmpty(groupName)) {
                groupName = getString(Strings.this_group);
            }

            String promptMessage = getString(Strings.confirm_remove_participant, mselectedGSMContact.getDisplayName(), groupName);

            showConfirmation(promptMessage, new Refreshable() {
                @Override public final void refresh() {
                    removeParticipant();
                }
            });


        }else if(item.getItemId() == ACTION_ADD_TO_CONTACTS){
            // Opens the system new-contact screen with the participant's user id prefilled as the
            // phone number.
            Intent intent = new Intent(Intent.ACTION_INSERT);
            intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
            intent.putExtra(ContactsContract.Intents.Insert.PHONE, mselectedGSMContact.getUserId().getUserId());
            startActivity(intent);
        }else if(item.getItemId() == ACTION_ADD_TO_EXISTING_CONTACTS){
            // Picks an existing contact. The choice returns to onActivityResult under this same
            // id, where the edit screen is opened.
            Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
            startActivityForResult(intent, ACTION_ADD_TO_EXISTING_CONTACTS);
        }


        return super.onContextItemSelected(item);
    }

    /**
     * Opens the contact picker in new-message mode over the app's own contacts and passes the
     * contact ids of the current participants under selectedContacts. The picked list returns to
     * onActivityResult under ACTION_ADD_PARTICIPANTS.
     */
    final void startSelectContactActivity() {
        Intent intent = new Intent(this, SelectContactActivity.class);
        intent.putExtra("CONTACTS_VIEW", AddressBookSource.TELTELIN_CONTACTS.toString());
        intent.putExtra("selectContactType", ContactAction.NEW_MESSAGE.toString());
        intent.putExtra("NewChatSelectContact", true);
        ArrayList<Long> ids = getSelectedIds();
        intent.putExtra("selectedContacts", ids);
        Logger.debug("NewChatStateHelper: startActivityForResult");
        startActivityForResult(intent, ACTION_ADD_PARTICIPANTS);
    }

   
    
    /**
     * Maps the current participants to local contact ids in two passes. First, every user_Id in
     * the adapter's cursor becomes a UserId; then Buddy.getContactsCursor resolves these to
     * contact_id rows. The contains check keeps each id once, so two rows with the same contact_id
     * yield one entry. mGroup's participant count only sets the starting capacity.
     */
    private ArrayList<Long> getSelectedIds() {
        
        ArrayList<Long> selectedIds = new ArrayList<Long>(mGroup.getParticipants().size());
        
        
        ArrayList<UserId> userIds = new ArrayList<UserId>();
        
        if(mAdapter.getCursor().moveToFirst()){
            do{
                int index = mAdapter.getCursor().getColumnIndex("user_Id");
                
                String userIdString = mAdapter.getCursor().getString(index);
                
                UserId userId = new UserId(userIdString, TServiceId.EOFServiceId);
                userIds.add(userId);
            }
            while(mAdapter.getCursor().moveToNext());
        }
        
        
        Cursor contacts = Buddy.getContactsCursor(userIds);

        if(contacts.moveToFirst()){
            do{
                long id = contacts.getLong(contacts.getColumnIndex("contact_id"));
                if(!selectedIds.contains(id))
                selectedIds.add(id);
            }
            while(contacts.moveToNext());
        }
        contacts.close();
        return selectedIds;
    }

    /**
     * A fresh target uri, named after the current time in milliseconds, is created each time the
     * dialog opens, even if no option is then chosen. The camera option receives this uri; the
     * gallery option does not, and onActivityResult copies the picked image onto it instead.
     * Options are matched by their text, so the two strings must differ.
     */
    final void selectImage() {
        final CharSequence photoOption = getString(Strings.choose_photo);
        final CharSequence takePhotoOption = getString(Strings.take_photo);
        final CharSequence[] items = {photoOption, takePhotoOption};
        mGroupphotoName = Long.toString(System.currentTimeMillis());
        mGroupPhotoUri = GroupService.getInstance().createImageUri(mGroupphotoName);

        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(Strings.change_photo_title);
        alert.setItems(items, new DialogInterface.OnClickListener() {
            
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        if (items[which].equals(takePhotoOption)) {
                            ImageCropper.launchImageSource(GroupDetailsActivity.this, TAKE_PHOTO_REQUEST ,mGroupPhotoUri);
                        } else if (items[which].equals(photoOption)) {
                            ImageCropper.launchImageSource(GroupDetailsActivity.this, PICK_IMAGE_REQUEST);
                        }
                    }
                });
        alert.show();
    }

    /**
     * Shows the new name at once, then sends it to the service. On success, saveUsername stores
     * the name in the groups table and the pending name is removed. On failure, refreshUi reads
     * the stored name again and so restores the old label.
     */
    final void updateName(final String newName) {
        mGroupNameTextView.setText(newName);

        GroupService.getInstance().setGroupName(mGroup.getGroupId(), newName, new GroupCallback() {

            @Override
            public final void onSuccess(final Group group) {
                saveUsername(newName);
                GroupService.getInstance().removePendingName(newName);

                runOnUiThread(new Runnable() {

                    @Override public final void run() {
                        Toast.makeText(GroupDetailsActivity.this, "Name changed", Toast.LENGTH_SHORT).show();
                    };
                });
            }

            @Override public final void onError(final int errorCode, final String errorMessage) {
                runOnUiThread(new Runnable() {

                    @Override public final void run() {
                        refreshUi();
                        Toast.makeText(GroupDetailsActivity.this, "Name wasn't changed: " + errorMessage, Toast.LENGTH_SHORT).show();
                    };
                });
            }
        });
    }

    /**
     * Rename dialog with the current name prefilled and fully selected. The save button starts
     * disabled and is enabled only while the text is non-empty and differs from the original: with
     * Team shown, typing Team or clearing the field keeps it disabled, while Team2 enables it.
     */
    final void changeName(final String originalName) {
        ViewGroup layout = (ViewGroup) LayoutInflater.from(this).inflate(LayoutIds.edit_name_dialog, null);
        final EditText input = (EditText) layout.findViewById(ViewIds.name_input);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(layout);
        builder.setNegativeButton(Strings.cancel, null);

        builder.setPositiveButton(Strings.save, new DialogInterface.OnClickListener() {

            @Override
            public final void onClick(final DialogInterface dialog, final int which) {
                updateName(input.getText().toString());
            }
        });

        final AlertDialog dialog = builder.create();

        // The button is looked up in the OnShowListener because AlertDialog creates its buttons
        // only when it is shown; the keyboard is opened for the input field at the same moment.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public final void onShow(final DialogInterface dialogInterface) {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                openKeyboard(input);
            }
        });

        // The text is set before the watcher is attached, so prefilling the field does not run the
        // enable check.
        input.setText(originalName);
        input.selectAll();

        input.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                AlertDialog buddyRenameDialog = dialog;

                boolean buttonEnabled = (!TextUtils.equals(originalName, s) && !TextUtils.isEmpty(s));
                buddyRenameDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(buttonEnabled);

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {}
        });

        dialog.show();
    }

    /**
     * Writes the new name into mGroup and saves it to its table, then refreshUi reloads the group
     * so the name label shows the stored value.
     */
    protected void saveUsername(String newName) {
        GroupsTable table = (GroupsTable) mGroup.getTable();

        mGroup.setName(newName);
        table.save(mGroup);

        refreshUi(); //To update the top Name view as well
    }


    /**
     * The view must take focus first; SHOW_IMPLICIT asks for the soft keyboard without forcing it.
     */
    final void openKeyboard(final View view) {
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * With a uri, ImageLoadTask loads the image asynchronously and the view's ABOVE rule is set to
     * View.NO_ID. Without one, the default group avatar is drawn centered on the avatar background
     * and the view is placed above the edit-group button. The layout params are assigned back so
     * the changed rule takes effect.
     */
    final void updateUserPhoto(final ImageView imageView, final Uri photoUri) {
        if (photoUri != null){
            new ImageLoadTask(imageView, TeltelinApplication.getInstance().getAppContext()).execute(photoUri);

            RelativeLayout.LayoutParams params =
                    (RelativeLayout.LayoutParams) imageView.getLayoutParams();
            params.addRule(RelativeLayout.ABOVE, View.NO_ID);
            imageView.setLayoutParams(params);
        }
        else {
            imageView.setImageResource(DrawableRes.default_group_avatar);
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            ViewUtils.setBackground(imageView,
                    TeltelinApplication.getInstance().getAppContext().getResources()
                    .getDrawable(DrawableRes.avatar_background));

            RelativeLayout.LayoutParams params =
                    (RelativeLayout.LayoutParams) imageView.getLayoutParams();
            params.addRule(RelativeLayout.ABOVE, ViewIds.edit_group_button);
            imageView.setLayoutParams(params);
        }
    }
    /**
     * A destroyed group closes the screen.
     */
    @Override
    public void onGroupDestroyed(IKandyGroupDestroyed groupDestroyedObj) {
        finish();
    }

    /**
     * Any group update reloads the whole group through refreshUi.
     */
    @Override
    public void onGroupUpdated(IKandyGroupUpdated groupUpdatedObj) {
        refreshUi();
    }

    @Override
    public void onParticipantJoined(IKandyGroupParticipantJoined participantJoinedObj) {
        refreshParticipantsList();
    }

    /**
     * Reloads the list, then checks the removed records. If one of them is the logged-in user, a
     * toast is shown, the screen closes and MessageLogActivity opens. The loop stops at the first
     * match, so this happens at most once per event.
     */
    @Override
    public void onParticipantKicked(IKandyGroupParticipantKicked participantsKickedObj) {

        refreshParticipantsList();

        //check if I was removed from the group

        List<KandyRecord> removedParticipants = participantsKickedObj.getBooted();

        TeltelinApplication app = TeltelinApplication.getInstance();
        final String loggedInUserName = app.getUsername();

        for(KandyRecord nextRecord : removedParticipants){

            // Each record is converted to a UserId, and its user id string is compared with the
            // app username.
            UserId removedParticipant = RecordConverter.toUserId(nextRecord);

            if(loggedInUserName.equals(removedParticipant.getUserId())){
                runOnUiThread(new Runnable(){

                    @Override public final void run() {
                          Toast.makeText(GroupDetailsActivity.this, "You were removed from the group", Toast.LENGTH_LONG).show();
                        finish();
                        startActivity(new Intent(GroupDetailsActivity.this, MessageLogActivity.class));
                    }});

                break;
            }
        }



    }

    @Override
    public void onParticipantLeft(IKandyGroupParticipantLeft participantLeftObj) {
        refreshParticipantsList();
    }

    /**
     * Registers for group notifications and reloads the group every time the screen returns to the
     * foreground, so changes made while it was paused are picked up.
     */
    @Override
    protected void onResume() {
        GroupService.getInstance().register(this);
        refreshUi();
        super.onResume();
    }

    /**
     * Posted to the UI thread because service callbacks and notifications call it from their own
     * threads, while the loader manager and views belong to the main thread. Restarting discards
     * the old query and loads the participants again.
     */
    final void refreshParticipantsList() {
        runOnUiThread(new Runnable(){

            @Override
            public final void run() {
                getSupportLoaderManager().restartLoader(URL_LOADER, null, GroupDetailsActivity.this);
                refreshGroupImage();
            }});
    }

    /**
     * Runs only when the group has no local photo: it builds a service contact for the group id,
     * asks it to load the avatar, then refreshes it.
     */
    final void refreshGroupImage() {
        if(mGroup.getPhotoUri() == null){

            ServiceContact contact = (ServiceContact) ContactFactory.createContact(mGroup.getGroupId());
            contact.loadAvatar(mGroup.getGroupId());
            int height = mGroupAvatar.getHeight();
            int width = mGroupAvatar.getWidth();
            
            contact.refresh();

        }

    }
}
