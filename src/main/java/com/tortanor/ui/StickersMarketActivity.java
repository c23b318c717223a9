/*
 * Shows the sticker store in a web view and turns the store's in-app download links into sticker
 * package downloads. The store URL is the "sticker_shop_url" feature-flag value followed by "?"
 * and a query string built from a fresh StickerShopQuery. shouldHandleUrl inspects each URL the
 * page loads. The options menu opens the sticker settings screen or closes the store.
 */
package com.tortanor.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.webkit.WebView;

import com.teltelin.TeltelinApplication;
import com.teltelin.LayoutIds;
import com.teltelin.ResMenus;
import com.teltelin.Strings;
import com.teltelin.ViewIds;
import com.teltelin.config.FeatureFlags;
import com.teltelin.stickers.StickerShopQuery;
import com.teltelin.logging.Logger;
import com.ixroto.kandy.core.KandyCore;

import java.util.List;

public class StickersMarketActivity extends BaseWebViewActivity {
	private static final String INAPP_SCHEME = "inapp"; 
	private static final String DOWNLOAD_HOST = "download"; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.stickers_market);
		setupWebViewSettings(ViewIds.stickers_market_web_view);
		mWebView.loadUrl(buildStoreUrl());
	}
	
	private String buildStoreUrl() {
		StickerShopQuery query = new StickerShopQuery();
		StringBuilder builder = new StringBuilder(FeatureFlags.getString("sticker_shop_url"));
		builder.append("?").append(StickerShopQuery.toQueryString(query.getParameters()));
		return builder.toString();
	}
	
	@Override
	protected void setActionBar() {
		super.setActionBar();
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setTitle(Strings.stickers_market_title);
	}
	
	@Override
	protected void setTopMenu(){
		super.setTopMenu();
		mTitleFragment.setTitle(
    		Strings.stickers_market_title
    	);
	}	
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(ResMenus.stickers_market, menu);
        return super.onCreateOptionsMenu(menu);
    }
   
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean consumed = false;
    	// The assignment records whether the item matched. Unmatched items fall through to the
    	// superclass.
    	if( consumed = item.getItemId() == ViewIds.menu_stickers_settings) {
			Intent intent =new  Intent(this, StickersSettingsActivity.class);
			startActivity(intent);
    	} else if(consumed = item.getItemId() == android.R.id.home){
    		finish();
    	}
        return consumed || super.onOptionsItemSelected(item);
    }	
	
	@Override
	protected boolean shouldHandleUrl(WebView view, String url) {
		Uri uri = Uri.parse( url );
		Logger.debug( "StickersMarketActivity:handleUrl: uri=" + uri );
		boolean inappScheme = TextUtils.equals( INAPP_SCHEME, uri.getScheme() );
		if( inappScheme
				&& TextUtils.equals( DOWNLOAD_HOST, uri.getHost() ) ) {
			List< String > segments = uri.getPathSegments();
			if( segments != null
					&& segments.size() == 2 ) {
				String packageId = segments.get( 0 );
				String accessToken = segments.get( 1 );
				if( !TextUtils.isEmpty( packageId ) ) {
					String currentToken = KandyCore.getInstance().getSession().getKandyUser().getAccessToken();
					if( TextUtils.equals( currentToken, accessToken ) ) {
						Logger.debug( "StickersMarketActivity:handleUrl: packageId=" + packageId );
						TeltelinApplication.getInstance().getStickerManager().downloadPackageById( packageId );
					} else {
						Logger.error( "StickersMarketActivity:handleUrl:  wrong user key" );
					}
				} else {
					Logger.error( "StickersMarketActivity:handleUrl:  no package id" );
				}
			}
		}
		// False for every inapp URL, whether or not a download started, and true for every other
		// scheme.
		return !inappScheme;
	}
}
