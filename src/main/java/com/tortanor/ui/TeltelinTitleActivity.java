/*
 * Base activity for screens with a title bar and a connectivity panel. onSupportContentChanged
 * picks either the toolbar or the MenuTopFragment as the title bar, based on the "use_action_bar"
 * flag, and wires up the back-to-call button. Call-state and connectivity callbacks may arrive off
 * the UI thread. They are turned into small Runnables that are posted to the UI thread and call
 * back into this activity's package-private methods. Subclasses register for connectivity with
 * startConnectivityIndicatorIfNeeded and unregister with stopConnectivityIndicatorIfNeeded. A
 * last-seen handler, started by setShowLastSeenOn, follows resume, pause and destroy.
 */
package com.tortanor.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.teltelin.AppStateListener2;
import com.teltelin.TeltelinApplication;
import com.teltelin.Strings;
import com.teltelin.UserId;
import com.teltelin.ViewIds;
import com.teltelin.call.ActiveCall;
import com.teltelin.config.FeatureFlags;
import com.teltelin.ui.topbar.MenuTopFragment;

public class TeltelinTitleActivity extends BaseTeltelinActivity
    implements com.teltelin.comm.ConnectivityListener,
    AppStateListener2 {

  /**
   * Duration passed to PanelSlideAnimation for animated slides; a restored-state show passes 0
   * instead.
   */
  private static final int CONNECTIVITY_INDICATOR_ANIMATION_SPEED = 200;

  /**
   * Stays null until setShowLastSeenOn runs, which is why every lifecycle method checks it first.
   */
  public com.teltelin.ui.topbar.LastSeenHandler mLastSeenHandler;
  public MenuTopFragment mTitleFragment;
  private Button mBackToCallButton;
  private Toolbar mToolbar;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Registers for isInCallChanged; onDestroy removes the same listener, so the two calls must
    // stay paired.
    if (TeltelinApplication.getInstance().getCallLogManager() != null) {
      TeltelinApplication.getInstance().getCallLogManager().addCallListener(this);
    }
  }

  protected void setTopMenu() {

  }

  @Override
  protected void onResume() {
    if (mLastSeenHandler != null) {
      mLastSeenHandler.resume();
    }
    if (TeltelinApplication.getInstance().getCallLogManager() != null) {
      // Refreshed on every resume because isInCallChanged only reacts to calls ending; showing the
      // button for a new call depends on this line.
      setBackToCallBtn(TeltelinApplication.getInstance().getCallLogManager().isInCall());
    }
    super.onResume();
  }

  @Override
  protected void onPause() {
    if (mLastSeenHandler != null) {
      mLastSeenHandler.pause();
    }
    super.onPause();
  }

  @Override
  protected void onDestroy() {
    if (mLastSeenHandler != null) {
      mLastSeenHandler.stop();
    }
    if (TeltelinApplication.getInstance().getCallLogManager() != null) {
      TeltelinApplication.getInstance().getCallLogManager().removeCallListener(this);
    }
    super.onDestroy();
  }

  public void setShowLastSeenOn(UserId buddyId) {
    // Clears the lower line first so no old text shows until the new handler reports.
    setFilterMenuTextLowerLine("");
    mLastSeenHandler = new LastSeenListener(this);
    mLastSeenHandler.start(buddyId);
  }

  /**
   * Needs mTitleFragment and an action bar to be set. The text is written to both so that
   * whichever title bar is visible shows it.
   */
  final void setFilterMenuTextLowerLine(String text) {
    mTitleFragment.setLowerLineText(text);
    getSupportActionBar().setSubtitle(text);
  }

  @Override
  public void setTitle(CharSequence title) {
    super.setTitle(title);

    // mTitleFragment is null before onSupportContentChanged runs, and it stays null when the
    // layout has no menu_top_fragment.
    if (mTitleFragment != null) {
      mTitleFragment.setTitleText(title.toString());
    }
  }

  @Override
  public void setTitle(int titleId) {
    super.setTitle(titleId);

    if (mTitleFragment != null) {
      mTitleFragment.setTitleResource(titleId);
    }
  }

  @Override
  public void onSupportContentChanged() {
    super.onSupportContentChanged();

    mToolbar = (Toolbar) findViewById(ViewIds.toolbar);
    if (mToolbar != null) {
      setSupportActionBar(mToolbar);
    }
    mTitleFragment = (MenuTopFragment) getSupportFragmentManager().findFragmentById(ViewIds.menu_top_fragment);
    // With the flag on, the fragment's view is hidden and the button comes from the activity
    // layout; with it off, the button comes from the fragment's view and the toolbar is hidden.
    if (FeatureFlags.isEnabled("use_action_bar")) {
      if (mTitleFragment != null) {
        mTitleFragment.getView().setVisibility(View.GONE);
      }
      mBackToCallButton = (Button) findViewById(ViewIds.back_to_call_button);
    } else {
      if (mTitleFragment != null) {
        mBackToCallButton = (Button) mTitleFragment.getView().findViewById(ViewIds.top_back_to_call_button);
      }
      if (mToolbar != null) {
        mToolbar.setVisibility(View.GONE);
      }
    }
    if (mBackToCallButton != null) {
      mBackToCallButton.setOnClickListener(new BackToCallClickListener(this));
    }
  }

  /**
   * Subclasses return true to consume the back-to-call click; the default false lets the listener
   * open the call screen.
   */
  protected boolean handleBackToCall() {
    return false;
  }

  //AppStateListener2
  @Override
  public void isInCallChanged(boolean inCall, ActiveCall activeCall) {
    // Only the change to not-in-call is acted on. The isFinishing check keeps work from being
    // posted to an activity that is closing.
    if (!inCall) {
      if (!isFinishing()) {
        runOnUiThread(new BackToCallRunnable(this, inCall));
      }
    }
  }

  final void setBackToCallBtn(boolean visibility) {
    // A layout without the button is logged rather than treated as an error that stops the screen.
    if (mBackToCallButton == null) {
      com.teltelin.logging.Logger.error("TeltelinTitleActivity - button is null and can't be set");
    } else if (visibility) {
      mBackToCallButton.setVisibility(View.VISIBLE);
    } else {
      mBackToCallButton.setVisibility(View.GONE);
    }
  }

  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event) {
    boolean toReturn;
    try {
      toReturn = super.onKeyUp(keyCode, event);
    } catch (IllegalStateException e) {
      com.teltelin.logging.Logger.warn("TeltelinTitleActivity:onKeyUp " + e);
      toReturn = true;
    }
    return toReturn;
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    try {
      super.onSaveInstanceState(outState);
    } catch (IllegalStateException e) {
      com.teltelin.logging.Logger.warn("TeltelinTitleActivity:onSaveInstanceState " + e);
    }
  }

  //connectivity actbar indicator

  @Override
  public void onNoValidConnection() {
    // Each connectivity callback posts through the application's runOnUiThread, because the panel
    // views must be changed on the UI thread.
    TeltelinApplication.getInstance().runOnUiThread(new NoValidConnectionRunnable(this));
  }

  @Override
  public void onShowConnectingTimeoutReached() {
    TeltelinApplication.getInstance().runOnUiThread(new ConnectingTimeoutRunnable(this));
  }

  @Override
  public void onShowConnectedTimeoutReached() {
    TeltelinApplication.getInstance().runOnUiThread(new ConnectedTimeoutRunnable(this));
  }

  @Override
  public void onConnected(boolean showPanel) {
    TeltelinApplication.getInstance().runOnUiThread(new ConnectedRunnable(this, showPanel));
  }

  @Override
  public void onTryingToConnect(boolean showPanel) {
    TeltelinApplication.getInstance().runOnUiThread(new TryingToConnectRunnable(this, showPanel));
  }

  /**
   * Synchronized together with hideConnectivityPanel around the mConnectivityPanelIsShown flag, so
   * repeated show calls do nothing. restoredState true passes 0 as the animation value; false
   * passes 200.
   */
  final synchronized void showConnectivityPanel(boolean restoredState) {
    com.teltelin.logging.Logger.debug("TeltelinTitleActivity:  show connectivity panel restoredState is " + restoredState + "mConnectivityPanelIsShown is " +
        mConnectivityPanelIsShown);

    if (!mConnectivityPanelIsShown) {
      if (restoredState) {
        com.teltelin.ui.widget.PanelSlideAnimation animation = new com.teltelin.ui.widget.PanelSlideAnimation(mConnectivityPanel, 0);
        mConnectivityPanel.startAnimation(animation);
        mConnectivityPanel.requestLayout();
      } else {
        com.teltelin.ui.widget.PanelSlideAnimation animation = new com.teltelin.ui.widget.PanelSlideAnimation(mConnectivityPanel, CONNECTIVITY_INDICATOR_ANIMATION_SPEED);
        mConnectivityPanel.startAnimation(animation);
        mConnectivityPanel.requestLayout();
      }
      mConnectivityPanelIsShown = true;
    }
  }

  /**
   * Runs only while the panel is marked shown. Clearing the flag lets a later
   * showConnectivityPanel call run again.
   */
  final synchronized void hideConnectivityPanel() {
    if (mConnectivityPanelIsShown) {
      com.teltelin.logging.Logger.debug(TeltelinTitleActivity.class.getSimpleName() + ": " + "hideConnectivityPanel");
      com.teltelin.ui.widget.PanelSlideAnimation animation = new com.teltelin.ui.widget.PanelSlideAnimation(mConnectivityPanel, CONNECTIVITY_INDICATOR_ANIMATION_SPEED);
      mConnectivityPanel.startAnimation(animation);
      mConnectivityPanel.requestLayout();
      mConnectivityPanelIsShown = false;
    }
  }

  /**
   * Requires both a connection manager and the "featureShow_connectivityIndicator" flag. The
   * monitor's start is called on every call that passes those checks.
   */
  protected void startConnectivityIndicatorIfNeeded(com.teltelin.comm.ConnectivityListener listener) {
    if (TeltelinApplication.getInstance().getConnectionManager() != null && FeatureFlags.isEnabled("featureShow_connectivityIndicator")) {
      com.teltelin.logging.Logger.debug(TeltelinTitleActivity.class.getSimpleName() + listener.getClass().getCanonicalName());
      TeltelinApplication.getInstance().getConnectionManager().getConnectivityMonitor().addListener(listener);
      TeltelinApplication.getInstance().getConnectionManager().getConnectivityMonitor().start();
    }
  }

  /**
   * Hides the panel at once, with no animation, and resets the flag so that the next show slides
   * it in.
   */
  protected void stopConnectivityIndicatorIfNeeded() {
    if (TeltelinApplication.getInstance().getConnectionManager() != null && TeltelinApplication.getInstance().getConnectionManager().getConnectivityMonitor() != null) {
      TeltelinApplication.getInstance().getConnectionManager().getConnectivityMonitor().removeListener(this);
    }
    if (mConnectivityPanel != null) {
      mConnectivityPanel.setVisibility(View.GONE);
      mConnectivityPanelIsShown = false;
    }
  }

  protected void showNoConnectionTimeoutReachedDialog() {
    String title = getResources().getString(Strings.no_connection_dialog_title);
    String message = getResources().getString(Strings.no_connection_dialog_message);
    // The strings are loaded either way, but the dialog is only shown while the activity is not
    // finishing.
    if (!isFinishing()) {
      com.teltelin.ui.Dialogs.showMessage(TeltelinTitleActivity.this, title, message);
    }
  }

  /**
   * mToolbar is only set by onSupportContentChanged and is null when the layout has no toolbar.
   */
  protected void setOnTitleClickListener(View.OnClickListener l) {
    mToolbar.setOnClickListener(l);
  }

  protected void setTitleTextAppearance(Context context, int resId) {
    // The context argument is not used; the activity itself is passed.
    mToolbar.setTitleTextAppearance(this, resId);
  }
}
