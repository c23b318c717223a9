package com.teltelin.ui;

import android.view.View;

/**
 * A pager that inflates the views of its pages
 */
public interface PagerHost {

	View inflateView(int layoutId);
}
