/*
 * Robolectric tests of Nav, the tab screen. Each test starts a fresh Nav and checks one of these:
 * the pager holds five pages, each loading its own URL; tapping a tab or swiping moves the pager
 * and restyles the new and old tabs; the pages' activities follow Nav through pause, resume and
 * destroy. Tab state is read from the icon's source drawable resource and the label's text colour.
 */
package com.jalrobex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrobex.activity.common.ActivityManager;
import com.jalrobex.util.Mapplication;
import com.jalrobex.widget.NavViewPager;
import com.jalrobex.yiyao.cn.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class NavTest {
	private static final int GREY = Color.parseColor("#858585");
	private ActivityController<Nav> controller;
	private Nav nav;
	private NavViewPager pager;
	private int green;

	@Before
	public void startNav() {
		// setup runs create, start, postCreate, resume and visible, so the pages exist and the
		// first one has loaded before any test body runs.
		controller = Robolectric.buildActivity(Nav.class).setup();
		nav = controller.get();
		pager = nav.findViewById(R.id.mTabPager);
		green = nav.getResources().getColor(R.color.green);
	}

	private void assertTab(int icon, int text, int drawable, int color) {
		ImageView iconView = nav.findViewById(icon);
		// getCreatedFromResId gives the resource the icon drawable was made from, so a press icon
		// left where a normal one belongs fails here.
		assertEquals(drawable, shadowOf(iconView.getDrawable()).getCreatedFromResId());
		assertEquals(color, ((TextView) nav.findViewById(text)).getCurrentTextColor());
	}

	/** The pages are other activities' windows: their views are found inside their own roots. */
	public static WebView page(NavViewPager pager, int webViewId) {
		for (int c = 0; c < pager.getChildCount(); c++) {
			View view = pager.getChildAt(c).findViewById(webViewId);
			if (view != null) {
				return (WebView) view;
			}
		}
		return null;
	}

	@Test
	public void startShowsFivePagesWithTheFirstTabSelected() {
		assertEquals(5, pager.getAdapter().getCount());
		assertEquals(0, pager.getCurrentItem());
		assertTab(R.id.mTab1_icon, R.id.mTab1_text, R.drawable.home_press, green);
		assertTab(R.id.mTab2_icon, R.id.mTab2_text, R.drawable.information_nomal, GREY);
		String[] pages = { "index", "introduction", "dynamic", "product", "message" };
		int[] webViews = { R.id.index_webview, R.id.introduction_webview, R.id.dynamic_webview,
				R.id.product_webview, R.id.message_webview };
		for (int i = 0; i < 5; i++) {
			// Switching without smooth scrolling makes the move finish at once. Each WebView's
			// last loaded URL then shows which page sits at which position.
			pager.setCurrentItem(i, false);
			assertEquals("http://www.example.com/" + pages[i],
					shadowOf(page(pager, webViews[i])).getLastLoadedUrl());
		}
	}

	@Test
	public void tappingATabMovesThePagerAndSwapsBothTabs() {
		nav.findViewById(R.id.mTab4).performClick();
		assertEquals(3, pager.getCurrentItem());
		assertTab(R.id.mTab4_icon, R.id.mTab4_text, R.drawable.exhibition_press, green);
		assertTab(R.id.mTab1_icon, R.id.mTab1_text, R.drawable.home_nomal, GREY);

		nav.findViewById(R.id.mTab5).performClick();
		assertTab(R.id.mTab5_icon, R.id.mTab5_text, R.drawable.consultation_press, green);
		assertTab(R.id.mTab4_icon, R.id.mTab4_text, R.drawable.exhibition_nomal, GREY);
	}

	@Test
	public void swipingLeftShowsTheNextPageInTheTabBar() {
		long t = SystemClock.uptimeMillis();
		int y = pager.getHeight() / 2, width = pager.getWidth();
		// The finger goes down 10 px from the right edge at mid height. Ten moves 20 ms apart,
		// each 8% of the width further left, carry it 80% of the way across, and it lifts at x 10.
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, width - 10, y, 0));
		for (int i = 1; i <= 10; i++) {
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE,
					width - 10 - i * width * 0.08f, y, 0));
		}
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, 10, y, 0));
		// Runs the settle and page-change callbacks queued on the main looper before the asserts
		// read the pager.
		ShadowLooper.idleMainLooper();

		assertEquals(1, pager.getCurrentItem());
		assertTab(R.id.mTab2_icon, R.id.mTab2_text, R.drawable.information_press, green);
		assertTab(R.id.mTab1_icon, R.id.mTab1_text, R.drawable.home_nomal, GREY);
	}

	@Test
	public void pagesFollowNavThroughPauseAndDestroyAndLeaveTheActivityLists() {
		// Each page's WebView context is its hosting activity, so the activity is taken here while
		// it is still live.
		Activity index = (Activity) page(pager, R.id.index_webview).getContext();
		pager.setCurrentItem(4, false);
		// Only pages near the current one are attached to the pager, so the pager moves to page 4
		// before its WebView is looked up.
		Activity message = (Activity) page(pager, R.id.message_webview).getContext();
		assertTrue(message.isResumed());
		// Pausing Nav must pause the hosted page activity as well, and resuming Nav resumes it.
		controller.pause();
		assertFalse(message.isResumed());
		controller.resume();
		assertTrue(message.isResumed());

		controller.pause().stop().destroy();
		assertTrue(message.isDestroyed());
		assertTrue(index.isDestroyed());
		// A page's finish finishes Nav too, so Nav stays unfinished only if neither list still holds them.
		ActivityManager.getScreenManager().exitAllActivityExceptOne();
		assertFalse(nav.isFinishing());
		Mapplication.getInstance().exit();
		assertFalse(nav.isFinishing());
	}
}
