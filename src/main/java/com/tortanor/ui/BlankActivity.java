/*
 * Full-screen, title-less activity tied to the active call. It finishes at once unless the call's
 * screen handler is active; otherwise it registers itself with that handler. While resumed, it
 * turns haptic feedback off in system settings if it was on, and turns it back on when paused.
 * Back, search and menu are swallowed on key down and key up. During a call, the volume keys
 * adjust a stream chosen from the call's direction and state, and all other keys get the default
 * handling.
 */
package com.tortanor.ui;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.teltelin.TeltelinApplication;
import com.teltelin.audio.device.AudioProfiles;
import com.teltelin.call.ActiveCall;
import com.teltelin.call.CallDirection;
import com.teltelin.call.CallDirection2;
import com.teltelin.call.CallScreenHandler;
import com.teltelin.logging.Logger;

public class BlankActivity extends Activity
{
	/**
	 * Set only when the screen handler is active; while it is null, every key except back, search
	 * and menu goes to the default handling.
	 */
	protected ActiveCall currentCall;	
	
	/*
	 * Haptic feedback setting read on resume; restored on pause if it was enabled
	 */
	private String hapticFeedbackSetting;	
	
	
	private AudioManager audioManager = null;
	
	@Override
	protected void onCreate(Bundle bundle) 
	{
		super.onCreate(bundle);		
		
		// requestWindowFeature must run before any content is set, so it comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);		
		
		ActiveCall call = TeltelinApplication.getInstance().getCallLogManager().getActiveCall();
		CallScreenHandler callInfo = null;
		
		if(call != null)
			callInfo = call.getScreenHandler();
		
		// With no active call or an inactive handler, finish() ends the activity and currentCall
		// stays null.
		if(callInfo == null || callInfo.isActive() == false)
		{		
			finish();
		}
		else
		{
			currentCall = TeltelinApplication.getInstance().getCallLogManager().getActiveCall();
			callInfo.attach(this);
		}
	}	
	
	@Override
	protected void onResume() 
	{
        super.onResume();
        
        // Read again on every resume. Only the string "1" counts as enabled, and only then is the
        // setting switched to "0".
        hapticFeedbackSetting = Settings.System.getString(getContentResolver(), Settings.System.HAPTIC_FEEDBACK_ENABLED);
        if(hapticFeedbackSetting != null && hapticFeedbackSetting.equals("1")) {
        	Logger.debug("BlankActivity:onResume Disabling Haptic Feedback (current setting=" + hapticFeedbackSetting + ")");
        	Settings.System.putString(getContentResolver(), Settings.System.HAPTIC_FEEDBACK_ENABLED, "0");
        }
	}
	
	@Override
	protected void onPause() 
	{
        super.onPause();
        
		// Writes back the saved "1". If feedback was off or unset at resume, the setting is left
		// as it is.
		if(hapticFeedbackSetting != null && hapticFeedbackSetting.equals("1")) {
			Settings.System.putString(getContentResolver(), Settings.System.HAPTIC_FEEDBACK_ENABLED, hapticFeedbackSetting);
			Logger.debug("BlankActivity:onPause Enabling Haptic Feedback");
		}
	}	
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
	{	   	   
	   Logger.debug("onKeyDown blank");
	   
	   boolean handled  = true;
	   
	   // Back, search and menu return true without reaching the superclass, so they get no default
	   // handling; this also keeps back from finishing the screen.
	   if (keyCode != KeyEvent.KEYCODE_BACK && keyCode !=KeyEvent.KEYCODE_SEARCH && keyCode !=KeyEvent.KEYCODE_MENU) 
	   {
		   if(currentCall != null)
		   {
		   		switch (keyCode) 
		   		{
			       	case KeyEvent.KEYCODE_VOLUME_UP:
			       	{
			       		// Starts from the current audio profile's stream. An incoming call that is
			       		// still ringing (state INCOMING) uses STREAM_RING instead, while an
			       		// answered incoming call or any outgoing call keeps the profile's stream.
			       		int stream = AudioProfiles.getCurrent().getStreamType();
			       		
			       		// While an incoming call rings it is the ringtone's stream. Otherwise the audio
			       		// controller's stream. FLAG_SHOW_UI shows the system volume panel.
			       		if(currentCall.getDirection() == CallDirection.INCOMING)
			       		{
			       			// The call's ringtone plays on the ring stream while it rings.
			       			if(currentCall.getState() == CallDirection2.INCOMING)
			       			{
			       				stream = AudioManager.STREAM_RING;
			       			}
			       		}
			       		
			       		Logger.debug("onKeyDown KEYCODE_VOLUME_UP blanck stream=" +stream);
			       		getAudioManager().adjustStreamVolume(stream, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
			       		return true;
			       	}
			       	
			       	case KeyEvent.KEYCODE_VOLUME_DOWN:
			       	{
			       		int stream = AudioProfiles.getCurrent().getStreamType();
			       		
			       		if(currentCall.getDirection() == CallDirection.INCOMING)
			       		{
			       			// The call's ringtone plays on the ring stream while it rings.
			       			if(currentCall.getState() == CallDirection2.INCOMING)
			       			{
			       				stream = AudioManager.STREAM_RING;
			       			}
			       		}
			       	      	
			       		// Same stream choice as for volume up, but the volume is lowered.
			       		getAudioManager().adjustStreamVolume(stream, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
	                	return true;
			       	}
			    }
	   	}
	   	
	   	// Reached for other keys, and for volume keys when there is no current call.
	   	handled = super.onKeyDown(keyCode, event);
	   
	  }
	  else 
	  {
		  handled = true;    
	  }
      return handled;
   }
	
    private AudioManager getAudioManager() 
    {
        // Looks up the audio service on first use and reuses it afterwards.
        if (audioManager == null) 
        {
        	audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        }
        
        return audioManager;
    }

   @Override
   public boolean onKeyUp(int keyCode, KeyEvent event) {     
      boolean handled = true;
      
      // Mirrors onKeyDown, so the key-up events for back, search and menu also get no default
      // handling.
      switch (keyCode) 
	  {           
	       case KeyEvent.KEYCODE_BACK:
	       case KeyEvent.KEYCODE_SEARCH: 
	       case KeyEvent.KEYCODE_MENU: 
	    	   handled = true;
	    	   break;
	       default:
	    	   handled = super.onKeyUp(keyCode, event);
	    	   break;
       }
      
      return handled;     
   }
}
