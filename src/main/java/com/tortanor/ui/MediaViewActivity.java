/*
 * Previews one picked, captured or cached media item and returns it to the caller. onCreate
 * chooses among three sources. The first is a file path from ImageFilterFragment.EXTRA_FILE_PATH:
 * its bitmap is rendered, shown and saved through Serializer, so dataUri points at the saved copy.
 * The second is a FILE_URI extra, shown as a bitmap for image MIME types and as a video thumbnail
 * otherwise. The third is a cached file named by MEDIA_LOCATION and MEDIA_MIME_TYPE_GROUP. Only
 * the first two sources wire the buttons: send returns dataUri under FILE_URI with RESULT_OK, and
 * filter hands the screen over to ImageFilterActivity with the result forwarded.
 */
package com.tortanor.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.Ragnarok.a;

import com.teltelin.BuddyEvents;
import com.teltelin.LayoutIds;
import com.teltelin.ViewIds;
import com.teltelin.chat.MediaType;
import com.teltelin.config.FeatureFlags;
import com.teltelin.logging.Logger;
import com.teltelin.util.Serializer;
import com.teltelin.ui.ImageFilterFragment;

import java.io.File;

public class MediaViewActivity extends TeltelinTitleActivity
{
    public static final String FILE_URI = "file_uri";
    public static final String MIME_TYPE = "mime_type";
    public static final int RESULT_SEND_MEDIA = 999;
    public static final String MEDIA_ID = "media_id";
    /**
     * These two extras drive the cached-file path; MEDIA_MIME_TYPE_GROUP must hold the name of a
     * MediaType constant.
     */
    public static final String MEDIA_LOCATION = "MEDIA_LOCATION";
    public static final String MEDIA_MIME_TYPE_GROUP = "MEDIA_MIME_TYPE_GROUP";
    public static final String MEDIA_RESULT = "media_result";

    protected ImageView mediaPrevfiew;
    protected LinearLayout buttonsLayout;
    protected ImageView cancelButton;
    protected ImageView sendButton;
    protected ImageView filterButton;
    protected FrameLayout filerButtonWrapper;

    /**
     * This is what send returns and what filter passes on. After filtering it is the saved file's
     * path parsed as a Uri; otherwise it is the FILE_URI extra as received.
     */
    public Uri dataUri = null;
    public String filePath = null;

    /**
     * The same name is passed to Serializer.saveBitmap for every filtered image.
     */
    public static String PROCESSED_IMAGE_FILE_NAME = "proccessed_image";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_media_view);
        initViews();

        Intent intent = getIntent();

        //set file path
        filePath = intent.getStringExtra(ImageFilterFragment.EXTRA_FILE_PATH);


        if (filePath != null) { //filters to work only on images

            setListeners();

            buttonsLayout.setVisibility(View.VISIBLE);
            // Hidden again here even if initViews showed it under the feature flag, so an image
            // that is already filtered offers no filter button.
            filerButtonWrapper.setVisibility(View.GONE);

            // A missing extra gives 0, so 1 is passed on below; an index n in the extra becomes n
            // + 1.
            int filterIndex = intent.getIntExtra(ImageFilterFragment.EXTRA_FILTER_INDEX, 0);
            Bitmap b = BitmapFactory.decodeFile(filePath);

            //render bitmap
            b = a.a(b, filterIndex + 1);

            //display
            mediaPrevfiew.setImageBitmap(b);

            //store updated bitmap in temp file
            String location = Serializer.saveBitmap(b, PROCESSED_IMAGE_FILE_NAME);
            // location is the path returned by saveBitmap, and the Uri is built from that path.
            File file = new File(location);

            dataUri = Uri.parse(file.toString());

        } else { //this is a new image not after filter (the user didnt' use the filter)

            // Second source: a Uri picked elsewhere, whose MIME_TYPE extra decides how the preview
            // is built.
            dataUri = intent.getParcelableExtra(FILE_URI);

            if (dataUri != null) {
                String mimeType = intent.getStringExtra(MIME_TYPE);

                buttonsLayout.setVisibility(View.VISIBLE);

                setListeners();

                Bitmap bmp = null;

                try {

                    // Any MIME type that doesn't start with "image" is treated as video, and its
                    // thumbnail comes from the file path that BuddyEvents.getFilePath resolves.
                    if (mimeType.startsWith("image")) {
                        bmp = BuddyEvents.loadBitmap(dataUri);
                    } else { // video
                        Uri selectedVideo = dataUri;
                        bmp = ThumbnailUtils.createVideoThumbnail(BuddyEvents.getFilePath(selectedVideo, MediaType.VIDEO), MediaStore.Images.Thumbnails.MINI_KIND);
                    }

                } catch (Exception e) {
                    // Any failure here, including a missing MIME_TYPE extra, leaves bmp null: the
                    // preview is cleared, yet send still returns dataUri.
                    Logger.log("MediaViewActivity : oncreate image not found");
                }

                mediaPrevfiew.setImageBitmap(bmp);

            } else { //load media file from cache
                // Third source, used when neither FILE_URI nor a file path was given: no listeners
                // are set, so this view only displays.
                String mediaMimeTypeGroupStr = intent.getStringExtra(MEDIA_MIME_TYPE_GROUP);
                String mediaPath = intent.getStringExtra(MEDIA_LOCATION);

                Bitmap bmp = null;

                // valueOf throws for a missing or unknown name; groups other than IMAGE match no
                // case and show nothing.
                switch (MediaType.valueOf(mediaMimeTypeGroupStr)) {

                    case IMAGE:
                        bmp = BitmapFactory.decodeFile(mediaPath);
                        mediaPrevfiew.setImageBitmap(bmp);
                        break;
                }
            }
        }
    }

    @Override
    public void initViews()
    {
        filerButtonWrapper = (FrameLayout) findViewById(ViewIds.filter_button_wrapper);
        buttonsLayout = (LinearLayout) findViewById(ViewIds.buttons_layout);
        mediaPrevfiew = (ImageView) findViewById(ViewIds.media_preview);
        sendButton = (ImageView) findViewById(ViewIds.send_button);
        cancelButton = (ImageView) findViewById(ViewIds.cancel_button);
        filterButton = (ImageView) findViewById(ViewIds.filter_button);

        // The flag sets the filter button's starting visibility; the filter-path branch of
        // onCreate overrides it later.
        if (FeatureFlags.isEnabled("featureEnable_image_filters") == true) {
            filerButtonWrapper.setVisibility(View.VISIBLE);
        } else {
            filerButtonWrapper.setVisibility(View.GONE);
        }
    }

    /**
     * Called only in the two branches that have media to return; each of the three buttons ends
     * the activity.
     */
    private void setListeners()
    {


        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent();

                intent.putExtra(FILE_URI, dataUri);

                setResult(RESULT_OK, intent);

                finish();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();

                // The empty Intent still reports the result as cancelled.
                setResult(RESULT_CANCELED,intent);

                finish();
            }
        });

        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The filter screen takes this screen's place: the filtered picture's media view
                // answers the screen that asked for the picture.
                Intent intent = new Intent(MediaViewActivity.this, ImageFilterActivity.class);

                intent.putExtra(FILE_URI, dataUri);
                // The flag takes effect at startActivity, so it is added first; the finish that
                // follows leaves the pending result to ImageFilterActivity.
                intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);

                startActivity(intent);
                finish();
            }
        });
    }
}
