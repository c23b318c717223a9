/*
 * Shows a full-screen rating prompt without a title bar. The close button just finishes. The rate
 * button finishes and then opens the rate URL supplied by the app's DB factory in whatever app
 * handles ACTION_VIEW.
 */
package com.tortanor.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.teltelin.TeltelinApplication;
import com.teltelin.LayoutIds;
import com.teltelin.ViewIds;

public class RateScreen extends Activity {

	ImageView closeButton;
	FrameLayout rateButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Android requires window features to be requested before content is set, so this precedes
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		//remove app title and notification bar from being drawn
        getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN,
                           LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(LayoutIds.RATE_ACTIVITY);
		
		closeButton = (ImageView)findViewById(ViewIds.RATE_CLOSE_BUTTON);
		rateButton = (FrameLayout)findViewById(ViewIds.RATE_BUTTON);
		
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		rateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// finish only marks the activity to close, so the rest of this handler still runs
				// and launches the viewer.
				finish();
				String url = TeltelinApplication.getInstance().getDbFactory().getRateUrl();
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	            startActivity(intent);
			}
		});
	}

}
