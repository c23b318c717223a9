/*
 * A WebView that shows content by loading the given path as a URL in its two-argument constructor.
 * The layout-inflation constructors load nothing, so those views stay blank until something is
 * loaded into them.
 */
package com.tortanor.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class GifView extends WebView
{
    public GifView(Context context, String path)
    {
        super(context);
        GifView view = this;
        view.loadUrl(path);
    }

    public GifView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public GifView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }
}
