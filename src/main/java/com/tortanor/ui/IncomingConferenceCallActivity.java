/*
 * Incoming screen that, once the call is in progress, opens the group video call screen instead of
 * the call's own screen; the rest is inherited.
 */
package com.tortanor.ui;

import android.content.Intent;
import android.os.Bundle;

public class IncomingConferenceCallActivity extends IncomingVideoCallActivity
{

	@Override
    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
    }
	
	@Override
	protected void showCallScreen()
	{
        Intent intent = new Intent(this, GroupVideoCallScreenActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
	}
}
