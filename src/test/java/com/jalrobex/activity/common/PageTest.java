/*
 * Tests the index page as it runs inside Nav, through its WebView, that view's shadow and the
 * BaseActivity that owns it. They cover link handling, the go-back and reload buttons, the back,
 * menu and home keys, and BaseActivity's helpers for starting activities.
 */
package com.jalrobex.activity.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebViewClient;

import com.jalrobex.activity.Nav;
import com.jalrobex.activity.NavProduct;
import com.jalrobex.activity.NavTest;
import com.jalrobex.yiyao.cn.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

/** The index page as Nav hosts it. */
@RunWith(RobolectricTestRunner.class)
public class PageTest {
	private Nav nav;
	private ProgressWebView webView;
	private ShadowWebView web;
	private BaseActivity page;

	@Before
	public void startNav() {
		nav = Robolectric.buildActivity(Nav.class).setup().get();
		webView = (ProgressWebView) NavTest.page(nav.findViewById(R.id.mTabPager), R.id.index_webview);
		web = shadowOf(webView);
		// The page's BaseActivity is the WebView's context.
		page = (BaseActivity) webView.getContext();
	}

	/** The shadow keeps no history of its own: the two pages seen are pushed onto it. */
	private void openLink() {
		web.pushEntryToHistory(web.getLastLoadedUrl());
		web.pushEntryToHistory("http://www.example.com/news");
	}

	private boolean press(int keyCode, int repeat) {
		// Calls onKeyDown directly with the given repeat count, so the page's own key handling is
		// what gets tested.
		return page.onKeyDown(keyCode, new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, keyCode, repeat));
	}

	@Test
	public void linksStayInTheViewAndGoBackShowsOnlyWithHistory() {
		View back = page.findViewById(R.id.go_back);
		WebViewClient client = web.getWebViewClient();
		assertTrue(webView.getSettings().getJavaScriptEnabled());
		assertEquals(View.GONE, back.getVisibility());

		// True means the link is loaded in this same view, as the next assert confirms.
		assertTrue(client.shouldOverrideUrlLoading(webView, "http://www.example.com/news"));
		assertEquals("http://www.example.com/news", web.getLastLoadedUrl());
		openLink();
		// The go-back button's visibility is updated on page finish, so that callback is called by
		// hand after the history changes.
		client.onPageFinished(webView, "http://www.example.com/news");
		assertEquals(View.VISIBLE, back.getVisibility());

		back.performClick();
		assertEquals(1, web.getGoBackInvocations());
		// One step back leaves no earlier entry, so the button hides again.
		client.onPageFinished(webView, "http://www.example.com/index");
		assertEquals(View.GONE, back.getVisibility());
		page.findViewById(R.id.reload).performClick();
		assertEquals(1, web.getReloadInvocations());
	}

	@Test
	public void backGoesBackInHistoryThenClosesTheApp() {
		openLink();
		// A repeated key event, with repeat 1, is not handled and does not go back.
		assertFalse(press(KeyEvent.KEYCODE_BACK, 1));
		assertEquals(0, web.getGoBackInvocations());

		assertTrue(press(KeyEvent.KEYCODE_BACK, 0));
		assertEquals(1, web.getGoBackInvocations());
		assertFalse(page.isFinishing());

		// With no history left, back finishes the page, and that finishes Nav as well.
		assertTrue(press(KeyEvent.KEYCODE_BACK, 0));
		assertTrue(page.isFinishing());
		assertTrue(nav.isFinishing());
	}

	@Test
	public void menuAndHomeAreSwallowed() {
		assertTrue(press(KeyEvent.KEYCODE_MENU, 0));
		assertTrue(press(KeyEvent.KEYCODE_HOME, 0));
		assertFalse(page.isFinishing());
	}

	@Test
	public void helpersStartActivitiesAndGoBack() {
		// The true flag finishes the calling page after starting the target.
		page.toActivity(NavProduct.class, true);
		ShadowActivity shadow = shadowOf(page);
		assertEquals(NavProduct.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
		assertTrue(page.isFinishing());

		page.toActivityResult(new Intent(Intent.ACTION_VIEW), 7);
		assertEquals(7, shadow.getNextStartedActivityForResult().requestCode);

		openLink();
		page.goBack(null);
		assertEquals(1, web.getGoBackInvocations());
	}
}
