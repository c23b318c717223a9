package com.ixroto.kandy.api.services.calls;

import android.content.Context;
import android.util.AttributeSet;

import com.ixroto.mobile.core.WebRTC.view.VideoView;

/**
 * View that displays the video data
 * <p>
 * This must be added to the view hierarchy through your own code.
 */
public class KandyView extends VideoView {

    /**
     * Context and attribute constructor, used when the view is inflated from layout XML.
     */
    public KandyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
