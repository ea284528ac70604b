/*
 * Hosts five embedded activities as swipeable pages under a five-tab bar. initPages starts each
 * child activity through a LocalActivityManager and hands their decor views, in tab order, to a
 * NavPagerAdapter on the NavViewPager; initNav then binds the tab layouts, icons and labels. A tab
 * tap and a page swipe both end in setCurr, which uses currIndex to highlight the new tab and
 * reset the previous one. The lifecycle overrides forward resume, pause and destroy to the manager
 * so the embedded activities follow the host.
 */
package com.jalrobex.activity;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrobex.activity.common.BaseActivity;
import com.jalrobex.adapter.NavPagerAdapter;
import com.jalrobex.util.LogUtil;
import com.jalrobex.util.Mapplication;
import com.jalrobex.widget.NavViewPager;
import com.jalrobex.yiyao.cn.R;

import java.util.ArrayList;

public class Nav extends BaseActivity {

	private String tag = "Nav";
	/**
	 * Created in initPages during onCreate; onResume, onPause and onDestroy dereference it, so
	 * initPages has to run first.
	 */
	private LocalActivityManager mactivityManager = null;
	/**
	 * Page views in tab order: index i here must match ClickListener(i) and case i in setCurr.
	 */
	private ArrayList<View> views = new ArrayList<View>();
	private NavViewPager mTabPager;
	private NavPagerAdapter adapter;
	/**
	 * Tab currently drawn as selected; setCurr reads it to know the single tab to reset, then
	 * overwrites it.
	 */
	private int currIndex = 0;
	private boolean isFirstVisitor = true;
	private LinearLayout mTab1, mTab2, mTab3, mTab4, mTab5;
	private ImageView mTab1_icon, mTab2_icon, mTab3_icon, mTab4_icon, mTab5_icon;
	private TextView mTab1_text, mTab2_text, mTab3_text, mTab4_text, mTab5_text;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.nav);
		Mapplication.getInstance().addActivity(this);
		initPages(savedInstanceState);
		initNav();
	}

	@Override
	protected void onRestart() {

		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Forwarding keeps the embedded page activities' lifecycle in step with this host; without
		// it their own resume and pause callbacks would not run.
		mactivityManager.dispatchResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mactivityManager.dispatchPause(isFinishing());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mactivityManager.dispatchDestroy(isFinishing());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	private View getView(String id, Intent intent) {
		// startActivity runs the child activity under the given id and returns its Window; the
		// decor view is the whole child UI, which becomes one pager page.
		return mactivityManager.startActivity(id, intent).getDecorView();

	}

	private void initPages(Bundle savedInstanceState) {

		// True selects single mode, where starting one embedded activity pauses the previously
		// current one; dispatchCreate must come before any startActivity so saved child state in
		// savedInstanceState can be restored.
		mactivityManager = new LocalActivityManager(this, true);
		mactivityManager.dispatchCreate(savedInstanceState);
		String[] pages = { "index", "introduction", "dynamic", "product","message" };
		// Each add appends at the next index, so this order fixes the page per tab index: 0 index,
		// 1 introduction, 2 dynamic, 3 product, 4 message.
		views.add(getView(pages[0], new Intent(this, NavIndex.class)));
		views.add(getView(pages[1], new Intent(this, NavIntroduction.class)));
		views.add(getView(pages[2], new Intent(this, NavDynamic.class)));
		views.add(getView(pages[3], new Intent(this, NavProduct.class)));
		views.add(getView(pages[4], new Intent(this, NavMessage.class)));
		adapter = new NavPagerAdapter(views);
		mTabPager = (NavViewPager) findViewById(R.id.mTabPager);
		mTabPager.setAdapter(adapter);
		// Swipes reach setCurr through this listener so the tab bar follows the visible page.
		mTabPager.setOnPageChangeListener(new PageChangeListener());
		mTabPager.setSlip(true);
	}

	private void initNav() {
		mTab1 = (LinearLayout) findViewById(R.id.mTab1);
		mTab2 = (LinearLayout) findViewById(R.id.mTab2);
		mTab3 = (LinearLayout) findViewById(R.id.mTab3);
		mTab4 = (LinearLayout) findViewById(R.id.mTab4);
		mTab5 = (LinearLayout) findViewById(R.id.mTab5);
		mTab1.setOnClickListener(new ClickListener(0));
		mTab2.setOnClickListener(new ClickListener(1));
		mTab3.setOnClickListener(new ClickListener(2));
		mTab4.setOnClickListener(new ClickListener(3));
		mTab5.setOnClickListener(new ClickListener(4));

		mTab1_icon = (ImageView) findViewById(R.id.mTab1_icon);
		mTab2_icon = (ImageView) findViewById(R.id.mTab2_icon);
		mTab3_icon = (ImageView) findViewById(R.id.mTab3_icon);
		mTab4_icon = (ImageView) findViewById(R.id.mTab4_icon);
		mTab5_icon = (ImageView) findViewById(R.id.mTab5_icon);

		mTab1_text = (TextView) findViewById(R.id.mTab1_text);
		mTab2_text = (TextView) findViewById(R.id.mTab2_text);
		mTab3_text = (TextView) findViewById(R.id.mTab3_text);
		mTab4_text = (TextView) findViewById(R.id.mTab4_text);
		mTab5_text = (TextView) findViewById(R.id.mTab5_text);
	}

	/**
	 * Jumps the pager straight to its fixed page index with no scroll animation (false) and then
	 * refreshes the tab bar.
	 */
	public class ClickListener implements View.OnClickListener {
		private int idx = 0;

		public ClickListener(int idx) {
			this.idx = idx;
		}

		@Override
		public void onClick(View v) {
			mTabPager.setCurrentItem(this.idx, false);
			// If the pager also reports this change through PageChangeListener, setCurr has
			// already run with this idx; this second call then finds currIndex equal to idx,
			// resets nothing and only re-applies the highlight.
			setCurr(this.idx);
		}
	}

	/**
	 * Each case switches tab idx to its press icon and green label, then resets only the tab at
	 * currIndex to its nomal icon and #858585 label, since at most one tab is highlighted.
	 * Example: currIndex 0 and idx 3 give exhibition_press on the fourth tab and home_nomal on the
	 * first, then currIndex becomes 3. If idx equals currIndex no reset branch matches, so that
	 * tab simply stays highlighted.
	 */
	private void setCurr(int idx) {
		switch (idx) {
		case 0:
			mTab1_icon.setImageDrawable(getResources().getDrawable(
					R.drawable.home_press));
			mTab1_text.setTextColor(getResources().getColor(R.color.green));
			if (currIndex == 1) {
				mTab2_icon.setImageDrawable(getResources().getDrawable(
						R.drawable.information_nomal));
				mTab2_text.setTextColor(Color.parseColor("#858585"));
			} else if (currIndex == 2) {
				mTab3_icon.setImageDrawable(getResources().getDrawable(
						R.drawable.league_nomal));
				mTab3_text.setTextColor(Color.parseColor("#858585"));
			} else if (currIndex == 3) {
				mTab4_icon.setImageDrawable(getResources().getDrawable(
						R.drawable.exhibition_nomal));
				mTab4_text.setTextColor(Color.parseColor("#858585"));
			} else if (currIndex == 4) {
				mTab5_icon.setImageDrawable(getResources().getDrawable(
						R.drawable.consultation_nomal));
				mTab5_text.setTextColor(Color.parseColor("#858585"));
			}
			break;
		case 1:
			mTab2_icon.setImageDrawable(getResources().getDrawable(
					R.drawable.information_press));
			mTab2_text.setTextColor(getResources().getColor(R.color.green));
			if (currIndex == 0) {
				mTab1_icon.setImageDrawable(getResources().getDrawable(
						R.drawable.home_nomal));
				mTab1_text.setTextColor(Color.parseColor("#858585"));
			} else if (currIndex == 2) {
				mTab3_icon.setImageDrawable(getResources().getDrawable(
						R.drawable.league_nomal));
				mTab3_text.setTextColor(Color.parseColor("#858585"));
			} else if (currIndex == 3) {
				mTab4_icon.setImageDrawable(getResources().getDrawable(
						R.drawable.exhibition_nomal));
				mTab4_text.setTextColor(Color.parseColor("#858585"));
			} else if (currIndex == 4) {
				mTab5_icon.setImageDrawable(getResources().getDrawable(
						R.drawable.consultation_nomal));
				mTab5_text.setTextColor(Color.parseColor("#858585"));
			}
			break;
		case 2:
			mTab3_icon.setImageDrawable(getResources().getDrawable(
					R.drawable.league_press));
			mTab3_text.setTextColor(getResources().getColor(R.color.green));
			if (currIndex == 0) {
				mTab1_icon.setImageDrawable(getResources().getDrawable(
						R.drawable.home_nomal));
				mTab1_text.setTextColor(Color.parseColor("#858585"));
			} else if (currIndex == 1) {
				mTab2_icon.setImageDrawable(getResources().getDrawable(
						R.drawable.information_nomal));
				mTab2_text.setTextColor(Color.parseColor("#858585"));
			} else if (currIndex == 3) {
				mTab4_icon.setImageDrawable(getResources().getDrawable(
						R.drawable.exhibition_nomal));
				mTab4_text.setTextColor(Color.parseColor("#858585"));
			} else if (currIndex == 4) {
				mTab5_icon.setImageDrawable(getResources().getDrawable(
						R.drawable.consultation_nomal));
				mTab5_text.setTextColor(Color.parseColor("#858585"));
			}
			break;
		case 3:
			mTab4_icon.setImageDrawable(getResources().getDrawable(
					R.drawable.exhibition_press));
			mTab4_text.setTextColor(getResources().getColor(R.color.green));
			if (currIndex == 0) {
				mTab1_icon.setImageDrawable(getResources().getDrawable(
						R.drawable.home_nomal));
				mTab1_text.setTextColor(Color.parseColor("#858585"));
			} else if (currIndex == 1) {
				mTab2_icon.setImageDrawable(getResources().getDrawable(
						R.drawable.information_nomal));
				mTab2_text.setTextColor(Color.parseColor("#858585"));
			} else if (currIndex == 2) {
				mTab3_icon.setImageDrawable(getResources().getDrawable(
						R.drawable.league_nomal));
				mTab3_text.setTextColor(Color.parseColor("#858585"));
			} else if (currIndex == 4) {
				mTab5_icon.setImageDrawable(getResources().getDrawable(
						R.drawable.consultation_nomal));
				mTab5_text.setTextColor(Color.parseColor("#858585"));
			}
			break;
		case 4:
			mTab5_icon.setImageDrawable(getResources().getDrawable(
					R.drawable.consultation_press));
			mTab5_text.setTextColor(getResources().getColor(R.color.green));
			if (currIndex == 0) {
				mTab1_icon.setImageDrawable(getResources().getDrawable(
						R.drawable.home_nomal));
				mTab1_text.setTextColor(Color.parseColor("#858585"));
			} else if (currIndex == 1) {
				mTab2_icon.setImageDrawable(getResources().getDrawable(
						R.drawable.information_nomal));
				mTab2_text.setTextColor(Color.parseColor("#858585"));
			} else if (currIndex == 2) {
				mTab3_icon.setImageDrawable(getResources().getDrawable(
						R.drawable.league_nomal));
				mTab3_text.setTextColor(Color.parseColor("#858585"));
			} else if (currIndex == 3) {
				mTab4_icon.setImageDrawable(getResources().getDrawable(
						R.drawable.exhibition_nomal));
				mTab4_text.setTextColor(Color.parseColor("#858585"));
			}
			break;
		}
		// Stored even for an idx outside 0 to 4, where no case ran and no tab changed.
		currIndex = idx;
	}

	/**
	 * Only page selection is acted on; scroll progress and scroll state callbacks are left empty.
	 */
	public class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int idx) {
			setCurr(idx);
			switch (idx) {
			case 1:
				try {
					// The flag is cleared the first time page 1 is selected and stays false
					// afterwards.
					if (isFirstVisitor) {
						isFirstVisitor = false;
					}
				} catch (Exception e) {
					LogUtil.e(tag, "onPageSelected error!" + e);
				}
				break;
			}

		}

	}

}
