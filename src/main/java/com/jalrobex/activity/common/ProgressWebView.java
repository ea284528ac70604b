/*
 * Adds a horizontal ProgressBar as a child view of the WebView and drives it from the chrome
 * client's progress callback, so the bar fills while a page loads and hides at 100.
 */
package com.jalrobex.activity.common;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

/**
 * The pages' WebView: a thin progress bar along its top edge shows while a page loads.
 */
public class ProgressWebView extends WebView {
	private ProgressBar progressbar;

	public ProgressWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		progressbar = new ProgressBar(context, null,
				android.R.attr.progressBarStyleHorizontal);
		// Full width and six pixels high, placed at x 0, y 0 by the WebView's absolute layout
		// params.
		progressbar.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 6, 0, 0));
		addView(progressbar);
		setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progressbar.setVisibility(newProgress == 100 ? GONE : VISIBLE);
				progressbar.setProgress(newProgress);
			}
		});
	}
}
