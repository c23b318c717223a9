/*
 * Hosts the texts section, which has a MessageLogFragment list of events, a MultiSelectManager for
 * choosing events, an optional floating action button and a connectivity indicator. The activity
 * registers itself as the fragment's listener, which lets the fragment call back into methods such
 * as openTimeline and getListCallback. It also serves as the manager's MultiSelectListener,
 * switching the selection spinner and floating button and rebuilding the options menu. While
 * multi-select is active, back and the options menu act on the selection. The floating button's
 * three actions start a new message, open the dialer, or start a new group or contact depending on
 * the group-chat flag.
 */
package com.tortanor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.teltelin.DrawableRes;
import com.teltelin.TeltelinApplication;
import com.teltelin.LayoutIds;
import com.teltelin.ResMenus;
import com.teltelin.Strings;
import com.teltelin.ViewIds;
import com.teltelin.config.FeatureFlags;
import com.teltelin.event.BuddyRelatedEvent;
import com.teltelin.event.TeltelinEvent;
import com.teltelin.navigation.ActionBarNavigation;
import com.teltelin.ui.ButtonActionMode;
import com.teltelin.ui.FloatingActionButton;
import com.teltelin.ui.FloatingActionButtonCallback;
import com.teltelin.ui.HintLayout;
import com.teltelin.ui.ListCallback;
import com.teltelin.ui.MultiSelectListener;
import com.teltelin.ui.MultiSelectManager;
import com.teltelin.ui.SelectionAdapter;
import com.teltelin.ui.SelectionMode;
import com.teltelin.ui.topbar.TopBarSection;
import com.teltelin.ui.eventlog.MessageLogFragment;
import com.teltelin.ui.eventlog.MessageLogListener;
import com.teltelin.ui.menu.MenuActivity;

import java.util.List;

public class MessageLogActivity extends MenuActivity implements MessageLogListener, FloatingActionButtonCallback, MultiSelectListener<TeltelinEvent> {

    /**
     * Looked up in onCreate; messageLogFragment() repeats the lookup whenever this is still null.
     */
    private MessageLogFragment mMessageLogFragment;
    private FloatingActionButton mFloatingActionButton;
    /**
     * Built only when the application is ready, and the menu, back and multi-select callbacks use
     * it without a null check, so they rely on onCreate having taken that branch.
     */
    MultiSelectManager<TeltelinEvent> mMultiSelectManager;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // If the application isn't ready, no layout is set and every field below stays null.
        if (!isApplicationReady) {
            onApplicationNotReady();
        } else {
            setContentView(LayoutIds.activity_message_log);

            mMessageLogFragment = (MessageLogFragment) getSupportFragmentManager().findFragmentById(ViewIds.message_log_fragment);
            // This activity is passed to the manager and implements MultiSelectListener for the
            // same event type, so selection changes come back to onMultiSelectStarted and
            // onMultiSelectFinished.
            mMultiSelectManager = new MultiSelectManager<TeltelinEvent>(TeltelinApplication.getInstance().getAppContext(), this);
            // taps on the list open the chat, a long press starts the multi-select
            setupRegularSelectListeners();
            mHintLayout = (HintLayout) findViewById(ViewIds.hint_layout);
            mHintLayout.showHint("layHint1");

            if (FeatureFlags.isEnabled("featureShow_floationg_action_button")) {
                // The button exists only behind this flag, and every later use checks it for null.
                mFloatingActionButton = (FloatingActionButton) findViewById(ViewIds.floating_action_button);
                mFloatingActionButton.setCallback(this);
            }

            // Indicator views are bound only when a network monitor exists and both flags are on.
            if (TeltelinApplication.getInstance().getNetworkMonitor() != null) {
                if (FeatureFlags.isEnabled("featureShow_connectivityIndicator") && FeatureFlags.isEnabled("use_action_bar")) {
                    mConnectivityPanel = (RelativeLayout) findViewById(ViewIds.connectivity_panel);
                    mConncetivityIndicatorText = (TextView) findViewById(ViewIds.connectivity_indicator_text);
                    mConnectivityIndicatorProgressBar = findViewById(ViewIds.connectivity_indicator_progress);
                }
            }
        }
    }

    @Override
    public void handleFirstDrawerMovement() {

        // The accessor's null check also finds a fragment attached after onCreate, and it fills
        // the field that the next line calls through.
        if (messageLogFragment() != null) {
            mMessageLogFragment.handleFirstDrawerMovement();
        }

    }

    private MessageLogFragment messageLogFragment() {

        if (mMessageLogFragment == null){
            mMessageLogFragment = (MessageLogFragment) getSupportFragmentManager().findFragmentById(ViewIds.message_log_fragment);
        }

        return mMessageLogFragment;
    }

    @Override
    public void onSupportContentChanged() {
        super.onSupportContentChanged();
        // Keeps the navigation menu's selected section on TEXTS whenever the content view changes.
        navigationMenuFragment.selectSection(TopBarSection.TEXTS);
    }

    @Override
    protected void setTopMenu() {
        super.setTopMenu();
        mTitleFragment.setTitle(Strings.texts_title);
    }

    @Override
    protected TopBarSection getSectionName() {

        return TopBarSection.TEXTS;
    }

    @Override
    public void onBackPressed() {
        // Back first ends multi-select, then lets the fragment consume the press, and only after
        // that leaves the screen.
        if (mMultiSelectManager.isMultiSelectActive()) {
            mMultiSelectManager.finishMultiSelect();
        } else {
            if (!mMessageLogFragment.handleBackPressed()) {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater menuInflater =  getMenuInflater();
        // The menu built here follows the multi-select state; onMultiSelectStarted and
        // onMultiSelectFinished call supportInvalidateOptionsMenu, so this runs again on each
        // switch.
        if (mMultiSelectManager.isMultiSelectActive()) {
            menuInflater.inflate(ResMenus.multi_select_menu, menu);
        } else {
            if(FeatureFlags.isEnabled("featureEnable_actionBar_navigation_buttons")){
                menuInflater.inflate(ResMenus.navigation_menu, menu);
                updateToolbarMenu(menu, ViewIds.menu_navigation_item, DrawableRes.navigation_menu_icon);
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onResume() {

        if (mFloatingActionButton != null)
            mFloatingActionButton.refresh();

        super.onResume();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean res = false;
        // Both the selection and the mode are read up front because delete needs both.
        List<TeltelinEvent> selectedList = mMultiSelectManager.getSelectedItems();
        int id = item.getItemId();
        SelectionMode curSelectionMode = mMultiSelectManager.getSelectionMode();

        if (id == ViewIds.menu_delete_selected) {

            // With nothing selected, delete does nothing but still counts as handled. In ALL mode
            // the whole log goes through deleteAllEvents, which takes no callback; otherwise the
            // chosen events are deleted and multi-select ends in the callback.
            if (!selectedList.isEmpty()) {
                if (curSelectionMode == SelectionMode.ALL)
                    messageLogFragment().deleteAllEvents();
                else
                    messageLogFragment().deleteEvents(selectedList, new Runnable() {
                        @Override
                        public void run()
                        {
                            mMultiSelectManager.finishMultiSelect();
                        }
                    });
            }
            res = true;

        } else if (id == ViewIds.menu_new_message) {
            // New message leaves res false, so super.onOptionsItemSelected still gets the item.
            Intent intent = new Intent(TeltelinApplication.getInstance().getAppContext(), TimeLineActivity.class);
            startActivity(intent);
        } else
        if (FeatureFlags.isEnabled("featureEnable_actionBar_navigation_buttons"))
            res = ActionBarNavigation.onItemSelected(item.getItemId(), this);

        // The item counts as handled if a branch here claimed it or the base class did.
        if (res || super.onOptionsItemSelected(item))
            return true;
        else
            return false;
    }

    @Override
    public void onMultiSelectStarted(SelectionAdapter adapter) {

        if (mFloatingActionButton != null)
            mFloatingActionButton.setVisibility(View.GONE);

        // The spinner shows the manager's adapter and reports picks back to the manager, which
        // serves as its item listener.
        Spinner spinner = (Spinner) findViewById(ViewIds.selection_spinner);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(mMultiSelectManager);
        spinner.setVisibility(View.VISIBLE);
        supportInvalidateOptionsMenu();

    }

    @Override
    public void onMultiSelectFinished() {

        if (mFloatingActionButton != null)
            mFloatingActionButton.setVisibility(View.VISIBLE);

        Spinner spinner = (Spinner) findViewById(ViewIds.selection_spinner);
        spinner.setVisibility(View.GONE);
        supportInvalidateOptionsMenu();

    }

    /**
     * Moves the spinner to position; Spinner.setSelection can fire the item listener, which here
     * is the manager.
     */
    @Override
    public void setSelectedNavigationItem(int position) {

        ((Spinner)findViewById(ViewIds.selection_spinner)).setSelection(position);

    }

    @Override
    public ListCallback<TeltelinEvent> getListCallback() {

        return messageLogFragment().getListCallback();

    }

    @Override
    public void openTimeline(BuddyRelatedEvent event) {
        Intent intent = new Intent(this, TimeLineActivity.class);
        // The timeline screen is opened by the buddy's user id as a string, along with the
        // contact's display name.
        intent.putExtra("buddyUserId", event.getUserId().toString());
        intent.putExtra("DisplayNameKey", event.getContact().getDisplayName());
        startActivity(intent);
    }

    @Override
    public void setupRegularSelectListeners() {

        // Does nothing while the fragment isn't attached.
        if (messageLogFragment() != null) {
            messageLogFragment().setListener(this);
        }
    }

    @Override
    public MultiSelectManager<TeltelinEvent> multiSelectManager() {
        return mMultiSelectManager;
    }

    @Override
    public int getFirstActionIconResourceId() {
        return DrawableRes.ic_action_new_message;
    }

    @Override
    public int getSecondActionIconResourceId() {
        return DrawableRes.ic_action_dialer;
    }

    @Override
    public int getTheardActionIconResourceId() {
        // The third icon and executeTheardAction both depend on featureEnable_groupChat, so the
        // icon matches what the action does.
        return FeatureFlags.isEnabled("featureEnable_groupChat") ? DrawableRes.ic_action_new_group : DrawableRes.ic_action_add_contact;
    }

    @Override
    public int getMainActionButtonResourceId() {
        // Returns -1 rather than a drawable id, and executeMainAction below is empty.
        return -1;
    }

    @Override
    public ButtonActionMode getButtonActionMode() {
        return ButtonActionMode.MULTI;
    }

    @Override
    public void executeMainAction() {

    }

    @Override
    public void executeFirstAction() {
        Intent intent = new Intent(TeltelinApplication.getInstance().getAppContext(), TimeLineActivity.class);

        if (FeatureFlags.isEnabled("featureEnable_groupChat")){
            // With group chat on, the first and third actions both open the timeline in new-group
            // mode and differ only by the contacts-selector extra.
            intent.putExtra("new_group_chat", true);
        }

        startActivity(intent);
    }

    @Override
    public void executeSecondAction() {
        Intent intent = new Intent(getApplicationContext(), DialerActivity.class);
        startActivity(intent);
    }

    @Override
    public void executeTheardAction() {

        if (FeatureFlags.isEnabled("featureEnable_groupChat")) {

            Intent intent = new Intent(TeltelinApplication.getInstance().getAppContext(), TimeLineActivity.class);
            intent.putExtra("new_group_chat", true); //this extra indicates that we are creating a new group
            intent.putExtra("new_group_chat_open_contacts_selector", true);
            startActivity(intent);

        } else {
            // Without group chat, the platform's contact insert screen opens to add a new contact.
            Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
            intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
            startActivity(intent);
        }
    }

    @Override
    protected void onStart() {
        // The indicator starts before super.onStart and stops before super.onStop, giving one
        // start and one stop for each visible period.
        startConnectivityIndicatorIfNeeded(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        stopConnectivityIndicatorIfNeeded();
        super.onStop();
    }
}
