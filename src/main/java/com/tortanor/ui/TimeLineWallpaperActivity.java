/*
 * Hosts the timeline wallpaper fragment and sends the title-bar button and the wallpaper menu
 * action to it. The fragment is looked up after the layout is set, and initActionbar then
 * registers it as the title button's listener. For this reason the lookup has to come first.
 */
package com.tortanor.ui;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.teltelin.DrawableRes;
import com.teltelin.LayoutIds;
import com.teltelin.ResMenus;
import com.teltelin.Strings;
import com.teltelin.ViewIds;
import com.teltelin.chat.wallpaper.TimelineWallpaperFragment;
import com.teltelin.ui.menu.MenuActivity;
import com.teltelin.ui.topbar.TopBarSection;

public class TimeLineWallpaperActivity extends MenuActivity {

    private TimelineWallpaperFragment mTimelineWallpaperFragment;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        setContentView(LayoutIds.timeline_wallpaper);        

        mTimelineWallpaperFragment = (TimelineWallpaperFragment) getSupportFragmentManager().findFragmentById(
        		ViewIds.timeline_wallpaper_fragment);
        
        initActionbar();
        // The network dialog may appear, but the screen is built either way.
        showNoNetwrokDialogIfNeeded();
	}
	
	@Override
	protected TopBarSection getSectionName() {
		return TopBarSection.MESSAGE_SETTINGS;
	}
	
	private void initActionbar(){
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		mTitleFragment.setTitle(Strings.timeline_wallpaper_title);
		mTitleFragment.setOnButtonClickListener(mTimelineWallpaperFragment);
		mTitleFragment.setButtonIcon(DrawableRes.timeline_wallpaper_button_icon);
	}
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(ResMenus.timeline_wallpaper, menu);
		
		// Returns true without calling the superclass, so only this menu is shown.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    boolean consumed = false;
	    // The wallpaper action is consumed even when the fragment is null. In that case nothing
	    // happens.
	    if( consumed = item.getItemId() == ViewIds.menu_wallpaper_action) {
	    	if (mTimelineWallpaperFragment != null) {
	    		mTimelineWallpaperFragment.onButtonClicked(0);
	    	}
	    }
	    return consumed || super.onOptionsItemSelected(item);
	}
}
