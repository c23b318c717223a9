/*
 * Shows a waiting screen while an outgoing call is started. The contact's name comes from an
 * intent extra and the views are bound in init. Once the first layout pass finishes, the call is
 * started on a background thread for the callee that the call manager holds as pending. The screen
 * closes itself when a finish broadcast arrives or as soon as it is paused, and it swallows the
 * back key meanwhile.
 */
package com.tortanor.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.teltelin.TeltelinApplication;
import com.teltelin.CallManager;
import com.teltelin.LayoutIds;
import com.teltelin.ViewIds;
import com.teltelin.logging.Logger;

public class CallProcessingActivity extends BaseTeltelinActivity {
	
	public static final String KEY_CONTACT_DISPLAY_NAME = "key_contact_display_name";
	
	CallProcessingViews mHolder;
	
	String mContactDisplayName;

	private BroadcastReceiver receiver = new BroadcastReceiver(){
	    @Override
	    public final void onReceive(Context context, Intent intent) { 
	        String action = intent.getAction();
	        // Only the finish action closes the screen; any other action reaching this receiver is
	        // ignored.
	        if(action != null && "com.teltelin.call.ACTION_FINISH_ACTIVITY".equals(action)) {              
	            Logger.info("CallProcessingActivity:onReceive:  action=" + action);
	            finish();
	        }
	    }
	};
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.info("tracer1:CallProcessingActivity:onCreate:  ");
		super.onCreate(savedInstanceState);
		Logger.info("CallProcessingActivity:onCreate: savedInstanceState: " + savedInstanceState);
		
		setContentView(LayoutIds.activity_call_processing);
		handleIntent(getIntent());
		init();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		Logger.info("CallProcessingActivity:onResume: ");
		
		mHolder.titleView.setText(mContactDisplayName);
        
        // Registered in onResume and unregistered in onDestroy; onPause finishes the activity, so
        // a resume is normally followed by destruction.
        registerReceiver();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		Logger.info("CallProcessingActivity:onDestroy: ");
		
		unregisterReceiver();
	}
	
	private void unregisterReceiver(){
        unregisterReceiver(receiver);
    }

    private void registerReceiver(){    	
    	registerReceiver(receiver, new IntentFilter("com.teltelin.call.ACTION_FINISH_ACTIVITY"));
    }

	final void startOutgoingCallAsync() {
		Logger.info("CallProcessingActivity:startOutgoingCallAsync: ");
		// The call is started off the UI thread, and no reference to the thread is kept, so
		// nothing here can wait for it or cancel it.
		final Thread startOutgoingCallThread = new Thread(new Runnable() {
			@Override
			public final void run() {
				Logger.info("CallProcessingActivity.startOutgoingCallAsync().new Runnable() {...}:run: ");
				CallManager callManager = TeltelinApplication.getInstance().getCallLogManager();
				// The callee is read from the call manager when the thread runs rather than passed
				// in, so it must already be stored as pending when this screen starts.
				String callee = callManager.getPendingCallee();
				TeltelinApplication.getInstance().getCallLogManager().startOutgoingCall(callee);
			}
		});
		
		startOutgoingCallThread.start();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		Logger.info("CallProcessingActivity:onPause: ");
		
		// Leaving the foreground for any reason closes this screen, so it is never resumed after a
		// pause.
		finish();
	}
	
	private void handleIntent(Intent intent) {
		Logger.info("CallProcessingActivity:handleIntent: ");
		if (intent != null) {
			mContactDisplayName = intent.getStringExtra(KEY_CONTACT_DISPLAY_NAME);
			// A missing extra shows "Unknown"; without an intent the name stays null.
			mContactDisplayName = (mContactDisplayName == null ? "Unknown" : mContactDisplayName);
			Logger.info("CallProcessingActivity:handleIntent:  mContactDisplayName=" + mContactDisplayName);
		}
	}
	
	private void init() {
		Logger.info("CallProcessingActivity:init: ");
		mHolder = new CallProcessingViews(this);
		// The holder's fields are filled after construction, and the button listener receives that
		// same holder.
		CallProcessingViews holder = mHolder;
		Logger.info("CallProcessingActivity.ViewHolder:bind: ");
		holder.titleView = (TextView) holder.activity.findViewById(ViewIds.call_processing_name);
		holder.statusView = (TextView) holder.activity.findViewById(ViewIds.call_processing_status);
		holder.infoView = (TextView) holder.activity.findViewById(ViewIds.call_processing_info);
		holder.actionButton = (Button) holder.activity.findViewById(ViewIds.call_processing_button);
		holder.actionButton.setOnClickListener(new CallProcessingButtonListener(holder));
		holder.progressBar = (ProgressBar) holder.activity.findViewById(ViewIds.call_processing_progress);
		// start the call once the layout has been drawn
		mHolder.actionButton.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public final void onGlobalLayout() {
				Logger.info("CallProcessingActivity.init().new OnGlobalLayoutListener() {...}:onGlobalLayout: ");
				// The listener removes itself on its first call, because global-layout callbacks
				// repeat on every layout pass; without this, each relayout would start the call
				// again.
				mHolder.actionButton.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				startOutgoingCallAsync();
			}
		});
	}
	
	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event ) {
	    boolean result = false;
        switch( keyCode )
        {
	    	case KeyEvent.KEYCODE_BACK:
	    	{
	    		// consuming Back Button/key while the call is being processed
	    		result = true;
	    		break;
	    	}
		    default:
		    {
		        result = super.onKeyDown( keyCode, event );
		    }
        }
        return result;
	}
}
