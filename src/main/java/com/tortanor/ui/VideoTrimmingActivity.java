package com.tortanor.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.teltelin.LayoutIds;
import com.teltelin.ViewIds;
import com.teltelin.ui.frag.VideoTrimmingFragment;

public class VideoTrimmingActivity extends FragmentActivity {
	
	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );

		setContentView( LayoutIds.activity_video_trimming );
		
		if ( savedInstanceState != null ) {
			return;
		}
		
		VideoTrimmingFragment fragment = VideoTrimmingFragment.newInstance();
		
		FragmentManager supportFragmentManager = getSupportFragmentManager();
		
		// A new fragment is added only on the first onCreate; on recreation the restored one is kept.
		supportFragmentManager
			.beginTransaction()
			.add(ViewIds.video_trimming_container, fragment)
			.commit();
	}
}
