/*
 * Shows a swipeable tutorial of picture pages, then leaves either for registration or for the home
 * screen. onCreate builds the page fragments from tutorailPages, links the pager to the indicator
 * fragment and wires the proceed button. After that, the pager callbacks keep the indicator and
 * the button text in step with the current page. With the auto-paging flag on, a one-shot
 * CountDownTimer moves one page per interval, and page changes, resume and pause restart or cancel
 * it.
 */
package com.tortanor.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.teltelin.DrawableRes;
import com.teltelin.TeltelinApplication;
import com.teltelin.LayoutIds;
import com.teltelin.Strings;
import com.teltelin.ViewIds;
import com.teltelin.analytics.Analytics;
import com.teltelin.analytics.EventAction;
import com.teltelin.analytics.EventCategory;
import com.teltelin.config.FeatureFlags;
import com.teltelin.education.PagerIndicatorFragment;
import com.teltelin.education.TutorialPageFragment;
import com.tortanor.ui.register.BaseUserRegistrationActivity;

import java.util.ArrayList;

public class TutorialActivity extends BaseTeltelinActivity implements ViewPager.OnPageChangeListener {
	private TextView mTxtProceed;
	private PagerIndicatorFragment mViewPagerIndicator;
	/**
	 * Each row holds the image, title and text resource ids of one page. addPages reads the first
	 * FeatureFlags "tutorial_numberOfPages" rows, in order.
	 */
	private static final int[][] tutorailPages = {{DrawableRes.tutorial_page_1,Strings.tutorial_title_1,Strings.tutorial_text_1},
												  {DrawableRes.tutorial_page_2,Strings.tutorial_title_2,Strings.tutorial_text_2},
												  {DrawableRes.tutorial_page_3,Strings.tutorial_title_3,Strings.tutorial_text_3},
												  {DrawableRes.tutorial_page_4, Strings.tutorial_title_4,Strings.tutorial_text_4},
													};

	private TutorialPagerAdapter mTutorialAdapter;
	ViewPager mViewPager;
	ArrayList<TutorialPageFragment> mPages = new ArrayList<TutorialPageFragment>();
	public static String REPLAY_TUTORIAL = "replay_tutorial";
	boolean mReplayTutorial = false;
	CountDownTimer mCountDownTimer;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A true REPLAY_TUTORIAL extra skips the registration branch of the proceed button;
		// without the extra the field stays false.
		mReplayTutorial = getIntent().getBooleanExtra(REPLAY_TUTORIAL, mReplayTutorial);
		setContentView(LayoutIds.activity_tutorial);
		
		mViewPager = (ViewPager) findViewById(ViewIds.tutorial_pager);
		mTxtProceed =(TextView) findViewById(ViewIds.txt_proceed);
		mTxtProceed.setTypeface(TeltelinApplication.getInstance().getTypeface(Strings.proceed_font));
		mViewPagerIndicator = (PagerIndicatorFragment) getSupportFragmentManager().findFragmentById(ViewIds.pager_indicator);
		// Pages must be added first because the indicator's page count below is taken from mPages.
		addPages();
		
		mViewPagerIndicator.setPageCount(mPages.size());
		mViewPagerIndicator.selectPage(0);
		
		mTutorialAdapter = new TutorialPagerAdapter(this, getSupportFragmentManager());
		mViewPager.setAdapter(mTutorialAdapter);
		mViewPager.setOnPageChangeListener(this);
		mTxtProceed.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Registration takes priority over paging: on a first viewing with the flag on, a
				// tap on any page goes straight to registration. The timer is cancelled first so
				// it cannot move a pager that is being finished.
				if (!mReplayTutorial && FeatureFlags.isEnabled(FeatureFlags.TUTORIAL_SHOW_REGISTRATION)) {
					Intent myIntent = new Intent(TutorialActivity.this, BaseUserRegistrationActivity.getRegisterClass());
					if(mCountDownTimer!=null)
					{
						mCountDownTimer.cancel();
					}
					reportEvent(EventCategory.USER_ACTIONS_V1, EventAction.TAP_ON_GO);
					finish();
					startActivity(myIntent);
				}

				else if (mViewPager.getCurrentItem() == mPages.size()-1 ) {
					// On the last page (index size-1, e.g. 3 of 4 pages) the tap leaves for the
					// home screen; otherwise the pager slides one page forward.
					reportEvent(EventCategory.USER_ACTIONS_V1, EventAction.TAP_ON_GO);
					finish();
					Intent intent = new Intent(TutorialActivity.this, BaseTeltelinActivity.getHomeScreenActivity() );
					startActivity(intent);
				}
				else
				{
					mViewPager.setCurrentItem(mViewPager.getCurrentItem()+1, true);
				}
			}
		});
		// The tutorial counts as read as soon as the screen is created, before any page is seen;
		// commit writes synchronously.
		SharedPreferences.Editor editor = TeltelinApplication.getInstance().getPreferences().edit();
		editor.putBoolean("read_tutorial", true);
		editor.commit();
		
		Analytics.report(EventAction.VIEW_FEATURE_SCROLL_SCREEN,
				EventCategory.SCREEN_VIEWS);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		mViewPagerIndicator.onPageScrollStateChanged(state);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {				mViewPagerIndicator.onPageScrolled( position,  positionOffset, positionOffsetPixels);
	}

	@Override
	public void onPageSelected(int position) {
		// Each selection restarts the timer, so every page stays a full interval however it was
		// reached.
		if (FeatureFlags.isEnabled(FeatureFlags.TUTORIAL_AUTO_PAGING)) {
			intiAutomaticPaging();
			
		}

		// The button reads done only on the last page and only without auto-paging; otherwise it
		// reads next.
		if (mPages.size()-1 == position && !FeatureFlags.isEnabled(FeatureFlags.TUTORIAL_AUTO_PAGING)) {
			mTxtProceed.setText(Strings.tutorial_done);
		}
		else{
			mTxtProceed.setText(Strings.tutorial_next);
		}
		mViewPagerIndicator.onPageSelected(position);
	}
	
	private void addPages() {
		int numberOfPages = FeatureFlags.getInt("tutorial_numberOfPages");
		for (int i = 0; i < numberOfPages ; i++) {
			mPages.add(TutorialPageFragment.newInstance(tutorailPages[i][0],tutorailPages[i][1],tutorailPages[i][2]));
		}
	}
	private void intiAutomaticPaging() {
		if(mCountDownTimer!=null)
		{
			mCountDownTimer.cancel();
		}
		int countdownTimer = FeatureFlags.getInt(FeatureFlags.TUTORIAL_PAGING_INTERVAL);
		
		// Because the tick interval equals the total length, the timer is a single delay: with
		// 5000, onFinish fires 5000 ms after start. The page change it makes calls onPageSelected,
		// which starts the next timer, so paging chains page by page.
		mCountDownTimer = new CountDownTimer(countdownTimer, countdownTimer) {

		     public void onTick(long millisUntilFinished) {
		    	// Only the end of the countdown is used
		     }

		     public void onFinish() {	    	    
		    	
		    	if (mViewPager.getCurrentItem() < FeatureFlags.getInt("tutorial_numberOfPages")) {
		    		
		    		mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1, true);
				} 
		    	 else {				
		    		this.cancel();
				}
		     }
		  };
		  mCountDownTimer.start(); 
	}
	protected void onResume() {
		super.onResume();
		
		// Restarting here gives a full interval after the screen returns; onPause cancels the
		// timer so it does not page while hidden.
		if (FeatureFlags.isEnabled(FeatureFlags.TUTORIAL_AUTO_PAGING)) {
			intiAutomaticPaging();
		}
	}
	protected void onPause() {
		super.onPause();
		

		if (mCountDownTimer!=null && FeatureFlags.isEnabled(FeatureFlags.TUTORIAL_AUTO_PAGING)) {
		mCountDownTimer.cancel();	
		}
	}


}
