/*
 * Lists the available sticker packages and lets the user download them or switch them on and off.
 * Each row gets a ContactRowBinder that calls back into the shared callback object. The callback
 * forwards the row's actions and queries to the StickerManager. The activity listens for manager
 * updates only between onStart and onStop. Each update reloads the packages and replaces the list
 * adapter.
 */
package com.tortanor.ui;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.ListView;

import com.teltelin.TeltelinApplication;
import com.teltelin.LayoutIds;
import com.teltelin.Strings;
import com.teltelin.ViewIds;
import com.teltelin.config.FeatureFlags;
import com.teltelin.stickers.StickerManager;
import com.teltelin.stickers.StickerPackage;
import com.teltelin.stickers.UpdateListener;
import com.teltelin.stickers.UpdateMode;
import com.teltelin.stickers.PackageListCallback;
import com.teltelin.ui.list.ListItemAdapter;
import com.teltelin.ui.list.ListItemBinder;

import java.util.LinkedList;
import java.util.List;

public class StickersSettingsActivity extends TeltelinTitleActivity implements UpdateListener {
	StickerManager mManager;
	ListView mList;
	
	/**
	 * Row actions: add downloads the package, and the checkbox passes the new checked value to
	 * addPackage. Rows ask whether a download is in progress, whether the checkbox may be used
	 * (only once all files are downloaded), and which icon to show.
	 */
	final ContactRowCallbacks callback = new ContactRowCallbacks() {
		@Override
		public void onAddClicked(StickerPackage pkg) {
			mManager.downloadPackageById(pkg.getPackageId());
		}
		
		@Override
		public void onCheckedChanged(StickerPackage pkg, boolean isChecked) {
			mManager.addPackage(pkg.getPackageId(), isChecked);
		}

		@Override
		public boolean showsDoneIndicator(StickerPackage pkg) {
			return mManager.isPackageDownloading(pkg);
		}

		@Override
		public boolean isCheckable(StickerPackage pkg) {
			return mManager.allFilesDownloaded(pkg);
		}

		@Override
		public Drawable getIcon(StickerPackage pkg) {
			return mManager.getPackageIcon(pkg);
		}
			
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.stickers_settings);
		mManager = TeltelinApplication.getInstance().getStickerManager();
		mList = (ListView) findViewById(ViewIds.stickers_list);
		// The empty view is shown while the adapter has no rows, including when the load returns
		// null.
		mList.setEmptyView(findViewById(ViewIds.stickers_empty_view));
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		mManager.addUpdateListener(this);
		
		// With the feature flag on, each start also asks the manager to check for recently
		// purchased stickers.
		if( FeatureFlags.isEnabled( "feature_enable_stickers_difference_download" ) ) {
			mManager.checkForNewStickersAndUpdate( UpdateMode.RECENTLY_PURCHASED );
		}
		
		// Fills the list at once instead of waiting for the first manager update.
		updateList();
	}
	
	@Override
	protected void onStop() {
		mManager.removeUpdateListener(this);
		super.onStop();
	}
	
	@Override
	protected void setActionBar() {
		super.setActionBar();
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setTitle(Strings.stickers_settings_title);
	}
	
	@Override
	protected void setTopMenu(){
		super.setTopMenu();
		mTitleFragment.setTitle(
    		Strings.stickers_settings_title
    	);
	}
	
	@Override
	public void update() {
		updateList();
	}
	
	private void updateList() {
		// Loading goes through a callback. Each result builds a new adapter with one binder per
		// package. The number of ContactRowType values is passed as the count of row types.
		mManager.loadAllPackages(new PackageListCallback() {
			@Override
			public void onPackagesLoaded(List<StickerPackage> packages) {
				List<ListItemBinder> supportedTypes = new LinkedList<ListItemBinder>();
				if( packages != null ) {
					for (StickerPackage pkg : packages) {
						supportedTypes.add(new ContactRowBinder(callback, pkg));
					}
				}
				ListItemAdapter adapter = new ListItemAdapter(StickersSettingsActivity.this, 
															  supportedTypes,
															  ContactRowType.values().length);
				mList.setAdapter(adapter);
			}
		});
	}
}
