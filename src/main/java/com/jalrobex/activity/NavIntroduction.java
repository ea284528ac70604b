package com.jalrobex.activity;

import android.os.Bundle;
import android.view.KeyEvent;

import com.jalrobex.activity.common.BaseActivity;
import com.jalrobex.activity.common.ProgressWebView;
import com.jalrobex.util.Mapplication;
import com.jalrobex.yiyao.cn.R;

/**
 * Tab page that shows introductionUrl in a web view.
 */
public class NavIntroduction extends BaseActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nav_introduction);
		Mapplication.getInstance().addActivity(this);
		
		webView = (ProgressWebView) findViewById(R.id.introduction_webview);
		setWebView(introductionUrl);
	}
	
	/**
	 * BACK goes back in the web history or exits the app; repeats are not consumed.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {	
		if (event.getRepeatCount() == 0) { 
			if(keyCode == KeyEvent.KEYCODE_BACK){
				if (webView.canGoBack()) {
					webView.goBack(); 
				}else{
					Mapplication.getInstance().exit();
				}
			}else if(keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_HOME){
				// menu and home keys are swallowed
			}else{
				return false;
			}
			return true;
		} 
		return false;
	}
}
