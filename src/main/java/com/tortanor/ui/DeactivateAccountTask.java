/*
 * Sends the stored username and password to DeactivationClient in the background. Then, on the UI
 * thread, it removes the activity's dialog 2013 and deactivates the user.
 */
package com.tortanor.ui;

import android.os.AsyncTask;

import com.teltelin.TeltelinApplication;
import com.teltelin.comm.account.DeactivationClient;
import com.teltelin.logging.Logger;

public final class DeactivateAccountTask extends AsyncTask<Void, Void, Integer>
{
  final MainSettingsActivity activity;

  public DeactivateAccountTask(MainSettingsActivity activity)
  {
    this.activity = activity;
  }

  protected final Integer doInBackground(Void[] params)
  {
    return DeactivationClient.deactivate(TeltelinApplication.getInstance().getUsername(), TeltelinApplication.getInstance().getPassword());
  }

  protected final void onPostExecute(Integer responseCode)
  {
    // The response code is only logged; deactivateUser runs whatever its value.
    Logger.debug("DeactivateAccountTask::onPostExecute got response for deactivate code=" + responseCode);
    this.activity.removeDialog(2013);
    this.activity.deactivateUser();
  }
}
