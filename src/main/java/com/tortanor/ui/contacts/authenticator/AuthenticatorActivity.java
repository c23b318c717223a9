/*
 * Account-authenticator screen that shows a long toast and closes itself straight away in
 * onCreate, so no login UI is ever shown. It also provides an indeterminate, cancelable progress
 * dialog whose cancel listener only logs.
 */
package com.tortanor.ui.contacts.authenticator;

import android.accounts.AccountAuthenticatorActivity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.teltelin.Strings;

public class AuthenticatorActivity extends AccountAuthenticatorActivity {
    
    protected boolean cancelled;
    
    public AuthenticatorActivity() {
        super();
        cancelled = false;
    }

    @Override
    public void onCreate(Bundle bundle) {
        Log.i("AuthenticatorActivity", (new StringBuilder()).append("onCreate(").append(bundle).append(")").toString());
        // If the toast fails, the failure is only logged, so the activity still goes on to finish.
        try {
            Toast.makeText(this, Strings.accountToastMessage, Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            Log.i("AuthenticatorActivity", "AuthenticatorActivity:onCreate failed to show account toast");
        }
        super.onCreate(bundle);
        // Calling finish() right after super.onCreate() ends the activity before any layout is
        // set.
        finish();
    }

    @Override
    protected Dialog onCreateDialog(int i, Bundle bundle) {
        
        // The dialog id is ignored, so every id gets the same new progress dialog.
        Dialog dialog = null;
                
        ProgressDialog progressdialog = new ProgressDialog(this);
        progressdialog.setMessage("ExampleAppChangeMe");
        progressdialog.setIndeterminate(true);
        progressdialog.setCancelable(true);
        progressdialog.setOnCancelListener(new android.content.DialogInterface.OnCancelListener() {
            public final void onCancel(DialogInterface dialoginterface) {
                Log.i("AuthenticatorActivity", "user cancelling authentication");
            }
        });
        dialog = progressdialog;
        
        return dialog;
    }
}
