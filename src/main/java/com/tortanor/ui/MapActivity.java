/*
 * Shows a map screen whose share button passes the contacts from the launch intent to
 * MapViewHelper.shareLocation, and reports RESULT_OK only when that call returns true. onCreate
 * picks one of two map modes. When MapViewHelper.isBaiduMap() is true, the helper is built without
 * a GoogleMap and a map image is fetched by URL through the shared Volley ImageLoader into a
 * NetworkImageView. Otherwise the helper wraps the GoogleMap from the layout's SupportMapFragment
 * and initMap is called. The helper is stopped in onStop, and onActivityResult only logs what came
 * back.
 */
package com.tortanor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.teltelin.LayoutIds;
import com.teltelin.Strings;
import com.teltelin.ViewIds;
import com.teltelin.chat.wallpaper.WallpaperImageCache;
import com.teltelin.contacts.Contact;
import com.teltelin.logging.Logger;
import com.teltelin.ui.MapViewHelper;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import java.util.ArrayList;

public class MapActivity extends BaseTeltelinActivity
{
    /**
     * Used only in the image-URL map mode; it is hidden when the helper gives no URL or the image
     * load fails.
     */
    NetworkImageView mMapImageView;
    /**
     * Created in onCreate in either map mode, and read later by the share listener, onStop and
     * updateBaiduMapImageView.
     */
    MapViewHelper mMapHelper;

    private Button shareLoctionButton;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_map);

        //intent data
        ArrayList<Contact> list = new ArrayList<Contact>();
        // Without extras the empty list above stays in place, so the share listener still gets a
        // list object.
        if (getIntent() != null && getIntent().getExtras() != null) {
            list = getIntent().getParcelableArrayListExtra("intent_selected_user_info_list");
        }

        // Wiring the listener before mMapHelper exists works because the helper is only read when
        // the button is clicked.
        initShareLocationButton(list);

        mMapImageView = (NetworkImageView) findViewById(ViewIds.map_image_view);

        if (MapViewHelper.isBaiduMap()) {
            // This mode has no GoogleMap; the cast on null selects the constructor overload that
            // takes a GoogleMap.
            mMapHelper = new MapViewHelper(this, (GoogleMap) null);
            initBaiduMapImageView();
        } else {
            SupportMapFragment mapFragment =
                    ((SupportMapFragment) getSupportFragmentManager().findFragmentById(ViewIds.map_fragment));
            GoogleMap map = mapFragment.getMap();
            map.getUiSettings().setZoomControlsEnabled(false);
            mMapHelper = new MapViewHelper(this, map);
            mMapHelper.initMap();
        }
    }

    private void initShareLocationButton(final ArrayList<Contact> list) {

        shareLoctionButton = (Button) findViewById(ViewIds.share_location_button);
        shareLoctionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v)
            {
                // The result is set only on success, but finish runs either way, so the caller
                // sees the default RESULT_CANCELED when sharing fails.
                if (mMapHelper.shareLocation(list)) {
                    setResult(RESULT_OK);
                }
                finish();
            }
        });
    }

    @Override
    public void onStop()
    {
        if ((mMapHelper != null)) {
            mMapHelper.stop();
        }
        super.onStop();
    }

    private void updateBaiduMapImageView()
    {
        Logger.log("MapActivity::: updateMapImageView ");

        // Does nothing unless the image mode is active and the helper exists.
        if (MapViewHelper.isBaiduMap() && mMapHelper != null) {
            final String imageUrl = mMapHelper.getMapImageUrl();

            // With no URL there is no image to show, so the view is taken out of the layout
            // instead of being left blank.
            if (imageUrl == null) {
                mMapImageView.setVisibility(View.GONE);
            } else {

                final ImageLoader imageLoader = WallpaperImageCache.getInstance().getImageLoader();

                ImageLoader.ImageListener listener = new ImageLoader.ImageListener() {
                    @Override
                    public final void onResponse(ImageLoader.ImageContainer container, boolean isImmediate)
                    {
                        // Job completed with success
                        Logger.log("MapActivity::: ImageListener onResponse isImmediate = " + isImmediate);
                        // Posting to the main looper makes sure the view is touched on the UI
                        // thread.
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public final void run()
                            {
                                Logger.log("MapActivity:: update image from ui thread");
                                mMapImageView.setVisibility(View.VISIBLE);
                                // The NetworkImageView is given the same URL and loader, so it
                                // runs its own request and shows the bitmap itself.
                                mMapImageView.setImageUrl(imageUrl, imageLoader);
                            }
                        });
                    }

                    @Override
                    public final void onErrorResponse(VolleyError error)
                    {
                        Logger.log("MapActivity::: ImageListener onErrorResponse error = " + error.getMessage());
                        mMapImageView.setVisibility(View.GONE);
                    }
                };

                // Volley calls onResponse once right away with isImmediate true, so the view can
                // become visible before the bitmap arrives.
                imageLoader.get(imageUrl, listener);
            }
        }
    }

    /**
     * Just logs and delegates, so the first image load runs through the same path as any update.
     */
    private void initBaiduMapImageView()
    {
        Logger.log("MapActivity::: initMapImageView ");
        updateBaiduMapImageView();
    }

    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent data)
    {
        // Only request code 9000 logs whether the result was RESULT_OK; every code, 9000 included,
        // then reaches the final log, which records the code itself.
        switch (requestCode) {
            case 9000:
                switch (responseCode)
                {
                    case RESULT_OK:
                        Logger.log("MapActivity:onActivityResult " + getString(Strings.activity_result_ok));
                        break;
                    default:
                        Logger.log("MapActivity:onActivityResult " + getString(Strings.activity_result_not_ok));
                }
        }

        Logger.log("MapActivity:onActivityResult " + getString(Strings.activity_result_request_code, requestCode));
    }
}
